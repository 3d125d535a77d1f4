/*
 * Supplies AttCronFromDBUtils.fetchFromDb with connection details, configuration, a read position
 * it both reads and advances, and a statistics list it appends to.
 */
package com.alrito.erp.attcron.utils;

import com.alrito.erp.attcron.common.SentRecordStats;
import com.alrito.erp.attcron.response.AttendanceMachineConfigResponse;

import java.time.LocalDateTime;
import java.util.List;

public interface IDBConnector {

    LocalDateTime lastFetchingTransactionDate();
    void updateLastFetchingTransactionDate(LocalDateTime dateTime);

    String dbConnectionString();

    AttendanceMachineConfigResponse config();

    void loadDriverClassIfNeeded();

    List<SentRecordStats> fetchStatistics();
}

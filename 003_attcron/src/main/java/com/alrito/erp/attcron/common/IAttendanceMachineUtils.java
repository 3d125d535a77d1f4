/*
 * Contract each attendance machine reader fulfils so TaskExecutorHolder can fetch logs without
 * knowing the connection type.
 */
package com.alrito.erp.attcron.common;

import com.alrito.common.attcron.NamaAttendanceLogLine;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

public interface IAttendanceMachineUtils {

	/**
	 * Logs are handed to the callback rather than returned; TaskExecutorHolder passes null for
	 * both dates on scheduled passes.
	 */
	void fetchTransaction(LocalDateTime fromDate, LocalDateTime toDate, Properties properties,
			Consumer<List<NamaAttendanceLogLine>> callback);

	List<SentRecordStats> fetchStatistics();

	LocalDateTime getLastFetchingTransactionDate();

}

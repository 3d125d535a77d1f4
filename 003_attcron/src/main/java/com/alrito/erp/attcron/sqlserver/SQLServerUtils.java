/*
 * Connects the attendance cron to a SQL Server database by building the JDBC URL from the machine
 * config and handing fetching to AttCronFromDBUtils.fetchFromDb, with itself as the IDBConnector.
 * The read position and the sent-record statistics are static, so every instance shares them until
 * resetStaticFields clears both.
 */
package com.alrito.erp.attcron.sqlserver;

import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.erp.attcron.common.IAttendanceMachineUtils;
import com.alrito.erp.attcron.common.SentRecordStats;
import com.alrito.erp.attcron.response.AttendanceMachineConfigResponse;
import com.alrito.erp.attcron.utils.AttCronFromDBUtils;
import com.alrito.erp.attcron.utils.IDBConnector;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

public class SQLServerUtils implements IAttendanceMachineUtils, IDBConnector {
	private final AttendanceMachineConfigResponse config;

	public SQLServerUtils(AttendanceMachineConfigResponse config) {
		this.config = config;
	}

	private static LocalDateTime lastFetchingTransactionDate;
	private static List<SentRecordStats> statistics = new ArrayList<>();

	public String dbConnectionString() {
		return "jdbc:sqlserver://" + config.getMachineUrl() + ":" + config.getDatabasePort() + ";" + "database="
				+ config.getDatabaseName() + ";" + "encrypt=true;";
	}

	public void loadDriverClassIfNeeded() {

	}

	public static void resetStaticFields() {
		statistics.clear();
		lastFetchingTransactionDate = null;
	}

	@Override
	public void fetchTransaction(LocalDateTime fromDate, LocalDateTime toDate, Properties properties,
			Consumer<List<NamaAttendanceLogLine>> callback) {
		AttCronFromDBUtils.fetchFromDb(fromDate, toDate, properties, this, callback);
	}

	@Override
	public List<SentRecordStats> fetchStatistics() {
		// Past 50 entries the list is replaced by a copy of its newest 30, so 51 entries keep
		// positions 21 to 50. The live list is returned because fetchFromDb appends to it.
		if (statistics.size() > 50)
			SQLServerUtils.statistics = new ArrayList<>(
					statistics.subList(statistics.size() - 30, statistics.size()));
		return statistics;
	}

	@Override
	public LocalDateTime getLastFetchingTransactionDate() {
		return lastFetchingTransactionDate;
	}

	@Override
	public LocalDateTime lastFetchingTransactionDate() {
		return SQLServerUtils.lastFetchingTransactionDate;
	}

	@Override
	public void updateLastFetchingTransactionDate(LocalDateTime dateTime) {
		SQLServerUtils.lastFetchingTransactionDate = dateTime;
	}

	@Override
	public AttendanceMachineConfigResponse config() {
		return this.config;
	}
}

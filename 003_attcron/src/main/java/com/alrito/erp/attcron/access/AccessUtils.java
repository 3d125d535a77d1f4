/*
 * Reads attendance logs from a Microsoft Access database through the UCanAccess JDBC driver,
 * handing the actual query to AttCronFromDBUtils with this object as both config source and
 * connector. The fetch date and statistics list are static, so every AccessUtils instance shares
 * them until resetStaticFields clears them.
 */
package com.alrito.erp.attcron.access;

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

public class AccessUtils implements IAttendanceMachineUtils, IDBConnector {

	/**
	 * Static, so a new instance built for a later run still sees the date set by an earlier one.
	 */
	private static LocalDateTime lastFetchingTransactionDate;

	private static List<SentRecordStats> statistics = new ArrayList<>();

	private final AttendanceMachineConfigResponse config;

	public AccessUtils(AttendanceMachineConfigResponse config) {
		this.config = config;
	}

	@Override
	public String dbConnectionString() {
		// The machine URL is used as the Access file path; memory=false keeps the database on disk
		// rather than loading it into memory.
		return "jdbc:ucanaccess://" + config.getMachineUrl() + ";memory=false";
	}

	@Override
	public AttendanceMachineConfigResponse config() {
		return config;
	}

	@Override
	public void fetchTransaction(LocalDateTime fromDate, LocalDateTime toDate, Properties properties,
			Consumer<List<NamaAttendanceLogLine>> callback) {
		// The driver must be registered before AttCronFromDBUtils opens a connection from
		// dbConnectionString.
		loadDriverClassIfNeeded();
		AttCronFromDBUtils.fetchFromDb(fromDate, toDate, properties, this, callback);
	}

	@Override
	public void loadDriverClassIfNeeded() {
		try {
			Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("UCanAccess driver not found", e);
		}
	}

	@Override
	public List<SentRecordStats> fetchStatistics() {
		// Trims in place of growing forever: above 50 entries only the newest 30 are kept, e.g. 51
		// entries keeps indices 21 to 50.
		if (statistics.size() > 50) {
			statistics = new ArrayList<>(statistics.subList(statistics.size() - 30, statistics.size()));
		}
		return statistics;
	}

	@Override
	public LocalDateTime getLastFetchingTransactionDate() {
		return lastFetchingTransactionDate;
	}

	@Override
	public LocalDateTime lastFetchingTransactionDate() {
		return lastFetchingTransactionDate;
	}

	@Override
	public void updateLastFetchingTransactionDate(LocalDateTime dateTime) {
		lastFetchingTransactionDate = dateTime;
	}

	/**
	 * Called from TaskExecutorHolder.cancelTasks so a restarted cron begins with no fetch date.
	 */
	public static void resetStaticFields() {
		statistics.clear(); // Clears any existing list
		lastFetchingTransactionDate = null; // Resets the date to null
	}

}

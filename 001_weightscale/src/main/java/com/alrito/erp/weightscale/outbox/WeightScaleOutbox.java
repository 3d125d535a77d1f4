/*
 * Keeps weight-scale saves in a local SQLite table so they survive restarts and can be sent later.
 * A caller must run init once before any other call. It opens the connection, creates or extends
 * the table, puts rows left in SENDING back to PENDING, and publishes the counts. Rows go in
 * through enqueue as PENDING and are taken one at a time by claimNextDue. Each taken row is then
 * rescheduled, marked FAILED, or deleted. Most writes refresh two JavaFX integer properties the UI
 * can observe: pending, which is PENDING plus SENDING, and failed.
 */
package com.alrito.erp.weightscale.outbox;

import com.alrito.common.Pair;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class WeightScaleOutbox {
	/**
	 * Created lazily on the first getInstance call; all callers share this one connection and its
	 * counts.
	 */
	private static WeightScaleOutbox instance;

	private Connection connection;
	private final SimpleIntegerProperty pendingCount = new SimpleIntegerProperty(0);
	private final SimpleIntegerProperty failedCount = new SimpleIntegerProperty(0);
	/**
	 * Written by the worker after each sticker print attempt; it starts as a pair of two nulls.
	 */
	private Pair<String, String> lastPrintedLineAndTempId = new Pair<>(null, null);

	private WeightScaleOutbox() {
	}

	public static WeightScaleOutbox getInstance() {
		if (instance == null) {
			instance = new WeightScaleOutbox();
		}
		return instance;
	}

	public synchronized void init(String dbFilePath) {
		// Once a connection is set, later calls return at once, so the path given on the first
		// successful open stays in use.
		if (connection != null)
			return;
		try {
			try {
				// Loads the SQLite driver class by name; if the class is missing the error is
				// ignored, and getConnection must find a driver on its own.
				Class.forName("org.sqlite.JDBC");
			} catch (ClassNotFoundException e) {
			}
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbFilePath);
			createTableIfNotExists();
			// Must run before refreshCounts so the published counts include the rows that were
			// reset.
			recoverInterruptedRows();
			refreshCounts();
		} catch (SQLException e) {
			NaMaLogger.error(e);
			throw new RuntimeException(e);
		}
	}

	private void createTableIfNotExists() throws SQLException {
		try (Statement st = connection.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS pending_save ("
					+ "id TEXT PRIMARY KEY,"
					+ "request_entity_type TEXT,"
					+ "line_code TEXT,"
					+ "item_code TEXT,"
					+ "net_qty TEXT,"
					+ "package_qty TEXT,"
					+ "operator TEXT,"
					+ "sent_by_device INTEGER,"
					+ "status TEXT,"
					+ "attempts INTEGER,"
					+ "last_error TEXT,"
					+ "created_at INTEGER,"
					+ "next_attempt_at INTEGER"
					+ ")");
		}
		// CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so a table that exists
		// without sent_by_device gets the column added here.
		addColumnIfMissing("sent_by_device", "INTEGER");
	}

	private void addColumnIfMissing(String column, String type) throws SQLException {
		try (Statement st = connection.createStatement()) {
			try (ResultSet rs = st.executeQuery("PRAGMA table_info(pending_save)")) {
				while (rs.next()) {
					if (ObjectChecker.areEqual(rs.getString("name"), column))
						return;
				}
			}
		}
		try (Statement st = connection.createStatement()) {
			st.execute("ALTER TABLE pending_save ADD COLUMN " + column + " " + type);
		}
	}

	/**
	 * When init runs, any row in SENDING was claimed before this connection opened and never
	 * resolved. Putting it back to PENDING lets the worker send it again, and its attempt count is
	 * kept.
	 */
	private void recoverInterruptedRows() throws SQLException {
		try (Statement st = connection.createStatement()) {
			st.executeUpdate("UPDATE pending_save SET status = '" + PendingSaveStatus.PENDING
					+ "' WHERE status = '" + PendingSaveStatus.SENDING + "'");
		}
	}

	/**
	 * Inserts the save with the status, attempts and times it already carries. A duplicate id
	 * breaks the primary key and, like any SQL error, is logged and rethrown as RuntimeException.
	 */
	public synchronized void enqueue(PendingSave save) {
		String sql = "INSERT INTO pending_save "
				+ "(id, request_entity_type, line_code, item_code, net_qty, package_qty, operator,"
				+ " sent_by_device, status, attempts, last_error, created_at, next_attempt_at)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, save.getId());
			ps.setString(2, save.getRequestEntityType());
			ps.setString(3, save.getLineCode());
			ps.setString(4, save.getItemCode());
			// Quantities are stored as toPlainString text, so a value such as 1E+3 is written as
			// 1000 and read back exactly by new BigDecimal.
			ps.setString(5, toStringOrNull(save.getNetQty()));
			ps.setString(6, toStringOrNull(save.getPackageQty()));
			ps.setString(7, save.getOperator());
			// Stored as 1 or 0; readSentByDevice turns it back into a boolean.
			ps.setInt(8, save.isSentByDevice() ? 1 : 0);
			ps.setString(9, save.getStatus().name());
			ps.setInt(10, save.getAttempts());
			ps.setString(11, save.getLastError());
			ps.setLong(12, save.getCreatedAt());
			ps.setLong(13, save.getNextAttemptAt());
			ps.executeUpdate();
		} catch (SQLException e) {
			NaMaLogger.error(e);
			throw new RuntimeException(e);
		}
		refreshCounts();
	}

	/**
	 * Returns the oldest PENDING row whose next_attempt_at is at or before now, already switched
	 * to SENDING in the table and in the object. It returns null when no row is due or the query
	 * fails. Because the status leaves PENDING, repeated calls never return the same row twice. No
	 * count refresh is needed, because the pending count already includes SENDING.
	 */
	public synchronized PendingSave claimNextDue(long now) {
		String sql = "SELECT * FROM pending_save WHERE status = ? AND next_attempt_at <= ? ORDER BY created_at LIMIT 1";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, PendingSaveStatus.PENDING.name());
			ps.setLong(2, now);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					return null;
				PendingSave save = read(rs);
				markStatus(save.getId(), PendingSaveStatus.SENDING);
				save.setStatus(PendingSaveStatus.SENDING);
				return save;
			}
		} catch (SQLException e) {
			NaMaLogger.error(e);
			return null;
		}
	}

	/**
	 * Returns the row to PENDING with a new attempt count and due time; the error text is cut to
	 * 500 characters.
	 */
	public synchronized void reschedule(String id, int attempts, long nextAttemptAt, String lastError) {
		update("UPDATE pending_save SET status = ?, attempts = ?, next_attempt_at = ?, last_error = ? WHERE id = ?",
				(st) -> {
					st.setString(1, PendingSaveStatus.PENDING.name());
					st.setInt(2, attempts);
					st.setLong(3, nextAttemptAt);
					st.setString(4, trimError(lastError));
					st.setString(5, id);
				});
	}

	/**
	 * A FAILED row is no longer picked up by claimNextDue until retryFailed resets it.
	 */
	public synchronized void markFailed(String id, int attempts, String lastError) {
		update("UPDATE pending_save SET status = ?, attempts = ?, last_error = ? WHERE id = ?",
				(st) -> {
					st.setString(1, PendingSaveStatus.FAILED.name());
					st.setInt(2, attempts);
					st.setString(3, trimError(lastError));
					st.setString(4, id);
				});
	}

	public synchronized void retryFailed() {
		// next_attempt_at = 0 makes every reset row due at the next claim, and attempts = 0 gives
		// each one the full ten tries again.
		update("UPDATE pending_save SET status = ?, attempts = 0, next_attempt_at = 0 WHERE status = ?",
				(st) -> {
					st.setString(1, PendingSaveStatus.PENDING.name());
					st.setString(2, PendingSaveStatus.FAILED.name());
				});
	}

	public synchronized void delete(String id) {
		update("DELETE FROM pending_save WHERE id = ?", (st) -> st.setString(1, id));
	}

	/**
	 * Returns every row, oldest first, whatever its status; on a query error it returns the rows
	 * read so far.
	 */
	public synchronized List<PendingSave> listAll() {
		List<PendingSave> list = new ArrayList<>();
		String sql = "SELECT * FROM pending_save ORDER BY created_at";
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				list.add(read(rs));
			}
		} catch (SQLException e) {
			NaMaLogger.error(e);
		}
		return list;
	}

	private void markStatus(String id, PendingSaveStatus status) throws SQLException {
		try (PreparedStatement ps = connection
				.prepareStatement("UPDATE pending_save SET status = ? WHERE id = ?")) {
			ps.setString(1, status.name());
			ps.setString(2, id);
			ps.executeUpdate();
		}
	}

	private interface SqlBinder {
		void bind(PreparedStatement ps) throws SQLException;
	}

	/**
	 * SQL errors are logged and swallowed, so the caller cannot tell that an update failed; the
	 * counts are refreshed either way.
	 */
	private void update(String sql, SqlBinder binder) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			binder.bind(ps);
			ps.executeUpdate();
		} catch (SQLException e) {
			NaMaLogger.error(e);
		}
		refreshCounts();
	}

	private PendingSave read(ResultSet rs) throws SQLException {
		PendingSave save = new PendingSave();
		save.setId(rs.getString("id"));
		save.setRequestEntityType(rs.getString("request_entity_type"));
		save.setLineCode(rs.getString("line_code"));
		save.setItemCode(rs.getString("item_code"));
		save.setNetQty(toBigDecimalOrNull(rs.getString("net_qty")));
		save.setPackageQty(toBigDecimalOrNull(rs.getString("package_qty")));
		save.setOperator(rs.getString("operator"));
		save.setSentByDevice(readSentByDevice(rs));
		// valueOf throws IllegalArgumentException for status text that is not an enum name.
		save.setStatus(PendingSaveStatus.valueOf(rs.getString("status")));
		save.setAttempts(rs.getInt("attempts"));
		save.setLastError(rs.getString("last_error"));
		save.setCreatedAt(rs.getLong("created_at"));
		save.setNextAttemptAt(rs.getLong("next_attempt_at"));
		return save;
	}

	/**
	 * Runs both COUNT queries on the calling thread and then sets the properties on the JavaFX
	 * thread. Platform.runLater throws IllegalStateException while the toolkit is not started, and
	 * in that case the values are set directly.
	 */
	private void refreshCounts() {
		int pending = countPending();
		int failed = count("status = '" + PendingSaveStatus.FAILED + "'");
		Runnable apply = () -> {
			pendingCount.set(pending);
			failedCount.set(failed);
		};
		try {
			Platform.runLater(apply);
		} catch (IllegalStateException toolkitNotReady) {
			apply.run();
		}
	}

	/**
	 * SENDING rows count as pending, so claiming a row leaves this figure unchanged while its send
	 * is in progress.
	 */
	public synchronized int countPending() {
		return count("status IN ('" + PendingSaveStatus.PENDING + "','" + PendingSaveStatus.SENDING + "')");
	}

	private int count(String whereClause) {
		String sql = "SELECT COUNT(*) FROM pending_save WHERE " + whereClause;
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// A query error also yields 0, so the properties can show 0 while rows exist.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			NaMaLogger.error(e);
			return 0;
		}
	}

	public synchronized void close() {
		try {
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
			NaMaLogger.error(e);
		}
	}

	public ReadOnlyIntegerProperty pendingCountProperty() {
		return pendingCount;
	}

	public ReadOnlyIntegerProperty failedCountProperty() {
		return failedCount;
	}

	public Pair<String, String> getLastPrintedLineAndTempId() {
		return lastPrintedLineAndTempId;
	}

	public void setLastPrintedLineAndTempId(Pair<String, String> lastPrintedLineAndTempId) {
		this.lastPrintedLineAndTempId = lastPrintedLineAndTempId;
	}

	/**
	 * getInt returns 0 for SQL NULL, so wasNull is needed to tell the two apart. A NULL value is
	 * read as true, meaning the save was sent by the device.
	 */
	private static boolean readSentByDevice(ResultSet rs) throws SQLException {
		int value = rs.getInt("sent_by_device");
		return rs.wasNull() || value != 0;
	}

	private static String toStringOrNull(BigDecimal value) {
		return (value == null) ? null : value.toPlainString();
	}

	private static BigDecimal toBigDecimalOrNull(String value) {
		// Both null and empty text read back as null.
		return ObjectChecker.isEmptyOrNull(value) ? null : new BigDecimal(value);
	}

	/**
	 * Keeps at most the first 500 characters; null or empty text passes through unchanged.
	 */
	private static String trimError(String error) {
		if (ObjectChecker.isEmptyOrNull(error))
			return error;
		return (error.length() > 500) ? error.substring(0, 500) : error;
	}
}

/*
 * Reads attendance rows from a JDBC database and turns them into NamaAttendanceLogLine lists.
 * fetchFromDb first gives the connector a read position if it has none, then opens a connection
 * and runs either the incremental query or the period query. Each row is mapped into a
 * ZKTransactionDataResponse through the per-field mappers chosen by the config's mapping lines,
 * and the converted list goes to the callback. Afterwards an incremental run advances the
 * connector's position, and every successful run appends a SentRecordStats entry to the
 * connector's statistics list.
 */
package com.alrito.erp.attcron.utils;

import com.alrito.common.TriConsumer;
import com.alrito.common.attcron.NamaAttCronField;
import com.alrito.common.attcron.NamaAttCronResponseMapping;
import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.erp.attcron.common.AttCronPropertiesNames;
import com.alrito.erp.attcron.common.SentRecordStats;
import com.alrito.erp.attcron.zk.response.ZKTransactionDataResponse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class AttCronFromDBUtils {

	/**
	 * Runs only while the connector has no position. The start comes from the LAST_FETCHING_DATE
	 * property in yyyy-MM-dd HH:mm:ss, or else from the config start date, which must carry
	 * milliseconds, or else two months before now. Text that does not match its pattern makes
	 * LocalDateTime.parse throw DateTimeParseException.
	 */
	private static void updateLastTransactionDate(Properties properties, IDBConnector connector) {
		if (connector.lastFetchingTransactionDate() == null) {
			// Default: Load 2 months.
			LocalDateTime dateTime = LocalDateTime.now().minusMonths(2);
			String property = properties.getProperty(AttCronPropertiesNames.LAST_FETCHING_DATE);
			if (ObjectChecker.isNotEmptyOrNull(property)) {
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				dateTime = LocalDateTime.parse(property, formatter);
			} else if (ObjectChecker.isNotEmptyOrNull(connector.config().getFetchingTransactionStartDate())) {
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
				dateTime = LocalDateTime.parse(connector.config().getFetchingTransactionStartDate(), formatter);
			}
			connector.updateLastFetchingTransactionDate(dateTime);
		}
	}

	public static class StringColumnMapper
			implements TriConsumer<ResultSet, ZKTransactionDataResponse, NamaAttCronResponseMapping> {
		private final BiConsumer<ZKTransactionDataResponse, String> setter;

		public StringColumnMapper(BiConsumer<ZKTransactionDataResponse, String> setter) {
			this.setter = setter;
		}

		@Override
		public void accept(ResultSet rs, ZKTransactionDataResponse t, NamaAttCronResponseMapping s) {
			try {
				// A set column index is read by position, and otherwise the column is read by its
				// alias. JDBC positions start at 1, so a zero index cannot name a column.
				if (ObjectChecker.isNotEmptyOrZero(s.getColumnIndex()))
					setter.accept(t, rs.getString(s.getColumnIndex()));
				else
					setter.accept(t, rs.getString(s.getColumnAlias()));
			} catch (SQLException e) {
				// It is wrapped unchecked, so it passes out through createResponse and
				// fetchFromDb, whose try-with-resources still closes the result set, statement and
				// connection.
				throw new RuntimeException(e);
			}
		}
	}

	public static class PunchTimeColumnMapper extends TimeColumnMapper {
		@Override
		protected void updateValue(String time, ZKTransactionDataResponse t) {
			t.setPunch_time(time);
		}
	}

	public static class UploadTimeColumnMapper extends TimeColumnMapper {
		@Override
		protected void updateValue(String time, ZKTransactionDataResponse t) {
			t.setUpload_time(time);
		}
	}

	/**
	 * Reads a column as a timestamp and passes it on as yyyy-MM-dd HH:mm:ss text, which drops
	 * fractional seconds. Subclasses choose the response field it lands in.
	 */
	public abstract static class TimeColumnMapper
			implements TriConsumer<ResultSet, ZKTransactionDataResponse, NamaAttCronResponseMapping> {
		private final static SimpleDateFormat PUNCH_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public void accept(ResultSet rs, ZKTransactionDataResponse t, NamaAttCronResponseMapping s) {
			try {
				Timestamp time;
				if (ObjectChecker.isNotEmptyOrZero(s.getColumnIndex()))
					time = rs.getTimestamp(s.getColumnIndex());
				else
					time = rs.getTimestamp(s.getColumnAlias());
				// A SQL NULL reaches the response as null, not as formatted text.
				if (time == null)
					updateValue(null, t);
				else
					updateValue(PUNCH_TIME_FORMAT.format(time), t);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		protected abstract void updateValue(String time, ZKTransactionDataResponse t);
	}

	/**
	 * Keyed by the response field of each mapping line. A field with no entry here makes
	 * createResponse call accept on null and throw NullPointerException.
	 */
	private static final Map<NamaAttCronField, TriConsumer<ResultSet, ZKTransactionDataResponse, NamaAttCronResponseMapping>> mappers = new HashMap<>();
	static {
		mappers.put(NamaAttCronField.EmployeeCode,
				new StringColumnMapper(ZKTransactionDataResponse::setEmp_codeAndId));
		mappers.put(NamaAttCronField.firstName, new StringColumnMapper(ZKTransactionDataResponse::setFirst_name));
		mappers.put(NamaAttCronField.lastName, new StringColumnMapper(ZKTransactionDataResponse::setLast_name));
		mappers.put(NamaAttCronField.department, new StringColumnMapper(ZKTransactionDataResponse::setDepartment));
		mappers.put(NamaAttCronField.punchTime, new PunchTimeColumnMapper());
		mappers.put(NamaAttCronField.punchState, new StringColumnMapper(ZKTransactionDataResponse::setPunch_state));
		mappers.put(NamaAttCronField.punchStateDisplay,
				new StringColumnMapper(ZKTransactionDataResponse::setPunch_state_display));
		mappers.put(NamaAttCronField.verifyType, new StringColumnMapper(ZKTransactionDataResponse::setVerify_type));
		mappers.put(NamaAttCronField.verifyTypeDisplay,
				new StringColumnMapper(ZKTransactionDataResponse::setVerify_type_display));
		mappers.put(NamaAttCronField.gpsLocation, new StringColumnMapper(ZKTransactionDataResponse::setGps_location));
		mappers.put(NamaAttCronField.areaAlias, new StringColumnMapper(ZKTransactionDataResponse::setArea_alias));
		mappers.put(NamaAttCronField.terminalSN, new StringColumnMapper(ZKTransactionDataResponse::setTerminal_sn));
		mappers.put(NamaAttCronField.uploadTime, new UploadTimeColumnMapper());
	}

	private static ZKTransactionDataResponse createResponse(ResultSet rs,
			List<NamaAttCronResponseMapping> settings) throws SQLException {
		ZKTransactionDataResponse r = new ZKTransactionDataResponse();
		// Mapping lines run in config order, so two lines for the same field leave the value from
		// the later one.
		for (NamaAttCronResponseMapping s : settings)
			mappers.get(s.getResponseField()).accept(rs, r, s);
		return r;
	}

	public static void fetchFromDb(LocalDateTime fromDate, LocalDateTime toDate, Properties properties,
			IDBConnector connector, Consumer<List<NamaAttendanceLogLine>> callback) {
		// This must run before prepareStatement, which binds the connector's position as the
		// incremental query's parameter.
		updateLastTransactionDate(properties, connector);
		connector.loadDriverClassIfNeeded();
		try (Connection conn = DriverManager.getConnection(connector.dbConnectionString(),
				connector.config().getUsername(), connector.config().getPassword())) {
			try (PreparedStatement queryStatement = prepareStatement(conn, fromDate, toDate, connector);
					ResultSet rs = queryStatement.executeQuery()) {
				List<ZKTransactionDataResponse> data = new ArrayList<>();
				int dataCount = 0;
				// All rows are collected before the callback runs, so one call receives the whole
				// result.
				while (rs.next()) {
					ZKTransactionDataResponse response = createResponse(rs,
							connector.config().getMappingLines());
					data.add(response);
					dataCount++;
				}
				List<NamaAttendanceLogLine> responseList = ZKTransactionDataResponse
						.toNamaDataEntryResponseList(data);
				// The position moves only after this returns, so a callback that throws leaves it
				// unchanged.
				callback.accept(responseList);

				// Each line contributes its upload time, or its punch time when that is empty, and
				// the strings are compared as text. For fixed-width yyyy-MM-dd HH:mm:ss values,
				// text order matches time order.
				var maxResponseDate = responseList.stream().map(l -> ObjectChecker.getFirstNotEmptyObj(l.getUploadTime(), l.getPunchTime()))
						.max(Comparator.naturalOrder()).orElse(null);
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				// Incremental runs only, once the rows are sent: the position moves to the newest row
				// time, or to now when no row has a time. With no rows it stays put.
				if (ObjectChecker.isNotEmptyOrNull(maxResponseDate) && toDate == null)
					connector
							.updateLastFetchingTransactionDate(LocalDateTime.parse(maxResponseDate, formatter));
				else if (toDate == null && dataCount > 0)
					connector.updateLastFetchingTransactionDate(LocalDateTime.now());

				// The entry is recorded after the update, so it shows the new position. Period
				// reads also add an entry, with the position left as it was.
				connector.fetchStatistics().add(new SentRecordStats(
						connector.lastFetchingTransactionDate().format(formatter), dataCount));
			}

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * With toDate set, fromDate and toDate are bound as parameters 1 and 2, so fromDate must be
	 * non-null. Otherwise the stored position is bound as parameter 1.
	 */
	private static PreparedStatement prepareStatement(Connection conn, LocalDateTime fromDate,
			LocalDateTime toDate, IDBConnector connector) throws SQLException {
		String query = connector.config().getSqlQuery();
		// Reading a given period uses its own query
		if (toDate != null)
			query = connector.config().getReadForPeriodQuery();
		PreparedStatement statement = conn.prepareStatement(query);
		if (toDate != null) {
			statement.setTimestamp(1, Timestamp.valueOf(fromDate));
			statement.setTimestamp(2, Timestamp.valueOf(toDate));
		} else if (connector.lastFetchingTransactionDate() != null)
			statement.setTimestamp(1, Timestamp.valueOf(connector.lastFetchingTransactionDate()));
		return statement;
	}

}

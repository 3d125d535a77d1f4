/*
 * Drives AttCronFromDBUtils.fetchFromDb against an in-memory H2 table through a small IDBConnector
 * that keeps its position and statistics in fields. Rows are read with the config's two queries
 * and mapped by its mapping lines, and each batch is handed to a consumer in the place of the send
 * to the ERP; a consumer that throws acts as a refused send. The tests cover the incremental read,
 * the read of a period and a broken mapping line.
 */
package com.alrito.erp.attcron.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alrito.common.attcron.NamaAttCronField;
import com.alrito.common.attcron.NamaAttCronResponseMapping;
import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.erp.attcron.common.SentRecordStats;
import com.alrito.erp.attcron.response.AttendanceMachineConfigResponse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reads punches from an in-memory H2 table through fetchFromDb and the config's mapping lines.
 */
class AttCronFromDBUtilsTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database while the JVM runs, so every connection
	 * fetchFromDb opens sees the table filled here.
	 */
	private static final String URL = "jdbc:h2:mem:punches;DB_CLOSE_DELAY=-1";
	private static Connection keepAlive;

	/**
	 * A database source like the SQL Server and Access ones, pointed at H2.
	 */
	private static class H2Connector implements IDBConnector {
		private LocalDateTime last;
		private final List<SentRecordStats> statistics = new ArrayList<>();
		private final AttendanceMachineConfigResponse config = new AttendanceMachineConfigResponse();

		public LocalDateTime lastFetchingTransactionDate() {
			return last;
		}

		public void updateLastFetchingTransactionDate(LocalDateTime dateTime) {
			last = dateTime;
		}

		public String dbConnectionString() {
			return URL;
		}

		public AttendanceMachineConfigResponse config() {
			return config;
		}

		public void loadDriverClassIfNeeded() {
		}

		public List<SentRecordStats> fetchStatistics() {
			return statistics;
		}
	}

	@BeforeAll
	static void fillTable() throws Exception {
		keepAlive = DriverManager.getConnection(URL, "sa", "");
		// Column order is emp, fname, punch, upl, and upl may be null.
		keepAlive.createStatement().execute("CREATE TABLE att (emp VARCHAR(10), fname VARCHAR(20), punch TIMESTAMP, upl TIMESTAMP)");
		try (PreparedStatement ps = keepAlive.prepareStatement("INSERT INTO att VALUES (?,?,?,?)")) {
			// E0 comes before the 2024-01-01 position, so only a period read returns it.
			insert(ps, "E0", "Old", "2023-12-31 23:00:00", null);
			insert(ps, "E1", "Sara", "2024-03-05 08:07:09", "2024-03-05 08:10:00");
			insert(ps, "E2", "Omar", "2024-03-05 09:00:00", null);
		}
	}

	private static void insert(PreparedStatement ps, String emp, String name, String punch, String upload) throws Exception {
		ps.setString(1, emp);
		ps.setString(2, name);
		ps.setTimestamp(3, Timestamp.valueOf(punch));
		ps.setTimestamp(4, upload == null ? null : Timestamp.valueOf(upload));
		ps.executeUpdate();
	}

	private static NamaAttCronResponseMapping mapping(Integer index, String alias, NamaAttCronField field) {
		NamaAttCronResponseMapping m = new NamaAttCronResponseMapping();
		m.setColumnIndex(index);
		m.setColumnAlias(alias);
		m.setResponseField(field);
		return m;
	}

	private static H2Connector connector(NamaAttCronResponseMapping... lines) {
		H2Connector c = new H2Connector();
		c.config.setUsername("sa");
		c.config.setPassword("");
		// Binds one parameter, the position; fname is aliased to first_name so that an alias
		// mapping can find it.
		c.config.setSqlQuery("SELECT emp, fname AS first_name, punch, upl FROM att WHERE punch > ? ORDER BY punch");
		c.config.setReadForPeriodQuery("SELECT emp, fname AS first_name, punch, upl FROM att WHERE punch BETWEEN ? AND ? ORDER BY punch");
		c.config.setMappingLines(List.of(lines));
		return c;
	}

	/**
	 * Columns are named by 1-based index (emp is 1, punch is 3) or by alias. The last line has
	 * index 0 and alias upl, and the upload time still maps, so an index of 0 falls back to the
	 * alias.
	 */
	private static final NamaAttCronResponseMapping[] LINES = {
			mapping(1, null, NamaAttCronField.EmployeeCode), mapping(null, "first_name", NamaAttCronField.firstName),
			mapping(3, null, NamaAttCronField.punchTime), mapping(0, "upl", NamaAttCronField.uploadTime) };

	private static Properties since2024() {
		Properties properties = new Properties();
		properties.setProperty("last_fetching_transaction_date", "2024-01-01 00:00:00");
		return properties;
	}

	@Test
	void incrementalFetchMapsColumnsAndMovesThePositionToTheNewestRow() {
		H2Connector c = connector(LINES);
		List<NamaAttendanceLogLine> got = new ArrayList<>();
		AttCronFromDBUtils.fetchFromDb(null, null, since2024(), c, got::addAll);

		// E0 is older than the position, so two rows come back.
		assertEquals(2, got.size());
		NamaAttendanceLogLine sara = got.get(0);
		assertEquals("E1", sara.getEmployeeCode());
		assertEquals("Sara", sara.getFirstName());
		assertEquals("2024-03-05 08:07:09", sara.getPunchTime());
		assertEquals("2024-03-05 08:10:00", sara.getUploadTime());
		// A null upload column maps to null, not to an empty string.
		assertNull(got.get(1).getUploadTime());
		// the newest of upload-or-punch times: 09:00 punch beats 08:10 upload
		assertEquals(LocalDateTime.of(2024, 3, 5, 9, 0), c.lastFetchingTransactionDate());
		// The statistics entry records the new position as text, together with the row count.
		assertEquals("2024-03-05 09:00:00", c.statistics.get(0).getDate());
		assertEquals(2, c.statistics.get(0).getRecords());

		// a send that fails keeps the position, so the next pass reads the rows again
		H2Connector refused = connector(LINES);
		assertThrows(IllegalStateException.class, () -> AttCronFromDBUtils.fetchFromDb(null, null, since2024(), refused,
				lines -> { throw new IllegalStateException("refused"); }));
		// The connector had no position of its own, so it now holds the start taken from the
		// properties, unchanged by the failed send.
		assertEquals(LocalDateTime.of(2024, 1, 1, 0, 0), refused.lastFetchingTransactionDate());
	}

	@Test
	void periodReadUsesItsOwnQueryAndKeepsThePosition() {
		H2Connector c = connector(LINES);
		c.updateLastFetchingTransactionDate(LocalDateTime.of(2020, 1, 1, 0, 0));
		List<NamaAttendanceLogLine> got = new ArrayList<>();
		// BETWEEN includes both ends: 2023-12-31 00:00 to 2024-03-05 08:30 takes E0 at 23:00 and
		// E1 at 08:07:09 but not E2 at 09:00.
		AttCronFromDBUtils.fetchFromDb(LocalDateTime.of(2023, 12, 31, 0, 0), LocalDateTime.of(2024, 3, 5, 8, 30),
				new Properties(), c, got::addAll);

		assertEquals(List.of("E0", "E1"), got.stream().map(NamaAttendanceLogLine::getEmployeeCode).toList());
		assertEquals(LocalDateTime.of(2020, 1, 1, 0, 0), c.lastFetchingTransactionDate());
	}

	@Test
	void mappingLineWithoutAMapperFailsTheFetch() {
		// The second line has an index but no response field.
		H2Connector c = connector(mapping(1, null, NamaAttCronField.EmployeeCode), mapping(2, null, null));
		List<NamaAttendanceLogLine> got = new ArrayList<>();
		assertThrows(NullPointerException.class,
				() -> AttCronFromDBUtils.fetchFromDb(null, null, since2024(), c, got::addAll));
		// The fetch fails before any batch reaches the consumer.
		assertEquals(0, got.size());
	}
}

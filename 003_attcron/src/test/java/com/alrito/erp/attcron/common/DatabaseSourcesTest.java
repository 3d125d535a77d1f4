package com.alrito.erp.attcron.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.erp.attcron.StandIns;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import stubs.sqlserver.RunSql;

/**
 * A login with the ERP's SQL Server config and with its Access config: the first pass reads the
 * punches table and sends its rows, mapped by the config's mapping lines (aliases for SQL Server,
 * column numbers for Access), and each later pass sends the rows another program added since.
 * mssql-jdbc is on the class path and fails first for SQL Server.
 */
class DatabaseSourcesTest {

	@BeforeAll
	static void start() throws Exception {
		StandIns.start(StandIns.NO_SCHEDULED_PASS);
		String sql = new String(RunSql.class.getResourceAsStream("/punches.sql").readAllBytes(), UTF_8);
		Files.deleteIfExists(Path.of("attendance.mv.db"));
		Files.deleteIfExists(Path.of("attendance.accdb"));
		runSql("SQL-01", "", sql);
		runSql("ACC-01", ";newdatabaseversion=V2010", sql);
	}

	@AfterEach
	void cancel() {
		TaskExecutorHolder.cancelTasks();
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQL-01", "ACC-01" })
	void firstPassSendsTheTableRowsAndEachLaterPassTheRowsAddedSince(String configCode) throws Exception {
		Properties properties = StandIns.properties(configCode);
		TaskExecutorHolder.startCron(properties);
		assertEquals(List.of("E-201", "E-202", "E-201"), StandIns.receivedCodes(configCode));
		NamaAttendanceLogLine first = StandIns.received(configCode).get(0);
		assertEquals("2026-03-02 08:00:05", first.getPunchTime());
		assertEquals("2026-03-02 08:00:09", first.getUploadTime());
		assertEquals("DB-T1", first.getTerminalSN());
		assertEquals(LocalDateTime.of(2026, 3, 2, 16, 59, 20), TaskExecutorHolder.getUtils().getLastFetchingTransactionDate());

		// two later batches, each followed by a pass (here a new login's first one)
		for (int batch = 1; batch <= 2; batch++) {
			// UCanAccess reloads a file that another process changed only once its time is more than
			// 2 s past that of the copy it holds
			Thread.sleep(2100);
			runSql(configCode, "", "INSERT INTO punches VALUES ('E-30" + batch + "', '2026-03-03 08:00:00', '2026-03-03 08:00:0" + batch + "', 'DB-T1');");
			TaskExecutorHolder.startCron(properties);
		}
		assertEquals(List.of("E-201", "E-202", "E-201", "E-301", "E-302"), StandIns.receivedCodes(configCode));
	}

	/** Runs the SQL on the config's database in another process, as the README's command does. */
	private static void runSql(String configCode, String urlOptions, String sql) throws Exception {
		String[] database = configCode.equals("SQL-01")
				? new String[] { "jdbc:sqlserver://127.0.0.1:1433;database=attendance", "sa", "sql123" }
				: new String[] { "jdbc:ucanaccess://attendance.accdb", "admin", "access123" };
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), RunSql.class.getName(), database[0] + urlOptions, database[1], database[2])
				.redirectErrorStream(true).start();
		try (var in = process.getOutputStream()) {
			in.write(sql.getBytes(UTF_8));
		}
		String output = new String(process.getInputStream().readAllBytes(), UTF_8);
		assertEquals(0, process.waitFor(), output);
	}
}

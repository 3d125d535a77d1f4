package com.alrito.erp.attcron.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.erp.attcron.StandIns;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import stubs.sqlserver.RunSql;

/**
 * A login with the ERP's SQL Server config and with its Access config: the first pass reads the
 * punches table and sends its rows, mapped by the config's mapping lines (aliases for SQL Server,
 * column numbers for Access). mssql-jdbc is on the class path and fails first for SQL Server.
 */
class DatabaseSourcesTest {

	@BeforeAll
	static void start() throws Exception {
		StandIns.start(null);
		String sql = new String(RunSql.class.getResourceAsStream("/punches.sql").readAllBytes(), UTF_8);
		Files.deleteIfExists(Path.of("attendance.mv.db"));
		Files.deleteIfExists(Path.of("attendance.accdb"));
		RunSql.run("jdbc:sqlserver://127.0.0.1:1433;database=attendance", "sa", "sql123", sql);
		RunSql.run("jdbc:ucanaccess://attendance.accdb;newdatabaseversion=V2010", "admin", "access123", sql);
	}

	@AfterEach
	void cancel() {
		TaskExecutorHolder.cancelTasks();
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQL-01", "ACC-01" })
	void firstPassSendsTheTableRows(String configCode) throws Exception {
		TaskExecutorHolder.startCron(StandIns.properties(configCode));
		assertEquals(List.of("E-201", "E-202", "E-201"), StandIns.receivedCodes(configCode));
		NamaAttendanceLogLine first = StandIns.received(configCode).get(0);
		assertEquals("2026-03-02 08:00:05", first.getPunchTime());
		assertEquals("2026-03-02 08:00:09", first.getUploadTime());
		assertEquals("DB-T1", first.getTerminalSN());
		assertEquals(LocalDateTime.of(2026, 3, 2, 16, 59, 20), TaskExecutorHolder.getUtils().getLastFetchingTransactionDate());
	}
}

/*
 * Checks TaskExecutorHolder's start and send paths, and the statistics list of each machine
 * source, against a local HTTP server that logs every request path and answers each save with a
 * failed flag. The first saves, as many as refusals says, get failed true and later ones get
 * false. Both fields belong to the instance, and JUnit makes a new instance for each test method,
 * so each test starts with an empty path list and one refusal.
 */
package com.alrito.erp.attcron.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.erp.attcron.access.AccessUtils;
import com.alrito.erp.attcron.response.AttendanceMachineConfigResponse;
import com.alrito.erp.attcron.sqlserver.SQLServerUtils;
import com.alrito.erp.attcron.zk.ZKAPIUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The ERP address made from nama_url, the retries of a refused send, and the trimming of the
 * statistics; against an ERP that records the paths it is asked for.
 */
class AttCronRulesTest {

	private final List<String> paths = new ArrayList<>();
	/**
	 * Counted down on each save request. The post-decrement compares the old value, so with 1 the
	 * first save is refused and the second one accepted.
	 */
	private int refusals = 1;

	/**
	 * Port 0 lets the system pick a free port; the returned base URL has no trailing slash.
	 */
	private String erp() throws Exception {
		HttpServer erp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		erp.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			paths.add(path);
			// config codes are unknown; the first sends are refused
			byte[] body = (path.endsWith("/saveAttCronTransactions") ? "{\"failed\":" + (refusals-- > 0) + "}" : "{}")
					.getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		erp.start();
		return "http://127.0.0.1:" + erp.getAddress().getPort();
	}

	private static Properties properties(String namaUrl) {
		Properties properties = new Properties();
		properties.setProperty("nama_url", namaUrl);
		properties.setProperty("client_id", "id");
		properties.setProperty("client_secret", "secret");
		properties.setProperty("config_file_code", "X");
		return properties;
	}

	@Test
	void namaUrlGetsErpAndAttcronOnce() throws Exception {
		String erp = erp();
		// A bare host, a lowercase /erp, an uppercase /ERP/ and a path with a fragment: a missing
		// erp segment is added, the case of an existing one is kept, and the fragment is dropped.
		for (String namaUrl : List.of(erp, erp + "/erp", erp + "/ERP/", erp + "/erp/#/home"))
			TaskExecutorHolder.startCron(properties(namaUrl));
		assertEquals(List.of("/erp/attcron/fetchConfigFileData", "/erp/attcron/fetchConfigFileData",
				"/ERP/attcron/fetchConfigFileData", "/erp/attcron/fetchConfigFileData"), paths);
		// The server answers {} to fetchConfigFileData, so no config is found and the reason names
		// code X.
		assertEquals("Could not Find Attendance Machine Config File Data With Code (X)", TaskExecutorHolder.getCronStatusReason());
	}

	@Test
	void refusedSendIsRetriedAndFailsAfterTenRefusals() throws Exception {
		String erp = erp();
		// With one refusal, the send is refused once and the retry is accepted: two save paths.
		TaskExecutorHolder.sendZKTTransactionToNama(properties(erp), List.of(new NamaAttendanceLogLine()), false);
		assertEquals(2, paths.size());
		// With ten refusals the call makes ten save requests and then throws, so the path count
		// goes from 2 to 12.
		refusals = 10;
		assertThrows(NaMaServiceExcepption.class,
				() -> TaskExecutorHolder.sendZKTTransactionToNama(properties(erp), List.of(new NamaAttendanceLogLine()), false));
		assertEquals(12, paths.size());
	}

	@Test
	void statisticsKeepTheNewest30PastFifty() {
		AttendanceMachineConfigResponse config = new AttendanceMachineConfigResponse();
		config.setMachineUrl("http://127.0.0.1/");
		for (IAttendanceMachineUtils utils : List.of(new ZKAPIUtils(config), new SQLServerUtils(config), new AccessUtils(config))) {
			// After 51 adds the list holds 30 entries, dates 21 through 50, so the oldest kept
			// entry has date 21.
			for (int i = 0; i < 51; i++)
				utils.fetchStatistics().add(new SentRecordStats(String.valueOf(i), i));
			assertEquals(30, utils.fetchStatistics().size());
			assertEquals("21", utils.fetchStatistics().get(0).getDate());
		}
	}
}

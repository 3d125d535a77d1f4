/*
 * Runs ZKAPIUtils.fetchTransaction against a local HTTP server that issues a signed token valid
 * for one minute and serves two pages: the first holds A and B and names a next page, the other
 * holds B and C and has no next. Each request is logged in order, a token call as "token" and a
 * transactions call as its decoded query, so the test can check the order of requests, their query
 * parameters and how often a token is fetched.
 */
package com.alrito.erp.attcron.zk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.erp.attcron.response.AttendanceMachineConfigResponse;
import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Against a device whose second page repeats the last record of the first, as a device does when
 * punches arrive while it is paged.
 */
class ZKAPIUtilsTest {

	private final List<String> requests = new ArrayList<>();

	private static String punch(String code) {
		// All punches share id 1 and one time and differ only by code, so the B on the second page
		// equals the first page's B. The temperature key is unmapped and is ignored.
		return "{\"id\":1,\"emp_code\":\"" + code + "\",\"punch_time\":\"2026-03-01 08:00:00\",\"temperature\":0.0}";
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private HttpServer device() throws IOException {
		HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		device.createContext("/jwt-api-token-auth/", exchange -> {
			requests.add("token");
			// Expires a minute ahead, so all three fetches in the test can use it.
			reply(exchange, "{\"token\":\"" + JWT.create().withExpiresAt(new Date(System.currentTimeMillis() + 60000))
					.sign(Algorithm.HMAC256("key")) + "\"}");
		});
		device.createContext("/iclock/api/transactions/", exchange -> {
			// Decoded so that the assertions can compare the space in start_time literally.
			String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), UTF_8);
			requests.add(query);
			// Any query that does not end in page=1 gets the last page, so each fetch makes two
			// transaction requests: indexes 1 and 2, then 3 and 4, then 5 and 6.
			if (query.endsWith("page=1"))
				reply(exchange, "{\"count\":3,\"next\":\"page2\",\"data\":[" + punch("A") + "," + punch("B") + "]}");
			else
				reply(exchange, "{\"count\":3,\"next\":null,\"data\":[" + punch("B") + "," + punch("C") + "]}");
		});
		device.start();
		return device;
	}

	@Test
	void pagesDropTheOverlapAndTheTokenAndWatermarkCarryOver() throws Exception {
		HttpServer device = device();
		AttendanceMachineConfigResponse config = new AttendanceMachineConfigResponse();
		config.setMachineUrl("http://127.0.0.1:" + device.getAddress().getPort());
		// Older than the saved property, which wins.
		config.setFetchingTransactionStartDate("2026-01-01 00:00:00.000");
		ZKAPIUtils zk = new ZKAPIUtils(config);
		Properties properties = new Properties();
		properties.setProperty("last_fetching_transaction_date", "2026-02-02 10:00:00");
		List<List<String>> sent = new ArrayList<>();

		zk.fetchTransaction(null, null, properties,
				lines -> sent.add(lines.stream().map(NamaAttendanceLogLine::getEmployeeCode).toList()));
		// One batch per page, with B removed from the second.
		assertEquals(List.of(List.of("A", "B"), List.of("C")), sent);
		// Three records in all, once the repeated B is dropped.
		assertEquals(3, zk.fetchStatistics().get(0).getRecords());
		// the saved date wins over the config's start date; the new watermark is a second past the
		// latest punch time, so a punch uploaded late with an earlier time than the request is still fetched
		assertEquals("token", requests.get(0));
		assertEquals("page_size=100&start_time=2026-02-02 10:00:00&page=1", requests.get(1));
		LocalDateTime watermark = zk.getLastFetchingTransactionDate();
		assertEquals(LocalDateTime.of(2026, 3, 1, 8, 0, 1), watermark);

		// the next pass reuses the token and starts at the watermark; a period leaves the watermark
		zk.fetchTransaction(null, null, properties, lines -> { });
		assertEquals("page_size=100&start_time=" + watermark.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
				+ "&page=1", requests.get(3));
		watermark = zk.getLastFetchingTransactionDate();
		zk.fetchTransaction(LocalDateTime.of(2026, 3, 1, 0, 0), LocalDateTime.of(2026, 3, 2, 0, 0), properties, lines -> { });
		// A period sends both start_time and end_time.
		assertEquals("page_size=100&start_time=2026-03-01 00:00:00&end_time=2026-03-02 00:00:00&page=1", requests.get(5));
		assertEquals(watermark, zk.getLastFetchingTransactionDate());
		// Only one token request across the three fetches.
		assertEquals(1, requests.stream().filter("token"::equals).count());
		device.stop(0);
	}
}

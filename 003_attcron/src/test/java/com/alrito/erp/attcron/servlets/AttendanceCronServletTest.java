/*
 * Runs the web app in embedded Jetty from src/main/webapp and its web.xml, posts the form fields
 * that the login page and the actions send, and checks the status and body of each answer and the
 * settings file that TaskExecutorHolder writes. The order annotations chain the tests on one app:
 * login saves the settings and runs a pass, sendNow adds to those statistics, the restart reads
 * the saved file, and logout empties it.
 */
package com.alrito.erp.attcron.servlets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.common.utils.CryptoUtils;
import com.alrito.erp.attcron.StandIns;
import com.alrito.erp.attcron.common.TaskExecutorHolder;
import com.alrito.erp.attcron.common.TaskExecutorHolder.CronStatus;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The web app as an admin uses it: loaded from web.xml in a container and driven with the form
 * values the pages send, against the ERP and ZK stand-ins. The tests run in order on one app.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AttendanceCronServletTest {

	/**
	 * Static, since the app's state carries over from one ordered test to the next.
	 */
	private static Server server;
	private static WebAppContext app;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		// With no settings file left over, the first request gets the login page.
		Files.deleteIfExists(Path.of(TaskExecutorHolder.FILE_NAME));
		StandIns.start(StandIns.NO_SCHEDULED_PASS);
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// Without a basedir property, the path is taken relative to the parent of the working
		// directory.
		app = new WebAppContext(System.getProperty("basedir", "..") + "/src/main/webapp", "/attcron");
		// Parent-first loading makes the app use the test class path's classes, so the
		// TaskExecutorHolder the test reads is the one the app runs.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		// The real port is known only after start and is read from the first connector.
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/attcron/";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/** POSTs the form (name, value, ...) and returns "status body". */
	private static String post(String... form) throws Exception {
		// Arguments are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name. Only the values are URL-encoded.
		StringJoiner body = new StringJoiner("&");
		for (int i = 0; i < form.length; i += 2)
			body.add(form[i] + "=" + URLEncoder.encode(form[i + 1], UTF_8));
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString()))
				.build(), HttpResponse.BodyHandlers.ofString());
		return response.statusCode() + " " + response.body();
	}

	private static String login(String clientSecret, String configCode) throws Exception {
		return post("login", "true", "nama_url", "http://127.0.0.1:" + StandIns.erpPort, "client_id", "attcron-client",
				"client_secret", clientSecret, "config_file_code", configCode);
	}

	private static JsonNode statistics() throws Exception {
		// substring(4) strips the three-digit status and its space, turning "200 {...}" into
		// "{...}".
		return new ObjectMapper().readTree(post("action", "fetchStatistics").substring(4)).get("statistics");
	}

	private static Properties saved() throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(TaskExecutorHolder.FILE_NAME)) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	@Order(1)
	void loginPageShowsTheErpErrors() throws Exception {
		// An empty POST before any login returns the login form.
		assertTrue(post().contains("name=\"config_file_code\""));
		assertEquals("500 \"Wrong client id or client secret\"", login("wrong", "ZK-01"));
		assertEquals("500 \"Could not Find Attendance Machine Config File Data With Code (NOPE)\"", login("attcron-secret", "NOPE"));
	}

	@Test
	@Order(2)
	void loginSavesTheSettingsRunsAPassAndShowsTheStatistics() throws Exception {
		assertEquals("200 \"done\"", login("attcron-secret", "ZK-01"));
		String secret = saved().getProperty("client_secret");
		// The secret is saved encrypted, with the prefix, and decrypts back to the value typed in.
		assertTrue(secret.startsWith(CryptoUtils.PREFIX));
		assertEquals("attcron-secret", CryptoUtils.decryptConsiderPrefix(secret));
		assertEquals(List.of("E-101", "E-102", "E-101"), StandIns.receivedCodes("ZK-01"));
		assertEquals("2026-03-01 08:05:42", StandIns.received("ZK-01").get(1).getPunchTime());
		assertTrue(post().contains("action: 'fetchStatistics'"));
		// The login's pass made the first statistics entry, with three records.
		assertEquals(3, statistics().get(0).get("records").asInt());
	}

	@Test
	@Order(3)
	void sendNowSendsAPeriodAgainOrRunsAPass() throws Exception {
		// the morning's two punches, sent by the login's pass, go again, marked so that the ERP adds no repeats
		assertEquals("200 ", post("action", "sendNow", "fromDate", "2026-03-01T00:00", "toDate", "2026-03-01T12:00"));
		// The resend adds a second entry of two records, while the ERP's list stays at three.
		assertEquals(2, statistics().get(1).get("records").asInt());
		assertEquals(3, StandIns.received("ZK-01").size());
		// A fromDate that includes seconds is rejected with status 500.
		assertTrue(post("action", "sendNow", "fromDate", "2026-03-01T00:00:00", "toDate", "2026-03-01T12:00").startsWith("500 "));
		StandIns.punch("E-900");
		// With no dates, sendNow runs an ordinary pass, which finds only the new punch.
		assertEquals("200 ", post("action", "sendNow"));
		assertEquals(List.of("E-101", "E-102", "E-101", "E-900"), StandIns.receivedCodes("ZK-01"));
	}

	@Test
	@Order(4)
	void restartResumesFromTheSavedSettings() throws Exception {
		// Stopping the context sets the status back to NotConfigured.
		app.stop();
		assertEquals(CronStatus.NotConfigured, TaskExecutorHolder.getCurrentCronStatus());
		app.start();
		assertTrue(post().contains("action: 'fetchStatistics'"));
		// the first pass starts at the saved date, so nothing goes twice
		assertEquals(1, statistics().size());
		assertEquals(4, StandIns.received("ZK-01").size());
	}

	@Test
	@Order(5)
	void logoutNeedsAnErpUser() throws Exception {
		// A wrong ERP password leaves the cron running.
		assertEquals("500 \"Wrong user name or password\"", post("action", "logout", "username", "admin", "password", "wrong"));
		assertEquals(CronStatus.Started, TaskExecutorHolder.getCurrentCronStatus());
		assertEquals("200 \"done\"", post("action", "logout", "username", "admin", "password", "admin123"));
		// Logout leaves the settings file in place but empties it to zero bytes.
		assertEquals(0, Files.size(Path.of(TaskExecutorHolder.FILE_NAME)));
		assertTrue(post().contains("name=\"config_file_code\""));
	}
}

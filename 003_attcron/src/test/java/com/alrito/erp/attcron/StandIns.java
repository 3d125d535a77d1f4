package com.alrito.erp.attcron;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.common.utils.CryptoUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import stubs.erpserver.ErpServerStandIn;
import stubs.zkdevice.ZkDevice;

/**
 * The ERP and ZK stand-ins on free ports for a test (the ERP's ZK config points at this ZK), the
 * login values and what the ERP received.
 */
public class StandIns {

	public static ZkDevice zk;
	public static int erpPort;

	/** 30 February: a cron that never fires, so each pass in a test is one that the test starts. */
	public static final String NO_SCHEDULED_PASS = "0 0 0 30 2 *";

	/** cron replaces the configs' cron expression. */
	public static void start(String cron) throws Exception {
		zk = new ZkDevice(ZkDevice.class.getResourceAsStream("/zk-device.json")).start(0);
		String data = new String(ErpServerStandIn.class.getResourceAsStream("/erp-server-data.json").readAllBytes(), UTF_8)
				.replace("http://127.0.0.1:8095/", "http://127.0.0.1:" + zk.port() + "/");
		data = data.replace("0 */5 * * * *", cron);
		Files.writeString(Path.of("erp-data.json"), data);
		erpPort = ErpServerStandIn.start(0, "erp-data.json");
	}

	public static Properties properties(String configCode) {
		Properties properties = new Properties();
		properties.setProperty("nama_url", "http://127.0.0.1:" + erpPort);
		properties.setProperty("client_id", "attcron-client");
		properties.setProperty("client_secret", CryptoUtils.encryptAndAddPrefix("attcron-secret"));
		properties.setProperty("config_file_code", configCode);
		return properties;
	}

	/** The lines the ERP received for the config. */
	public static List<NamaAttendanceLogLine> received(String configCode) {
		Map<String, List<NamaAttendanceLogLine>> punches = ErpServerStandIn.received().punches;
		synchronized (punches) {
			return new ArrayList<>(punches.getOrDefault(configCode, List.of()));
		}
	}

	public static List<String> receivedCodes(String configCode) {
		return received(configCode).stream().map(NamaAttendanceLogLine::getEmployeeCode).toList();
	}

	/** A punch made now on the ZK device. */
	public static void punch(String employeeCode) throws Exception {
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + zk.port() + "/punches/"))
				.POST(HttpRequest.BodyPublishers.ofString("{\"emp_code\":\"" + employeeCode + "\"}")).build(), BodyHandlers.ofString());
	}
}

// Stand-in for the ERP server: serves on 127.0.0.1 the SOAP services the weight scale and the guiserver
// library call, the stickers the print stand-in fetches and attcron's HTTP JSON endpoints.
package stubs.erpserver;

import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.common.attcron.NamaAttendanceLogReq;
import com.alrito.common.utils.ServerStringUtils;
import com.alrito.contracts.common.services.CoreUtilitiesWS;
import com.alrito.contracts.common.services.CoreWS;
import com.alrito.contracts.common.services.ModuleWS;
import com.alrito.contracts.common.services.UnifiedEntityWS;
import com.alrito.modules.supplychain.contracts.DTOParseWeightBarcodeResponse;
import com.alrito.modules.supplychain.contracts.SupplyChainUtilityWS;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * One Jetty on 127.0.0.1 with the context /erp: the SOAP services under basic-services/ and basic/,
 * attcron/fetchConfigFileData, attcron/saveAttCronTransactions, mobileservlet?operation=mobileLogin,
 * sticker?id=..&user=..&pass=.. and received (what it was sent, as JSON). Answers come from the
 * data file (erp-server-data.json on the class path unless another file is named) and from what it
 * is sent.
 */
public class ErpServerStandIn {

	static final ObjectMapper JSON = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** What it was sent: preparation-document saves, printed marks, punches by config file code. */
	public static class Received {
		public final List<Map<String, Object>> saves = Collections.synchronizedList(new ArrayList<>());
		public final List<Map<String, Object>> printed = Collections.synchronizedList(new ArrayList<>());
		public final Map<String, List<NamaAttendanceLogLine>> punches = Collections.synchronizedMap(new LinkedHashMap<>());
	}

	static final Received RECEIVED = new Received();

	private static ErpData data;
	private static Server server;
	private static int port;

	/**
	 * Arguments: [data file] [port]; the port defaults to the data file's.
	 */
	public static void main(String[] args) throws Exception {
		start(args.length > 1 ? Integer.valueOf(args[1]) : null, args.length > 0 ? args[0] : null);
		System.out.println("ERP server stand-in at " + baseUrl() + " (what it received: " + baseUrl() + "received)");
		server.join();
	}

	/**
	 * Starts on the port (null: the data file's, 0: a free one) with the data file (null: the one
	 * on the class path) and returns the port it listens on.
	 */
	public static synchronized int start(Integer port, String dataFile) throws Exception {
		try (InputStream in = dataFile == null ? ErpServerStandIn.class.getResourceAsStream("/erp-server-data.json")
				: new java.io.FileInputStream(new File(dataFile))) {
			data = JSON.readValue(in, ErpData.class);
		}
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port == null ? data.port : port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/erp");
		ServletHolder soap = new ServletHolder(new CXFNonSpringServlet() {
			@Override
			protected void loadBus(ServletConfig config) {
				super.loadBus(config);
				publish(getBus(), "/basic-services/corews", CoreWS.class, new SoapServices.Core());
				publish(getBus(), "/basic-services/unifiedentityws", UnifiedEntityWS.class, new SoapServices.UnifiedEntity());
				publish(getBus(), "/basic-services/coreutilitiesws", CoreUtilitiesWS.class, new SoapServices.CoreUtilities());
				publish(getBus(), "/basic/coreutilitiesws", CoreUtilitiesWS.class, new SoapServices.CoreUtilities());
				publish(getBus(), "/basic/modulews", ModuleWS.class, new SoapServices.Module());
				publish(getBus(), "/basic/supplychainutilityws", SupplyChainUtilityWS.class, new SoapServices.SupplyChainUtility());
			}
		});
		soap.setInitOrder(1);
		context.addServlet(soap, "/*");
		context.addServlet(new ServletHolder(new JsonServlet()), "/attcron/*");
		context.addServlet(new ServletHolder(new JsonServlet()), "/mobileservlet");
		context.addServlet(new ServletHolder(new JsonServlet()), "/received");
		context.addServlet(new ServletHolder(new StickerServlet()), "/sticker");
		server.setHandler(context);
		server.start();
		ErpServerStandIn.port = connector.getLocalPort();
		return ErpServerStandIn.port;
	}

	public static synchronized void stop() throws Exception {
		if (server != null)
			server.stop();
		server = null;
	}

	/** What it was sent so far. */
	public static Received received() {
		return RECEIVED;
	}

	/** The address the clients' namaServerURL (and the weight scale's guiserver) should hold. */
	public static String baseUrl() {
		return "http://127.0.0.1:" + port + "/erp/";
	}

	static ErpData data() {
		return data;
	}

	private static void publish(Bus bus, String address, Class<?> serviceClass, Object implementation) {
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setBus(bus);
		factory.setServiceClass(serviceClass);
		factory.setServiceBean(implementation);
		factory.setAddress(address);
		factory.create();
	}

	/**
	 * The user with the login id whose password hashes to passwordHash, or null.
	 */
	static ErpData.User user(String loginId, String passwordHash) {
		for (ErpData.User user : data.users) {
			if (Objects.equals(user.loginId, loginId) && passwordHash != null
					&& passwordHash.equals(ServerStringUtils.hash(user.password)))
				return user;
		}
		return null;
	}

	/** The barcode whose preparation-document line has this code, or null. */
	static DTOParseWeightBarcodeResponse line(String lineCode) {
		for (DTOParseWeightBarcodeResponse barcode : data.barcodes.values()) {
			if (Objects.equals(barcode.getLineCode(), lineCode))
				return barcode;
		}
		return null;
	}

	/** The save of this line or of this temp print id, or null. */
	static Map<String, Object> save(String lineCodeOrTempPrintId) {
		synchronized (RECEIVED.saves) {
			for (Map<String, Object> save : RECEIVED.saves) {
				if (lineCodeOrTempPrintId.equals(save.get("lineCode")) || lineCodeOrTempPrintId.equals(save.get("tempPrintId")))
					return save;
			}
		}
		return null;
	}

	/**
	 * Answers a refused request the way the ERP does: the status, the URL-encoded message in the
	 * nama-error-message header and a failed JSON body.
	 */
	static void refuse(HttpServletResponse resp, int status, String message) throws IOException {
		resp.setStatus(status);
		resp.setHeader("nama-error-message", URLEncoder.encode(message, StandardCharsets.UTF_8));
		reply(resp, Map.of("failed", true, "failure", message));
	}

	static void reply(HttpServletResponse resp, Object body) throws IOException {
		resp.setContentType("application/json;charset=utf-8");
		JSON.writeValue(resp.getOutputStream(), body);
	}

	/**
	 * attcron's endpoints, the mobile login and the page of what was received.
	 */
	static class JsonServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String path = req.getServletPath() + Objects.toString(req.getPathInfo(), "");
			if (path.equals("/received")) {
				reply(resp, RECEIVED);
			} else if (path.equals("/mobileservlet")) {
				ErpData.User user = user(req.getParameter("user"), ServerStringUtils.hash(req.getParameter("pass")));
				if (!"mobileLogin".equals(req.getParameter("operation")))
					refuse(resp, HttpServletResponse.SC_NOT_FOUND, "Unknown operation " + req.getParameter("operation"));
				else if (user == null)
					refuse(resp, HttpServletResponse.SC_UNAUTHORIZED, "Wrong user name or password");
				else
					reply(resp, Map.of("failed", false, "user", Map.of("id", user.id, "loginId", user.loginId, "name1", user.name1)));
			} else if (data.attendanceClients.stream().noneMatch(c -> Objects.equals(c.clientId, req.getParameter("clientId"))
					&& Objects.equals(c.clientSecret, req.getParameter("clientSecret")))) {
				refuse(resp, HttpServletResponse.SC_UNAUTHORIZED, "Wrong client id or client secret");
			} else if (path.equals("/attcron/fetchConfigFileData")) {
				reply(resp, data.attendanceConfigs.getOrDefault(Objects.toString(req.getParameter("namaConfigFileCode"), ""), Map.of()));
			} else if (path.equals("/attcron/saveAttCronTransactions")) {
				NamaAttendanceLogReq log = JSON.readValue(req.getInputStream(), NamaAttendanceLogReq.class);
				String code = log.getAttendanceMachineConfigFileCode();
				if (!data.attendanceConfigs.containsKey(code)) {
					reply(resp, Map.of("failed", true, "failure", "Unknown attendance machine config file code " + code));
					return;
				}
				synchronized (RECEIVED.punches) {
					List<NamaAttendanceLogLine> punches = RECEIVED.punches.computeIfAbsent(code, c -> new ArrayList<>());
					for (NamaAttendanceLogLine line : log.getLines()) {
						if (!log.isDoNotAddRepeatedEntries() || !punches.contains(line))
							punches.add(line);
					}
				}
				reply(resp, Map.of("failed", false));
			} else {
				refuse(resp, HttpServletResponse.SC_NOT_FOUND, "Unknown address " + path);
			}
		}
	}

	/**
	 * The sticker of a temp print id as plain text: its line, request, item and weights.
	 */
	static class StickerServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (user(req.getParameter("user"), ServerStringUtils.hash(req.getParameter("pass"))) == null) {
				refuse(resp, HttpServletResponse.SC_UNAUTHORIZED, "Wrong user name or password");
				return;
			}
			Map<String, Object> save = save(Objects.toString(req.getParameter("id"), ""));
			if (save == null) {
				refuse(resp, HttpServletResponse.SC_NOT_FOUND, "No sticker " + req.getParameter("id"));
				return;
			}
			DTOParseWeightBarcodeResponse line = line((String) save.get("lineCode"));
			resp.setContentType("text/plain;charset=utf-8");
			resp.getWriter().printf("Sticker %s%nLine: %s%nRequest: %s %s%nItem: %s%nNet weight: %s %s%nPackage weight: %s%n",
					save.get("tempPrintId"), line.getLineCode(), line.getRequestEntityType(), line.getStockIssueReqCode(),
					line.getItemCode(), save.get("weightedQty"), line.getUom().getCode(), save.get("packageWeight"));
		}
	}
}

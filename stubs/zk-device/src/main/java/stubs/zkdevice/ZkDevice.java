// Stand-in for a ZK attendance device's web API (BioTime-like): JWT login and paged punches.
package stubs.zkdevice;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves on 127.0.0.1:
 * POST /jwt-api-token-auth/ {"username","password"} gives {"token"} (a JWT with an expiry);
 * GET /iclock/api/transactions/ (header "Authorization: JWT token"; page, page_size, start_time,
 * end_time on punch_time) gives {"count","next","previous","msg","code","data"};
 * POST /punches/ with a punch JSON adds it (id, punch_time and upload_time default to the next id
 * and now). The user, password, token minutes and first punches come from the data file.
 */
public class ZkDevice {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final ObjectMapper MAPPER = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);

	final Map<String, Object> data;
	final List<Map<String, Object>> punches = new ArrayList<>();
	final Algorithm algorithm = Algorithm.HMAC256(UUID.randomUUID().toString());
	HttpServer server;

	@SuppressWarnings("unchecked")
	public ZkDevice(InputStream dataFile) throws IOException {
		data = MAPPER.readValue(dataFile, Map.class);
		punches.addAll((List<Map<String, Object>>) data.get("punches"));
	}

	/** Arguments: [port, default 8095] [data file, default the zk-device.json resource]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
		InputStream in = args.length > 1 ? new FileInputStream(args[1])
				: ZkDevice.class.getResourceAsStream("/zk-device.json");
		new ZkDevice(in).start(port);
		System.out.println("ZK device stand-in on http://127.0.0.1:" + port + "/");
	}

	public ZkDevice start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/jwt-api-token-auth/", this::token);
		server.createContext("/iclock/api/transactions/", this::transactions);
		server.createContext("/punches/", this::addPunch);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	void token(HttpExchange ex) throws IOException {
		Map<?, ?> body = MAPPER.readValue(ex.getRequestBody(), Map.class);
		if (!data.get("username").equals(body.get("username")) || !data.get("password").equals(body.get("password"))) {
			reply(ex, 400, Map.of("non_field_errors", List.of("Unable to log in with provided credentials.")));
			return;
		}
		long minutes = ((Number) data.get("tokenMinutes")).longValue();
		String token = JWT.create().withSubject(body.get("username").toString())
				.withExpiresAt(new Date(System.currentTimeMillis() + minutes * 60000)).sign(algorithm);
		reply(ex, 200, Map.of("token", token));
	}

	void transactions(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		try {
			if (auth == null || !auth.startsWith("JWT "))
				throw new JWTVerificationException("no JWT");
			JWT.require(algorithm).build().verify(auth.substring(4));
		} catch (JWTVerificationException e) {
			reply(ex, 401, Map.of("detail", "Invalid token: " + e.getMessage()));
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		// Only start_time and end_time narrow the punches in this stub; any other filter in the
		// query, such as emp_code, which the device's own transactions API also filters by, is
		// ignored, so every matching punch is returned whoever made it.
		String start = q.get("start_time"), end = q.get("end_time");
		List<Map<String, Object>> found = new ArrayList<>();
		synchronized (punches) {
			for (Map<String, Object> p : punches) {
				String time = (String) p.get("punch_time");
				if ((start == null || time.compareTo(start) >= 0) && (end == null || time.compareTo(end) <= 0))
					found.add(p);
			}
		}
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		int size = Integer.parseInt(q.getOrDefault("page_size", "10"));
		int from = Math.min((page - 1) * size, found.size()), to = Math.min(from + size, found.size());
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath() + "?page_size=" + size
				+ (start == null ? "" : "&start_time=" + URLEncoder.encode(start, StandardCharsets.UTF_8))
				+ (end == null ? "" : "&end_time=" + URLEncoder.encode(end, StandardCharsets.UTF_8)) + "&page=";
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("count", found.size());
		answer.put("next", to < found.size() ? base + (page + 1) : null);
		answer.put("previous", page > 1 ? base + (page - 1) : null);
		answer.put("msg", "");
		answer.put("code", 0);
		answer.put("data", found.subList(from, to));
		reply(ex, 200, answer);
	}

	@SuppressWarnings("unchecked")
	void addPunch(HttpExchange ex) throws IOException {
		Map<String, Object> punch = MAPPER.readValue(ex.getRequestBody(), LinkedHashMap.class);
		String now = LocalDateTime.now().format(TIME);
		synchronized (punches) {
			punch.putIfAbsent("id", punches.size() + 1);
			punch.putIfAbsent("punch_time", now);
			punch.putIfAbsent("upload_time", now);
			punches.add(punch);
		}
		reply(ex, 200, punch);
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static void reply(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = MAPPER.writeValueAsBytes(body);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}

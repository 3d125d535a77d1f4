// Stand-in for the maker's nama.common library (not served): DefaultHttpClient.
package com.alrito.httpcommon;

import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * JSON over HTTP with httpclient5 and Jackson. Bodies are sent as JSON, params go into the query
 * string, and replies are parsed as JSON (unknown properties ignored). Statuses outside 200-299
 * fail, except 400 and 500, whose bodies are API errors and are parsed.
 */
public class DefaultHttpClient implements Closeable {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final CloseableHttpClient client;

	/** The status of the last reply parsed on this thread (see addStatusToCastedObject). */
	private final ThreadLocal<Integer> lastStatus = new ThreadLocal<>();

	public DefaultHttpClient() {
		client = HttpClients.createDefault();
	}

	protected CloseableHttpClient httpClient() {
		return client;
	}

	@Override
	public void close() throws IOException {
		client.close();
	}

	/**
	 * Whether the reply is an API error whose body should be parsed; none by default.
	 */
	public boolean ifAPIError(CloseableHttpResponse response) {
		return false;
	}

	/**
	 * Executes the request, checks the status and parses the body into objectClass. With
	 * entityForError true, only API errors (ifAPIError) are parsed and anything else gives null.
	 * The response is always closed; I/O failures become RuntimeExceptions.
	 */
	@SuppressWarnings("deprecation")
	public <T> T getEntityAndReleaseConnectionIfError(HttpUriRequestBase httpRequest, Class<T> objectClass,
			boolean entityForError) {
		try (CloseableHttpResponse response = httpClient().execute(httpRequest)) {
			HttpEntity entity = response.getEntity();
			if (entity == null)
				throw new RuntimeException("Error retrieving results from http request");
			checkValidResponse(response);
			if (entityForError && !ifAPIError(response))
				return null;
			T result = parseResponseContent(entity.getContent(), objectClass);
			addStatusToCastedObject(response, result);
			return result;
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Throws when the status is outside 200-299, except for 400 and 500.
	 */
	protected void checkValidResponse(CloseableHttpResponse response) throws IOException {
		int code = response.getCode();
		if ((code < 200 || code > 299) && code != 400 && code != 500)
			throw new IOException("Error in HTTP Request, status code: " + code + " " + response.getReasonPhrase());
	}

	/**
	 * The JSON body as type. An empty body gives an empty map when type accepts a map, else
	 * fails.
	 */
	protected <T> T parseResponseContent(InputStream content, Class<T> type) throws IOException {
		byte[] body = content == null ? new byte[0] : content.readAllBytes();
		T result = null;
		if (!new String(body, StandardCharsets.UTF_8).trim().isEmpty())
			result = MAPPER.readValue(body, type);
		if (result != null)
			return result;
		if (type.isAssignableFrom(LinkedHashMap.class))
			return type.cast(new LinkedHashMap<String, Object>());
		throw new IOException("Empty response body, expected " + type.getName());
	}

	/**
	 * Records the HTTP status of the reply parsed on this thread, which the 3-argument get checks;
	 * none of the reply types has a place of its own for it.
	 */
	protected <T> void addStatusToCastedObject(CloseableHttpResponse response, T object) {
		lastStatus.set(response.getCode());
	}

	/**
	 * POSTs body as JSON and returns the JSON reply as a map.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> post(String url, Map<?, ?> headers, Map<?, ?> params, Object body) {
		return post(url, headers, params, body, Map.class);
	}

	/**
	 * POSTs body as JSON and parses the reply into responseType.
	 */
	public <T> T post(String url, Map<?, ?> headers, Map<?, ?> params, Object body, Class<T> responseType) {
		HttpPost request = new HttpPost(withQuery(url, params));
		addHeaders(request, headers);
		if (body != null) {
			try {
				request.setEntity(new StringEntity(MAPPER.writeValueAsString(body), ContentType.APPLICATION_JSON));
			} catch (JsonProcessingException e) {
				throw new RuntimeException("Could not write the request body as JSON", e);
			}
		}
		return execute(request, responseType);
	}

	/**
	 * GETs the URL and parses the reply into responseType.
	 */
	public <T> T get(String url, Map<?, ?> headers, Map<?, ?> params, Class<T> responseType) {
		HttpGet request = new HttpGet(withQuery(url, params));
		addHeaders(request, headers);
		return execute(request, responseType);
	}

	/**
	 * GETs the URL and returns the JSON reply as a map. Throws when the reply's status is not
	 * 200-299 (including 400 and 500) or the reply says "failed": true.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> get(String url, Map<?, ?> headers, Map<?, ?> params) {
		lastStatus.remove();
		Map<String, Object> reply = get(url, headers, params, Map.class);
		Integer status = lastStatus.get();
		lastStatus.remove();
		if (status != null && (status < 200 || status > 299))
			throw new RuntimeException("Error in HTTP Request, status code: " + status + describeFailure(reply));
		if (reply != null && Boolean.TRUE.equals(reply.get("failed")))
			throw new RuntimeException("Request failed" + describeFailure(reply));
		return reply;
	}

	private static String describeFailure(Map<String, Object> reply) {
		if (reply == null)
			return "";
		for (String key : new String[] { "failure", "message", "error" }) {
			if (reply.get(key) != null)
				return " " + reply.get(key);
		}
		return "";
	}

	private <T> T execute(HttpUriRequestBase request, Class<T> responseType) {
		try {
			return getEntityAndReleaseConnectionIfError(request, responseType, false);
		} catch (NaMaServiceExcepption e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static void addHeaders(HttpUriRequestBase request, Map<?, ?> headers) {
		if (headers == null)
			return;
		for (Map.Entry<?, ?> header : headers.entrySet()) {
			if (header.getKey() != null && header.getValue() != null)
				request.addHeader(header.getKey().toString(), header.getValue().toString());
		}
	}

	/**
	 * The URL with the non-null params appended as an encoded query string.
	 */
	private static String withQuery(String url, Map<?, ?> params) {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<?, ?> param : params.entrySet()) {
				if (param.getKey() == null || param.getValue() == null)
					continue;
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(param.getKey().toString(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(param.getValue().toString(), StandardCharsets.UTF_8));
			}
		}
		if (query.length() == 0)
			return url;
		if (url.endsWith("?") || url.endsWith("&"))
			return url + query;
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}

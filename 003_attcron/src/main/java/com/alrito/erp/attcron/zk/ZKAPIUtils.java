/*
 * Pulls attendance punches from a ZK-style HTTP API page by page and hands each page's new records
 * to a callback as NamaAttendanceLogLine lists. A JWT is fetched from the machine and reused on
 * the instance until it expires. Static fields shared by every instance hold the watermark for the
 * next start time, the previous page of records used to drop repeats, and per-run statistics;
 * resetStaticFields clears all three. Without a toDate, fetchTransaction continues from the
 * watermark and advances it; with one, it fetches that period and leaves the watermark and last
 * page as they were.
 */
package com.alrito.erp.attcron.zk;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.common.utilities.CollectionsUtility;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.erp.attcron.common.AttCronPropertiesNames;
import com.alrito.erp.attcron.common.IAttendanceMachineUtils;
import com.alrito.erp.attcron.common.SentRecordStats;
import com.alrito.erp.attcron.response.AttendanceMachineConfigResponse;
import com.alrito.erp.attcron.zk.request.ZKTokenRequest;
import com.alrito.erp.attcron.zk.request.ZKTransactionRequest;
import com.alrito.erp.attcron.zk.response.ZKTokenResponse;
import com.alrito.erp.attcron.zk.response.ZKTransactionDataResponse;
import com.alrito.erp.attcron.zk.response.ZKTransactionResponse;
import com.alrito.httpcommon.DefaultHttpClient;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZKAPIUtils implements IAttendanceMachineUtils {

	/**
	 * Endpoints are appended to machineURL, which the constructor makes end with "/".
	 */
	public static final String GET_JWT_TOKEN_END_POINT = "jwt-api-token-auth/";
	public static final String GET_GENERAL_TOKEN_END_POINT = "api-token-auth/";
	public static final String GET_TRANSACTION_END_POINT = "iclock/api/transactions/";
	public static final DefaultHttpClient client = new DefaultHttpClient();
	public static final ObjectMapper mapper = new ObjectMapper();
	private static final Logger log = LoggerFactory.getLogger(ZKAPIUtils.class);
	/**
	 * Static, so entries from every instance collect in one list; fetchStatistics trims it.
	 */
	private static List<SentRecordStats> statistics = new ArrayList<>();
	public String token;
	private final String machineURL;
	private final String username;
	private final String password;
	private final String fetchingTransactionStartDate;
	
	/**
	 * Null until a usual pass finishes, which makes fetchTransaction derive its start from
	 * properties or config.
	 */
	private static LocalDateTime staticLastFetchingTransactionDate;
	private static List<ZKTransactionDataResponse> lastPageTransactions;
	private static final DateTimeFormatter ZK_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	
	@Override
	public LocalDateTime getLastFetchingTransactionDate() {
		return staticLastFetchingTransactionDate;
	}

	@Override
	public List<SentRecordStats> fetchStatistics() {
		// Past 50 entries only the newest 30 are kept; with 51 entries, indexes 21 to 50 survive.
		// fetchTransaction adds through this method, so the trim runs before each add.
		if (statistics.size() > 50) {
			statistics = new ArrayList<>(statistics.subList(statistics.size() - 30, statistics.size()));
		}
		return statistics;
	}

	public static void resetStaticFields() {
		statistics.clear();
		staticLastFetchingTransactionDate = null;
		lastPageTransactions = null;
	}
	
	public ZKAPIUtils(AttendanceMachineConfigResponse response) {
		var machineUrlStr = response.getMachineUrl();
		// Without the trailing slash, "host" + "iclock/..." would join into one wrong path
		// segment.
		if(!machineUrlStr.endsWith("/"))
			machineUrlStr += "/";
		this.machineURL = machineUrlStr;
		this.username = response.getUsername();
		this.password = response.getPassword();
		this.fetchingTransactionStartDate = response.getFetchingTransactionStartDate();
	}

	private String fetchJWTToken() {
		// The cached token is reused while its expiry claim is still in the future; otherwise the
		// credentials are posted again for a new one.
		if (ObjectChecker.isNotEmptyOrNull(token)) {
			DecodedJWT jwt = JWT.decode(token);
			if (jwt.getExpiresAt().after(new Date()))
				return token;
		}
		ZKTokenRequest jwtTokenRequest = new ZKTokenRequest(username, password);
		Map<String, Object> jwtResponseMap = client.post(machineURL + GET_JWT_TOKEN_END_POINT, new HashMap<>(),
				new HashMap<>(), mapper.convertValue(jwtTokenRequest, Map.class));
		ZKTokenResponse jwtTokenResponse = mapper.convertValue(jwtResponseMap, ZKTokenResponse.class);
		return jwtTokenResponse.getToken();
	}

	@Override
	public void fetchTransaction(LocalDateTime fromDate, LocalDateTime toDate, Properties properties, Consumer<List<NamaAttendanceLogLine>> callback) {
		LocalDateTime lastFetchingTransactionDate = staticLastFetchingTransactionDate;
		// Stored on the instance so the next call can skip the token request.
		token = fetchJWTToken();
		String headerToken = "JWT " + token;
		ZKTransactionRequest request = new ZKTransactionRequest();
		request.setPage_size("100");
		// A start is chosen in this order: the saved LAST_FETCHING_DATE property, then the
		// configured start date, which carries milliseconds, then two months before now.
		if (lastFetchingTransactionDate == null) {
			LocalDateTime dateTime = LocalDateTime.now().minusMonths(2);
			String property = properties.getProperty(AttCronPropertiesNames.LAST_FETCHING_DATE);
			if (ObjectChecker.isNotEmptyOrNull(property)) {
				dateTime = LocalDateTime.parse(property, ZK_DATE_FORMATTER);
			} else if (ObjectChecker.isNotEmptyOrNull(fetchingTransactionStartDate)) {
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
				dateTime = LocalDateTime.parse(fetchingTransactionStartDate, formatter);
			}
			lastFetchingTransactionDate = dateTime;
		}
		String formattedDateTime = lastFetchingTransactionDate.format(ZK_DATE_FORMATTER);
		request.setStart_time(formattedDateTime);
		String nextLink = null;
		int dataCount = 0;
		int page = 1;
		// Saved here so a period fetch can restore it at the end.
		List<ZKTransactionDataResponse> usualLastPage = lastPageTransactions;
		// Period mode replaces the watermark start and adds an end bound.
		if(toDate != null) {
			request.setStart_time(ZK_DATE_FORMATTER.format(fromDate));
			request.setEnd_time(ZK_DATE_FORMATTER.format(toDate));
			lastPageTransactions = null; // a period is sent whole, so no earlier page is dropped from it
		}
		do {
			request.setPage(String.valueOf(page));
			ZKTransactionResponse response = client.get(machineURL + GET_TRANSACTION_END_POINT,
					CollectionsUtility.map("Authorization", headerToken), mapper.convertValue(request, Map.class),
					ZKTransactionResponse.class);
			// The loop continues only while the response gives a next link.
			nextLink = response.getNext();
			if (ObjectChecker.isNotEmptyOrNull(response.getData())) {
				// The watermark becomes a second past the latest punch time received, not the request
				// time, so a punch the device uploads later with an earlier time than the request is
				// still fetched. start_time is inclusive, so the next run starts past that punch.
				for (ZKTransactionDataResponse record : response.getData()) {
					// A punch at 10:15:30 yields a next start of 10:15:31, which becomes the
					// watermark if later than the current one.
					LocalDateTime nextStart = LocalDateTime.parse(record.getPunch_time(), ZK_DATE_FORMATTER).plusSeconds(1);
					if (nextStart.isAfter(lastFetchingTransactionDate))
						lastFetchingTransactionDate = nextStart;
				}
				// Copied before removeAll so the full page, repeats included, is kept for the next
				// comparison.
				List<ZKTransactionDataResponse> delivered = new ArrayList<>(response.getData());
				// skip records already delivered with the previous page
				if(ObjectChecker.isNotEmptyOrNull(lastPageTransactions)) {
					// Relies on the records' equals. Because the last page is static, overlap with
					// the previous run's final page is dropped too, except in a period (see above).
					response.getData().removeAll(lastPageTransactions);
				}
				if(ObjectChecker.isNotEmptyOrNull(response.getData())) {
					callback.accept(ZKTransactionDataResponse.toNamaDataEntryResponseList(response.getData()));
				}
				// Counts only the records left after repeats were removed.
				dataCount += response.getData().size();
				
				// Stores the whole page, so a page of records all delivered before is still compared
				// against.
				lastPageTransactions = delivered;
			}
			page++;
		} while (ObjectChecker.isNotEmptyOrNull(nextLink));
		// Records the local watermark and count; in period mode that watermark is reported but not
		// saved.
		fetchStatistics().add(new SentRecordStats(lastFetchingTransactionDate.format(ZKAPIUtils.ZK_DATE_FORMATTER), dataCount));

		// Only a usual pass advances the shared watermark.
		if(toDate == null) {
			staticLastFetchingTransactionDate = lastFetchingTransactionDate;
		} else {
			lastPageTransactions = usualLastPage; // the next usual pass compares with its own last page
		}
	}
}

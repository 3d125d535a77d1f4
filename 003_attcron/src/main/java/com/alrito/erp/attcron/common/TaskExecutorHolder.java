/*
 * Drives the attendance cron from the attcron.properties file: it validates the required keys,
 * asks the Nama ERP server for the machine config at /fetchConfigFileData, and picks an SQL
 * Server, Access or ZK reader by connection type. A fetch pass asks that reader for logs, posts
 * each batch to /saveAttCronTransactions with up to 10 tries, and then writes the newest fetch
 * date back into the file. startCron runs one pass at once and schedules more by the server's cron
 * expression; startCronNow runs a single manual pass, optionally over a date range. The scheduler,
 * running task, chosen reader and status are static and shared by all callers; cancelTasks stops
 * the task and resets them.
 */
package com.alrito.erp.attcron.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.alrito.common.ResultDTO;
import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.alrito.common.attcron.NamaAttendanceLogReq;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utils.CryptoUtils;
import com.alrito.common.utils.ServerStringUtils;
import com.alrito.erp.attcron.access.AccessUtils;
import com.alrito.erp.attcron.response.AttendanceMachineConfigResponse;
import com.alrito.erp.attcron.sqlserver.SQLServerUtils;
import com.alrito.erp.attcron.zk.ZKAPIUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;

import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;

public class TaskExecutorHolder {

	public enum CronStatus {
		Started, AlreadyStarted, NotConfigured
	}

	public static final String FILE_NAME = "attcron.properties";

	/**
	 * Created lazily by getTaskScheduler and kept for the life of the process.
	 */
	private static ThreadPoolTaskScheduler taskScheduler;

	/**
	 * Stays NotConfigured until startCron reaches its last line, and returns to it on any
	 * configuration failure or cancel.
	 */
	private static CronStatus cronStatus = CronStatus.NotConfigured;

	private static String cronStatusReason = "";

	/**
	 * Only one scheduled task is tracked; scheduling a new one cancels this one first.
	 */
	private static ScheduledFuture<?> runningTask;

	/**
	 * Null until a config response has been fetched; doCronWork and startCronNow call through it,
	 * so a reader must be created before either runs.
	 */
	private static IAttendanceMachineUtils utils;

	public static CronStatus getCurrentCronStatus() {
		return cronStatus;
	}

	public static String getCronStatusReason() {
		// The one-argument updateCronStatus stores null, which this getter turns into an empty
		// string.
		return ObjectChecker.toStringOrEmpty(cronStatusReason);
	}

	public static IAttendanceMachineUtils getUtils() {
		return utils;
	}

	/**
	 * A missing file or missing keys only set a status and return, so startup carries on; only an
	 * IO error while reading throws.
	 */
	public static void startCronIfNeeded() {
		File file = new File(TaskExecutorHolder.FILE_NAME);
		if (!file.exists()) {
			updateCronStatus(CronStatus.NotConfigured, "Configuration File Does not Exist");
			return;
		}
		try (FileInputStream inputStream = new FileInputStream(file)) {
			Properties properties = new Properties();
			properties.load(inputStream);
			// LAST_FETCHING_DATE is not required here, so a first run has no stored date.
			if (ObjectChecker.isAnyEmptyOrNull(properties.getProperty(AttCronPropertiesNames.NAMA_URL),
					properties.getProperty(AttCronPropertiesNames.CLIENT_ID),
					properties.getProperty(AttCronPropertiesNames.CLIENT_SECRET),
					properties.getProperty(AttCronPropertiesNames.NAMA_ATTENDANCE_MACHINE_CONFIG_FILE_CODE))) {
				updateCronStatus(CronStatus.NotConfigured, "Wrong Configuration File Data");
				return;
			}
			startCron(properties);
		} catch (IOException e) {
			updateCronStatus(CronStatus.NotConfigured, "IO Exception While Reading Configuration File");
			NaMaLogger.error(e);
			throw new NaMaServiceExcepption(e);
		}
	}

	/**
	 * Unlike startCronIfNeeded, every problem here throws to the caller. It replaces the shared
	 * reader but neither schedules a task nor changes the cron status.
	 */
	public static void startCronNow(HttpServletRequest req) throws Exception {
		File file = new File(TaskExecutorHolder.FILE_NAME);
		if (!file.exists()) {
			throw new NaMaServiceExcepption("File [" + TaskExecutorHolder.FILE_NAME + "] is not found.");
		}
		Properties properties = new Properties();
		try (FileInputStream inputStream = new FileInputStream(file)) {
			properties.load(inputStream);
			if (ObjectChecker.isAnyEmptyOrNull(properties.getProperty(AttCronPropertiesNames.NAMA_URL),
					properties.getProperty(AttCronPropertiesNames.CLIENT_ID),
					properties.getProperty(AttCronPropertiesNames.CLIENT_SECRET),
					properties.getProperty(AttCronPropertiesNames.NAMA_ATTENDANCE_MACHINE_CONFIG_FILE_CODE))) {
				throw new NaMaServiceExcepption(
						"Error While Reading Configuration File, There are one or more property not found.");
			}
			AttendanceMachineConfigResponse attConfigResponse = fetchConfigFileData(properties);
			// startCron reports these same two cases as status changes, but a manual run fails
			// loudly instead.
			if (attConfigResponse == null || attConfigResponse.isAnyDataEmpty()) {
				throw new Exception("Error While converting Configuration File,There are missing data.");
			}
			createUtilBasedOnConnectionTypeOrThrow(attConfigResponse);
		}
		// Both bounds must be present in the pattern yyyy-MM-dd'T'HH:mm, or the request falls back
		// to a normal pass. A ranged run sends with repeated entries suppressed and does not
		// rewrite the stored fetch date.
		if (ObjectChecker.areAllNotEmptyOrNull(req.getParameter("fromDate"), req.getParameter("toDate"))) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
			LocalDateTime fromDate = LocalDateTime.parse(req.getParameter("fromDate"), formatter);
			LocalDateTime toDate = LocalDateTime.parse(req.getParameter("toDate"), formatter);
			utils.fetchTransaction(fromDate, toDate, properties,
					l -> sendZKTTransactionToNama(properties, l, true));
		} else {
			doCronWork(properties);
		}
	}

	private static void createUtilBasedOnConnectionTypeOrThrow(
			AttendanceMachineConfigResponse attConfigResponse) {
		// Any connection type other than SQLSERVER or ACCESS gets the ZK API reader.
		if (ObjectChecker.areEqual(attConfigResponse.getMachineConnectionType(), "SQLSERVER")) {
			utils = new SQLServerUtils(attConfigResponse);
		} else if (ObjectChecker.areEqual(attConfigResponse.getMachineConnectionType(), "ACCESS")) {
			utils = new AccessUtils(attConfigResponse);
		} else {
			utils = new ZKAPIUtils(attConfigResponse);
		}
	}

	/**
	 * Same request as the start of startCron, but it returns null for an empty reply so
	 * startCronNow can throw.
	 */
	private static AttendanceMachineConfigResponse fetchConfigFileData(Properties properties)
			throws Exception {
		try (AttCronHttpClient client = new AttCronHttpClient()) {
			String namaURL = fetchValidNamaUrl(properties);
			Map<String, String> params = createFetchConfigFileDataParams(properties);
			Map<String, Object> attConfigResponse = client.post(namaURL + "/fetchConfigFileData", new HashMap<>(), params,
					new HashMap<>());
			if (ObjectChecker.isEmptyOrNull(attConfigResponse)) {
				return null;
			}
			return new ObjectMapper().convertValue(attConfigResponse,
					AttendanceMachineConfigResponse.class);
		}
	}

	private static Map<String, String> createFetchConfigFileDataParams(Properties properties) {
		String clientId = properties.getProperty(AttCronPropertiesNames.CLIENT_ID);
		// The secret passes through CryptoUtils.decryptConsiderPrefix before it is sent, so the
		// file holds it in the form that method expects.
		String clientSecret = CryptoUtils
				.decryptConsiderPrefix(properties.getProperty(AttCronPropertiesNames.CLIENT_SECRET));
		String namaConfigFileCode = properties
				.getProperty(AttCronPropertiesNames.NAMA_ATTENDANCE_MACHINE_CONFIG_FILE_CODE);
		Map<String, String> params = new HashMap<>();
		params.put("clientId", clientId);
		params.put("clientSecret", clientSecret);
		params.put("namaConfigFileCode", namaConfigFileCode);
		return params;
	}

	private static void updateCronStatus(CronStatus status) {
		updateCronStatus(status, null);
	}

	private static void updateCronStatus(CronStatus status, String reason) {
		cronStatus = status;
		cronStatusReason = reason;
	}

	/**
	 * Overwrites the whole file. A write failure sets NotConfigured but does not throw, so callers
	 * must check the status.
	 */
	public static void createPropertiesFile(Properties properties) {
		try (FileOutputStream fileOutputStream = new FileOutputStream(FILE_NAME)) {
			properties.store(fileOutputStream, "Nama Time Attendance Cron");
		} catch (IOException e) {
			updateCronStatus(CronStatus.NotConfigured, "IO Exception While Creating Configuration File");
		}
	}

	public static void startCron(Properties properties) throws IOException {
		try (AttCronHttpClient client = new AttCronHttpClient()) {
			String namaURL = fetchValidNamaUrl(properties);
			Map<String, String> params = createFetchConfigFileDataParams(properties);
			Map<String, Object> attConfigResponse = client.post(namaURL + "/fetchConfigFileData", new HashMap<>(), params,
					new HashMap<>());
			// An unknown config code ends startup quietly with a NotConfigured reason naming the
			// code.
			if (ObjectChecker.isEmptyOrNull(attConfigResponse)) {
				String namaConfigFileCode = properties
						.getProperty(AttCronPropertiesNames.NAMA_ATTENDANCE_MACHINE_CONFIG_FILE_CODE);
				updateCronStatus(CronStatus.NotConfigured, "Could not Find Attendance Machine Config File Data With Code ("
						+ namaConfigFileCode + ")");
				return;
			}
			AttendanceMachineConfigResponse response = new ObjectMapper().convertValue(attConfigResponse,
					AttendanceMachineConfigResponse.class);
			if (response == null || response.isAnyDataEmpty()) {
				updateCronStatus(CronStatus.NotConfigured, "Invalid Attendance Machine Config File Data");
				return;
			}
			createUtilBasedOnConnectionTypeOrThrow(response);
			// In manual-only mode nothing is fetched or scheduled, yet the method still falls
			// through and marks the cron Started.
			if (!response.getOnlyWorkManually()) {// if it is false then do it
				// The first pass runs on the calling thread, so if it throws the scheduled task is
				// never added.
				doCronWork(properties);
				// The task captures this same Properties object, so each pass sees the fetch date
				// stored by the one before.
				addCronTask(() -> doCronWork(properties), response.getCronExpression());
			}
		} catch (IOException e) {
			updateCronStatus(CronStatus.NotConfigured, "IO Exception While Calling Nama ERP Server");
			NaMaLogger.error(e);
			throw e;
		} catch (RuntimeException e) {
			NaMaLogger.error(e);
			if (e.getCause() instanceof NaMaServiceExcepption) {
				throw (NaMaServiceExcepption) e.getCause();
			} else {
				String message = e.getMessage();
				if (message != null && message.contains("Error in HTTP Request")) {
					throw new NaMaServiceExcepption(ResultDTO.fail(message));
				} else {
					throw e;
				}
			}
		}
		// Reached only when no branch above returned or threw.
		updateCronStatus(CronStatus.Started);
	}

	private static void doCronWork(Properties properties) {
		// An exception from the callback stops the pass here, so the fetch date below is not saved
		// for a failed send.
		utils.fetchTransaction(null, null, properties, l -> sendZKTTransactionToNama(properties, l, false));
		updateLastFetchingDateProperty(properties, utils);
	}

	private static void updateLastFetchingDateProperty(Properties properties,
			IAttendanceMachineUtils utils) {
		LocalDateTime date = utils.getLastFetchingTransactionDate();
		// checked before opening the stream, which would truncate the configuration file
		if (ObjectChecker.isEmptyOrNull(date))
			return;
		// Rewrites the entire file from the in-memory Properties, so edits made to the file after
		// it was loaded are lost.
		try (FileOutputStream fos = new FileOutputStream(FILE_NAME)) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			String formattedDateTime = date.format(formatter);
			properties.setProperty(AttCronPropertiesNames.LAST_FETCHING_DATE, formattedDateTime);
			properties.store(fos, "Nama Time Attendance Cron");
		} catch (IOException e) {
			NaMaLogger.error(e);
			throw new NaMaServiceExcepption(e);
		}
	}

	/**
	 * Each callback batch becomes one request carrying the config file code and app version;
	 * preventRepeatedEntries is true for ranged manual runs and false for scheduled passes.
	 */
	public static void sendZKTTransactionToNama(Properties properties, List<NamaAttendanceLogLine> transactionLog,
			boolean preventRepeatedEntries) {
		try (AttCronHttpClient client = new AttCronHttpClient()) {
			String namaURL = fetchValidNamaUrl(properties);
			String namaConfigFileCode = properties.getProperty(AttCronPropertiesNames.NAMA_ATTENDANCE_MACHINE_CONFIG_FILE_CODE);
			String clientId = properties.getProperty(AttCronPropertiesNames.CLIENT_ID);
			String clientSecret = CryptoUtils
					.decryptConsiderPrefix(properties.getProperty(AttCronPropertiesNames.CLIENT_SECRET));
			Map<String, String> params = new HashMap<>();
			params.put("clientId", clientId);
			params.put("clientSecret", clientSecret);
			NamaAttendanceLogReq req = new NamaAttendanceLogReq(transactionLog);
			req.setDoNotAddRepeatedEntries(preventRepeatedEntries);
			req.setAttendanceMachineConfigFileCode(namaConfigFileCode);
			req.setAttCronAppVersion(ServerStringUtils.staticAppVersion());
			// Up to 10 posts with a 2.5 s sleep after each failed one, so at most 25 s of waiting;
			// after 10 failures it throws, so the pass saves no new fetch date.
			int trials = 0;
			boolean failed;
			do {
				Map<String, Object> postResponse = client.post(namaURL + "/saveAttCronTransactions", new HashMap<>(), params,
						req, Map.class);
				// Only a reply whose failed flag is true counts as a refusal and triggers another
				// try.
				failed = ObjectChecker.isTrue((Boolean) postResponse.get("failed"));
				trials++;
				if (failed) {
					Thread.sleep(2500);
					NaMaLogger.error(postResponse.get("failure"));
				}
			} while (failed && trials < 10);
			if (failed) {
				throw new NaMaServiceExcepption("Nama ERP refused the attendance transactions " + trials + " times");
			}
		} catch (Exception e) {
			NaMaLogger.error(e);
			throw new NaMaServiceExcepption(e);
		}
	}

	/**
	 * "X" becomes "X/erp/attcron", and "X/ERP" becomes "X/ERP/attcron". The cut at '#' happens
	 * before "erp/" is added, so "X/#" becomes "X/erp/attcron".
	 */
	private static String fetchValidNamaUrl(Properties properties) {
		// The URL is read without a null check; callers reach this only after the four required
		// keys were checked.
		String namaURL = properties.getProperty(AttCronPropertiesNames.NAMA_URL);
		if (namaURL.contains("#")) {
			namaURL = namaURL.substring(0, namaURL.indexOf("#"));
		}
		if (!namaURL.endsWith("/")) {
			namaURL = namaURL + "/";
		}
		// Only the suffix is compared, ignoring case, so "X/Erp" is kept as is and "X/myerp"
		// becomes "X/myerp/attcron".
		if (!namaURL.toLowerCase().endsWith("erp/")) {
			namaURL = namaURL + "erp/";
		}
		namaURL = namaURL + "attcron";
		return namaURL;
	}

	private static ThreadPoolTaskScheduler getTaskScheduler() {
		// cancelTasks never shuts this scheduler down, so later schedules reuse it.
		if (taskScheduler == null) {
			taskScheduler = new ThreadPoolTaskScheduler();
			taskScheduler.initialize();
		}
		return taskScheduler;
	}

	public static void addCronTask(Runnable task, String cronExpression) {
		if (runningTask != null) {
			// Passing true interrupts a pass that is still running instead of letting it finish.
			runningTask.cancel(true);
		}
		runningTask = getTaskScheduler().schedule(task, new CronTrigger(cronExpression));
	}

	/**
	 * Resets the shared state of all three readers but keeps the current reader and leaves the
	 * properties file untouched.
	 */
	public static void cancelTasks() {
		if (runningTask != null) {
			runningTask.cancel(true);
		}
		ZKAPIUtils.resetStaticFields();
		SQLServerUtils.resetStaticFields();
		AccessUtils.resetStaticFields();
		updateCronStatus(CronStatus.NotConfigured, "Cancelled");
	}

	public static void destroyPropertiesFile() {
		// Empties the file rather than deleting it, so a later startCronIfNeeded finds the file,
		// sees no keys and reports "Wrong Configuration File Data".
		try (FileOutputStream fileOutputStream = new FileOutputStream(FILE_NAME)) {
			fileOutputStream.write(new byte[0]);
		} catch (IOException e) {
			NaMaLogger.error(e);
			throw new NaMaServiceExcepption(e);
		}
	}

}

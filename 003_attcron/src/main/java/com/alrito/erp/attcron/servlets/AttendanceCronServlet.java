/*
 * Serves one HTTP endpoint, treating GET and POST alike, and dispatches on the "action" and
 * "login" request parameters. "fetchStatistics" returns statistics and the app version as JSON.
 * "sendNow" triggers an immediate run. "logout" checks credentials against the remote login
 * service at the URL held in the saved properties file, then stops the tasks and removes that
 * file. A login request is accepted only while the cron is NotConfigured; it saves the submitted
 * properties and starts the cron. Any other request gets an HTML page chosen by the cron status.
 * Errors are written as a JSON string with status 500.
 */
package com.alrito.erp.attcron.servlets;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.flatobjects.NaMaError;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utils.CryptoUtils;
import com.alrito.common.utils.ServerStringUtils;
import com.alrito.erp.attcron.common.AttCronHttpClient;
import com.alrito.erp.attcron.common.AttCronPropertiesNames;
import com.alrito.erp.attcron.common.SentRecordStats;
import com.alrito.erp.attcron.common.TaskExecutorHolder;
import com.alrito.erp.attcron.common.TaskExecutorHolder.CronStatus;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.hc.core5.http.ContentType;

public class AttendanceCronServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doWork(req, resp);
	}

	private void doWork(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		// The branches are checked in order, so any of the three actions wins over a login flag in
		// the same request.
		if (ObjectChecker.areEqual(req.getParameter("action"), "fetchStatistics")) {
			List<SentRecordStats> statistics = new ArrayList<>();
			Map<String, Object> response = new HashMap<>();
			// When no utils instance exists, an empty statistics list is returned instead of
			// failing.
			if (TaskExecutorHolder.getUtils() != null) {
				statistics = TaskExecutorHolder.getUtils().fetchStatistics();
			}
			response.put("statistics", statistics);
			response.put("appVersion", ServerStringUtils.staticAppVersion());
			resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
			resp.setContentType(ContentType.APPLICATION_JSON.getMimeType());
			mapper.writeValue(resp.getOutputStream(), response);
			return;
		} else if (ObjectChecker.areEqual(req.getParameter("action"), "sendNow")) {
			try {
				// Success writes nothing, so the client receives an empty body with the default
				// status.
				TaskExecutorHolder.startCronNow(req);
				return;
			} catch (Exception e) {
				NaMaLogger.error(e);
				if (e instanceof NaMaServiceExcepption ne) {
					if (ne.getFaultInfo() != null) {
						// Service faults are described one leaf result per line, each using its
						// Arabic text if present, otherwise English text, otherwise the resource
						// id.
						var errors = NaMaError.createErrorsForLeafResults(ne.getFaultInfo());
						appendResponseError(resp, NaMaError.describeErrors(errors, "\n", t -> ObjectChecker
								.getFirstNotEmptyObj(t.getArabicText(), t.getEnglishText(), t.getResourceId())));
						return;
					}
				}
				appendResponseError(resp, e.getMessage());
				return;
			}
		} else if (ObjectChecker.areEqual(req.getParameter("action"), "logout")) {
			handleLogoutRequest(req, resp);
			return;
		} else if (ObjectChecker.isTrue(req.getParameter("login"))
				&& ObjectChecker.areEqual(TaskExecutorHolder.getCurrentCronStatus(), CronStatus.NotConfigured)) {
			try {
				handleLoginRequest(req);
			} catch (IOException e) {
				throw new IOException(e.getMessage());
			} catch (Exception e) {
				NaMaLogger.error(e);
				if (e instanceof NaMaServiceExcepption ne) {
					if (ne.getFaultInfo() != null) {
						var errors = NaMaError.createErrorsForLeafResults(ne.getFaultInfo());
						appendResponseError(resp, NaMaError.describeErrors(errors, "\n", t -> ObjectChecker
								.getFirstNotEmptyObj(t.getArabicText(), t.getEnglishText(), t.getResourceId())));
						return;
					}
				}
				appendResponseError(resp, e.getMessage());
				return;
			}
			// The status is read again after startCron. NotConfigured returns the recorded reason
			// as an error, Started returns "done", and any other status leaves the body empty.
			CronStatus status = TaskExecutorHolder.getCurrentCronStatus();
			if (ObjectChecker.areEqual(status, CronStatus.NotConfigured)) {
				appendResponseError(resp, TaskExecutorHolder.getCronStatusReason());
			} else if (ObjectChecker.areEqual(status, CronStatus.Started)) {
				mapper.writeValue(resp.getOutputStream(), "done");
			}
			return;
		} else if (ObjectChecker.isAnyEqualToFirst(TaskExecutorHolder.getCurrentCronStatus(),
				CronStatus.AlreadyStarted, CronStatus.Started)) {
			// Reached only when no action or accepted login matched. Started or AlreadyStarted
			// shows the statistics page, and every other status falls through to the login page.
			replaceDocumentBodyWithHTML("AttCronStatistics.html", resp);
			return;
		}
		replaceDocumentBodyWithHTML("AttCronLogin.html", resp);
	}

	/**
	 * Credentials must be present and the configuration file must exist and hold a URL. Only after
	 * the remote login succeeds are tasks cancelled and the file destroyed, in that order.
	 */
	private void handleLogoutRequest(HttpServletRequest req, HttpServletResponse resp) {
		try {
			String username = req.getParameter("username");
			String password = req.getParameter("password");
			if (ObjectChecker.isAnyEmptyOrNull(username, password)) {
				appendResponseError(resp, "Username And Password are Required");
				return;
			}
			File file = new File(TaskExecutorHolder.FILE_NAME);
			if (!file.exists()) {
				appendResponseError(resp, "Could not Find Configuration File");
				return;
			}
			try (FileInputStream inputStream = new FileInputStream(file)) {
				String namaURL = readNamaUrlFromConfiguration(inputStream);
				if (ObjectChecker.isEmptyOrNull(namaURL)) {
					appendResponseError(resp, "Wrong Configuration File Data");
					return;
				}
				// checkLoginCredentials returns true or throws. On a throw it has already written
				// the error body, and the catch below wraps the exception again.
				if (checkLoginCredentials(resp, namaURL, username, password)) {
					TaskExecutorHolder.cancelTasks();
					TaskExecutorHolder.destroyPropertiesFile();
					new ObjectMapper().writeValue(resp.getOutputStream(), "done");
				}
			} catch (Exception e) {
				NaMaLogger.error(e);
				// NaMaServiceExcepption is unchecked here, since this method declares no throws
				// clause.
				throw new NaMaServiceExcepption(e);
			}
		} catch (IOException e) {
			NaMaLogger.error(e);
			throw new NaMaServiceExcepption(e);
		}
	}

	private boolean checkLoginCredentials(HttpServletResponse resp, String namaURL, String username, String password)
			throws IOException {
		try (AttCronHttpClient client = new AttCronHttpClient()) {
			// The configuration URL always ends in "erp/", so the operation path is appended
			// directly.
			namaURL = namaURL + "mobileservlet?operation=mobileLogin";
			Map<String, String> parameters = new HashMap<>();
			parameters.put("user", username);
			parameters.put("pass", password);
			// Any call that completes without an exception counts as valid credentials, and the
			// response body is not inspected.
			client.get(namaURL, new HashMap<>(), parameters);
			return true;
		} catch (Exception e) {
			appendResponseError(resp, e.getMessage());
			NaMaLogger.error(e);
			throw new NaMaServiceExcepption(e);
		}
	}

	/**
	 * Sets the status first, because writing the body commits the response. Jackson writes the
	 * message as a quoted JSON string, and by default it closes the output stream afterwards.
	 */
	public static void appendResponseError(HttpServletResponse resp, String errorMsg) throws IOException {
		resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		new ObjectMapper().writeValue(resp.getOutputStream(), errorMsg);
	}

	private static String readNamaUrlFromConfiguration(FileInputStream inputStream) throws Exception {
		Properties properties = new Properties();
		properties.load(inputStream);
		String namaURL = properties.getProperty(AttCronPropertiesNames.NAMA_URL);
		if (ObjectChecker.isEmptyOrNull(namaURL)) {
			throw new NaMaServiceExcepption("Wrong Configuration File Data");
		}
		// Example: "abc#def" loses the fragment to become "abc", then gains a slash to become
		// "abc/", then becomes "abc/erp/". A value of "abc/ERP" only gains the slash, because the
		// suffix check ignores case.
		if (namaURL.contains("#")) {
			namaURL = namaURL.substring(0, namaURL.indexOf("#"));
		}
		if (!namaURL.endsWith("/")) {
			namaURL += "/";
		}
		if (!namaURL.toLowerCase().endsWith("erp/")) {
			namaURL += "erp/";
		}
		return namaURL;
	}

	private void handleLoginRequest(HttpServletRequest req) throws IOException {
		Properties properties = fetchPropertiesFromRequest(req);
		// The file is written before the cron starts, so a later logout can find the URL even if
		// starting fails.
		TaskExecutorHolder.createPropertiesFile(properties);
		TaskExecutorHolder.startCron(properties);
	}

	private static Properties fetchPropertiesFromRequest(HttpServletRequest req) {
		Properties properties = new Properties();
		// Properties rejects null values, so a missing request parameter throws
		// NullPointerException, and doWork reports it as an error.
		properties.setProperty(AttCronPropertiesNames.NAMA_URL, req.getParameter("nama_url"));
		properties.setProperty(AttCronPropertiesNames.CLIENT_ID, req.getParameter("client_id"));
		properties.setProperty(AttCronPropertiesNames.CLIENT_SECRET,
				CryptoUtils.encryptAndAddPrefix(req.getParameter("client_secret")));
		properties.setProperty(AttCronPropertiesNames.NAMA_ATTENDANCE_MACHINE_CONFIG_FILE_CODE, req.getParameter("config_file_code"));
		return properties;
	}

	public static void replaceDocumentBodyWithHTML(String resourceName, HttpServletResponse resp) {
		// Looks the page up on the servlet's class path.
		try (InputStream resourceAsStream = AttendanceCronServlet.class.getClassLoader()
				.getResourceAsStream(resourceName)) {
			if (resourceAsStream == null) {
				// A missing page is reported as a JSON string without an error status.
				new ObjectMapper().writeValue(resp.getOutputStream(), "Representation File Not Found");
				return;
			}
			String html = IOUtils.toString(resourceAsStream, StandardCharsets.UTF_8);
			resourceAsStream.close();
			resp.getOutputStream().write(html.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			NaMaLogger.error(e);
			throw new NaMaServiceExcepption(e);
		}
	}

}

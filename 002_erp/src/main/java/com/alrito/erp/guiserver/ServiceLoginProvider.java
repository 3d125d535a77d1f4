/*
 * Keeps one process-wide login state and links it into two global hooks when the class loads. The
 * first hook answers the "server" property with the stored URL. The second fills every
 * ServiceRequest with client id, expected version "7", language and trackLogs, plus credentials
 * once a login result with user info exists. login hashes the password, stores the hash and API
 * key, sends a LoginRequest through the CoreWS client and keeps the result. Later requests read
 * that result.
 */
package com.alrito.erp.guiserver;

import com.alrito.common.constants.Language;
import com.alrito.common.utils.GeneralSettings;
import com.alrito.common.utils.PropertyGetterInterceptor;
import com.alrito.common.utils.ServerStringUtils;
import com.alrito.contracts.common.dtos.DTOUser;
import com.alrito.contracts.common.dtos.LoginInfoInitializer;
import com.alrito.contracts.common.dtos.LoginResult;
import com.alrito.contracts.common.dtos.requests.LoginRequest;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.services.CoreWS;

public class ServiceLoginProvider {

	static {
		GeneralSettings.addInterceptor(new PropertyGetterInterceptor() {
			@Override
			public boolean wouldIntercept(String id) {
				// The id is trimmed and compared case-insensitively, so " Server " is intercepted
				// as well.
				return "server".equalsIgnoreCase(id.trim());
			}

			@Override
			public String getProperty(String id, String defaultValue) {
				// The default is never consulted, so before setServerURL or login has run this
				// yields null.
				return serverURL;
			}
		});

		ServiceRequest.setLoginInfoInitializer(new LoginInfoInitializer() {

			@Override
			public void initializeLoginInfo(ServiceRequest request) {
				request.setClientId(applicationName);
				request.setExpectedServerVersion("7");
				request.setLang(language);
				request.setTrackLogs(trackLogs);

				// Until a login result with user info exists, requests carry client, version,
				// language and trackLogs but no credentials.
				if (currentLogInInfo != null && currentLogInInfo.getUserInfo() != null) {
					request.setDimensionsIds(currentLogInInfo.getDimensions());
					request.setLoginId(currentLogInInfo.getUserInfo().getLoginId());

					// The stored hash and key are copied onto each request, not just the login
					// call.
					request.setPasswordHash(passwordHash);
					request.setApiKey(apiKey);

					request.setUserId(currentLogInInfo.getUserInfo().getId());
					request.setOtpId(currentLogInInfo.getOtpId());
				}
			}
		});
	}

	private static String passwordHash;
	private static String apiKey;
	private static LoginResult currentLogInInfo;
	private static String serverURL;
	private static boolean trackLogs = false;
	private static String applicationName;

	private static Language language = Language.English;

	public static void setLanguage(Language language) {
		ServiceLoginProvider.language = language;
	}

	public static void setServerURL(String url) {
		serverURL = url;

	}

	public static void loginIfNotLoggedIn(String url, String password, String user) {
		loginIfNotLoggedIn(url, password, user, null);

	}

	/**
	 * Only a result carrying user info counts as logged in, so a login that returned no user info
	 * is tried again here.
	 */
	public static void loginIfNotLoggedIn(String url, String password, String user, String apiKey) {
		if (currentLogInInfo != null && currentLogInInfo.getUserInfo() != null) {
			return;
		}
		login(url, password, user, apiKey);
	}

	public static void login(String url, String password, String user) {
		login(url, password, user, null);
	}

	public static void login(String url, String password, String user, String apiKey) {
		// serverURL is assigned before the call, so the "server" property already reports the new
		// URL while this login runs.
		serverURL = url;
		passwordHash = ServerStringUtils.hash(password);
		ServiceLoginProvider.apiKey = apiKey;
		LoginRequest request = new LoginRequest(user, passwordHash);
		request.setApiKey(apiKey);
		// Whatever comes back replaces the previous login. If it has no user info, later requests
		// go out without credentials.
		currentLogInInfo = ServiceUtility.getServiceClient(CoreWS.class).login(request);
	}

	public static void setTrackLogs(boolean trackLogs) {
		ServiceLoginProvider.trackLogs = trackLogs;
	}

	public static boolean getTrackLogs() {
		return trackLogs;
	}

	public static DTOUser getDTOUser() {
		return currentLogInInfo == null ? null : currentLogInInfo.getUserInfo();
	}
}

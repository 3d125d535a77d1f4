/*
 * Keeps one process-wide login session in static fields and plugs it into shared infrastructure
 * when the class loads. The static block makes GeneralSettings answer the "server" property with
 * the stored URL, and registers an initializer that stamps every ServiceRequest with client id,
 * version, language and, once logged in, the user's identity and password hash. login stores the
 * URL and hash first, then calls the CoreWS login through ServiceUtility and keeps the result that
 * the initializer reads.
 */
package com.alrito.erp.gui.server;

import com.alrito.common.constants.Language;
import com.alrito.contracts.common.dtos.LoginInfoInitializer;
import com.alrito.contracts.common.dtos.LoginResult;
import com.alrito.contracts.common.dtos.requests.LoginRequest;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.services.CoreWS;
import com.alrito.utils.GeneralSettings;
import com.alrito.utils.PropertyGetterInterceptor;
import com.alrito.utils.ServerStringUtils;

public class ServiceLoginProvider {

	private static String passwordHash;
	private static LoginResult currentLogInInfo;
	private static String serverURL;
	private static String applicationName;

	static {
		GeneralSettings.addInterceptor(new PropertyGetterInterceptor() {
			@Override
			public boolean wouldIntercept(String id) {
				// The match trims and ignores case, so " Server " is intercepted as well.
				return "server".equalsIgnoreCase(id.trim());
			}

			@Override
			public String getProperty(String id, String defaultValue) {
				// The default value is ignored, so this yields null until setServerURL or login
				// has stored a URL.
				return serverURL;
			}
		});
		ServiceRequest.setLoginInfoInitializer(new LoginInfoInitializer() {

			@Override
			public void initializeLoginInfo(ServiceRequest request) {
				request.setClientId(applicationName);
				request.setExpectedServerVersion("5");
				request.setLang(Language.English);
				// Before a successful login with user info, requests carry only the client id,
				// version and language, with no user or password.
				if (currentLogInInfo != null && currentLogInInfo.getUserInfo() != null) {
					request.setDimensionsIds(currentLogInInfo.getDimensions());
					request.setLoginId(currentLogInInfo.getUserInfo().getLoginId());
					request.setPasswordHash(passwordHash);
					request.setUserId(currentLogInInfo.getUserInfo().getId());
				}
			}
		});
	}

	public static void setServerURL(String serverURL) {
		ServiceLoginProvider.serverURL = serverURL;
	}

	public static void loginIfNotLoggedIn(String url, String password, String userName) {
		// A result without user info counts as not logged in, which is the same test the request
		// initializer uses, so such a login is retried.
		if (currentLogInInfo != null && currentLogInInfo.getUserInfo() != null) {
			return;
		}
		login(url, password, userName);
	}

	public static void login(String url, String password, String userName) {
		serverURL = url;
		// Only the hash is kept; it goes into the login request here and into every later request
		// through the initializer.
		passwordHash = ServerStringUtils.hash(password);
		// The URL and hash are assigned before this call, so they already hold the new values even
		// if the login call throws and the previous result stays in place.
		currentLogInInfo = ServiceUtility.getServiceClient(CoreWS.class)
				.login(new LoginRequest(userName, passwordHash));
	}

}

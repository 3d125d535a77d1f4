// Stand-in for the maker's nama.commonbasic.contracts library (not served): ServiceRequest.
package com.alrito.contracts.common.dtos.requests;

import com.alrito.common.constants.Language;
import com.alrito.contracts.common.dtos.LoginInfoInitializer;

import java.net.InetAddress;
import java.util.List;

/**
 * Base of every SOAP request: who is calling (login, password hash, API key, user, OTP), from where
 * (client id, IP), in which language, and for which server version. A new request gets this
 * machine's IP and is then handed to the registered LoginInfoInitializer, if any, so requests
 * built anywhere carry the current login.
 */
public class ServiceRequest {

	private static volatile LoginInfoInitializer loginInfoInitializer;

	private String clientId;
	private String expectedServerVersion;
	private Language lang;
	private boolean trackLogs;
	private List<String> dimensionsIds;
	private String loginId;
	private String passwordHash;
	private String apiKey;
	private String userId;
	private String otpId;
	private String ip;

	public ServiceRequest() {
		ip = localIp();
		LoginInfoInitializer initializer = loginInfoInitializer;
		if (initializer != null)
			initializer.initializeLoginInfo(this);
	}

	public static void setLoginInfoInitializer(LoginInfoInitializer initializer) {
		loginInfoInitializer = initializer;
	}

	private static String localIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getExpectedServerVersion() {
		return expectedServerVersion;
	}

	public void setExpectedServerVersion(String expectedServerVersion) {
		this.expectedServerVersion = expectedServerVersion;
	}

	public Language getLang() {
		return lang;
	}

	public void setLang(Language lang) {
		this.lang = lang;
	}

	public boolean isTrackLogs() {
		return trackLogs;
	}

	public void setTrackLogs(boolean trackLogs) {
		this.trackLogs = trackLogs;
	}

	public List<String> getDimensionsIds() {
		return dimensionsIds;
	}

	public void setDimensionsIds(List<String> dimensionsIds) {
		this.dimensionsIds = dimensionsIds;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOtpId() {
		return otpId;
	}

	public void setOtpId(String otpId) {
		this.otpId = otpId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}

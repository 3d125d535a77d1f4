// Stand-in for the maker's nama.commonbasic.contracts library (not served): LoginRequest.
package com.alrito.contracts.common.dtos.requests;

/**
 * The request of CoreWS.login: the login id and the hash of the password (never the password).
 */
public class LoginRequest extends ServiceRequest {

	public LoginRequest() {
	}

	public LoginRequest(String loginId, String passwordHash) {
		setLoginId(loginId);
		setPasswordHash(passwordHash);
	}
}

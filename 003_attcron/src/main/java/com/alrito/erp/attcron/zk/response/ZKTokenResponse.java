package com.alrito.erp.attcron.zk.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of jwt-api-token-auth/: the JWT, whose exp claim says how long it may be reused.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZKTokenResponse {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

/*
 * Holds the JSON body of the token call, which has two fields: username and password.
 */
package com.alrito.erp.attcron.zk.request;

/**
 * Body of the ZK server's jwt-api-token-auth/ call: {"username": ..., "password": ...}.
 */
public class ZKTokenRequest {

	private String username;
	private String password;

	/**
	 * Jackson needs a no-argument constructor and the setters to read the body back from JSON.
	 */
	public ZKTokenRequest() {
	}

	public ZKTokenRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

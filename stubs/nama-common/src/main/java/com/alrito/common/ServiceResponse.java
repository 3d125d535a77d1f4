// Stand-in for the maker's nama.common library (not served): ServiceResponse.
package com.alrito.common;

/**
 * A service reply that carries only its result.
 */
public class ServiceResponse {

	private ResultDTO result;

	public ServiceResponse() {
	}

	public ResultDTO getResult() {
		return result;
	}

	public void setResult(ResultDTO result) {
		this.result = result;
	}
}

// Stand-in for the maker's nama.commonbasic.contracts library (not served): SendRequest.
package com.alrito.contracts.common.dtos.requests;

/**
 * A request carrying one payload (a code, a DTO, ...) to a service operation.
 */
public class SendRequest<T> extends ServiceRequest {

	private T data;

	public SendRequest() {
	}

	public SendRequest(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}

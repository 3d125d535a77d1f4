// Stand-in for the maker's nama.commonbasic.contracts library (not served): GetResult.
package com.alrito.contracts.common.dtos.results;

import com.alrito.common.ResultDTO;

/**
 * One value returned by a service, with the outcome of the call.
 */
public class GetResult<T> {

	private T data;
	private ResultDTO result;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public ResultDTO getResult() {
		return result;
	}

	public void setResult(ResultDTO result) {
		this.result = result;
	}
}

// Stand-in for the maker's nama.commonbasic.contracts library (not served): ListResult.
package com.alrito.contracts.common.dtos.results;

import com.alrito.common.ResultDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A list returned by a service, with the outcome of the call.
 */
public class ListResult<T> {

	private List<T> list = new ArrayList<>();
	private ResultDTO result;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public ResultDTO getResult() {
		return result;
	}

	public void setResult(ResultDTO result) {
		this.result = result;
	}
}

// Stand-in for the maker's nama.commonbasic.contracts library (not served): PagedDTOTabularResult.
package com.alrito.contracts.common.dtos;

import com.alrito.common.ResultDTO;
import com.alrito.contracts.common.dtos.results.DTOTabularResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of tabular rows with the outcome of the call.
 */
public class PagedDTOTabularResult {

	private List<DTOTabularResult> list = new ArrayList<>();
	private ResultDTO result;

	public List<DTOTabularResult> getList() {
		return list;
	}

	public void setList(List<DTOTabularResult> list) {
		this.list = list;
	}

	public ResultDTO getResult() {
		return result;
	}

	public void setResult(ResultDTO result) {
		this.result = result;
	}
}

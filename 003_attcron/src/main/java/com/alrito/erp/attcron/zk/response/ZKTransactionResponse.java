package com.alrito.erp.attcron.zk.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of iclock/api/transactions/; next is the next page's URL, empty on the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZKTransactionResponse {

	private String next;
	private List<ZKTransactionDataResponse> data = new ArrayList<>();

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public List<ZKTransactionDataResponse> getData() {
		return data;
	}

	public void setData(List<ZKTransactionDataResponse> data) {
		// Kept mutable: the caller removes the previous page's records from it.
		this.data = data == null ? null : new ArrayList<>(data);
	}
}

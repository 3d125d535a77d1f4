/*
 * Holds the query parameters of the transactions call as Jackson-mapped strings, with snake_case
 * names pinned by @JsonProperty.
 */
package com.alrito.erp.attcron.zk.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Query parameters of iclock/api/transactions/; an unset end_time is left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ZKTransactionRequest {

	/**
	 * Numbers such as the page size are kept as strings and serialized as JSON strings.
	 */
	@JsonProperty("page_size")
	private String page_size;
	@JsonProperty("start_time")
	private String start_time;
	@JsonProperty("end_time")
	private String end_time;
	@JsonProperty("page")
	private String page;

	/**
	 * Jackson would derive "page_size" from this getter's name as well, and the annotation keeps
	 * that name fixed if the getter is renamed.
	 */
	public String getPage_size() {
		return page_size;
	}

	public void setPage_size(String page_size) {
		this.page_size = page_size;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
}

// Stand-in for the maker's nama.commonbasic.contracts library (not served): SearchRequest.
package com.alrito.contracts.common.dtos.requests;

import com.alrito.common.criteria.DTOCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * A search for rows of an owner (value-object) type: the criteria they must match, the columns to
 * return, how many rows at most (0 or less: no limit) and how to sort them.
 */
public class SearchRequest extends ServiceRequest {

	private String ownerType;
	private DTOCriteria criteria;
	private List<String> columns = new ArrayList<>();
	private int maxRecords;
	private SearchResultSettings searchResultSettings = new SearchResultSettings();

	public static SearchRequest createValueObjectSearchRequest(String ownerType, DTOCriteria criteria,
			List<String> columns, int maxRecords) {
		SearchRequest request = new SearchRequest();
		request.setOwnerType(ownerType);
		request.setCriteria(criteria);
		request.setColumns(columns == null ? new ArrayList<>() : new ArrayList<>(columns));
		request.setMaxRecords(maxRecords);
		return request;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public DTOCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(DTOCriteria criteria) {
		this.criteria = criteria;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	public SearchResultSettings getSearchResultSettings() {
		return searchResultSettings;
	}

	public void setSearchResultSettings(SearchResultSettings searchResultSettings) {
		this.searchResultSettings = searchResultSettings;
	}
}

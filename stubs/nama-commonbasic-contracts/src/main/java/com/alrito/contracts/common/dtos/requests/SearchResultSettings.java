// Stand-in for the maker's nama.commonbasic.contracts library (not served): SearchResultSettings.
package com.alrito.contracts.common.dtos.requests;

/**
 * How a search orders its rows: the column to sort by (null or empty for the server's order).
 */
public class SearchResultSettings {

	private String sortByColumn;

	public String getSortByColumn() {
		return sortByColumn;
	}

	public void setSortByColumn(String sortByColumn) {
		this.sortByColumn = sortByColumn;
	}
}

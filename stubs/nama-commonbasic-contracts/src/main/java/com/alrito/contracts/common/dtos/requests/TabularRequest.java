// Stand-in for the maker's nama.commonbasic.contracts library (not served): TabularRequest.
package com.alrito.contracts.common.dtos.requests;

import com.alrito.common.criteria.DTOCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks an entity type for a page of rows holding only the given columns, matching the criteria.
 * firstRecord is the 0-based first row; maxRecords -1 (or any value below 1) means all rows.
 */
public class TabularRequest extends ServiceRequest {

	private String entityType;
	private String ownerType;
	private List<String> columns = new ArrayList<>();
	private String sortByColumn;
	private Boolean descending;
	private int firstRecord;
	private int maxRecords;
	private DTOCriteria criteria;

	public TabularRequest() {
	}

	public TabularRequest(String entityType, String ownerType, List<String> columns, String sortByColumn,
			Boolean descending, int firstRecord, int maxRecords, DTOCriteria criteria) {
		this.entityType = entityType;
		this.ownerType = ownerType;
		this.columns = columns == null ? new ArrayList<>() : new ArrayList<>(columns);
		this.sortByColumn = sortByColumn;
		this.descending = descending;
		this.firstRecord = firstRecord;
		this.maxRecords = maxRecords;
		this.criteria = criteria;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public String getSortByColumn() {
		return sortByColumn;
	}

	public void setSortByColumn(String sortByColumn) {
		this.sortByColumn = sortByColumn;
	}

	public Boolean getDescending() {
		return descending;
	}

	public void setDescending(Boolean descending) {
		this.descending = descending;
	}

	public int getFirstRecord() {
		return firstRecord;
	}

	public void setFirstRecord(int firstRecord) {
		this.firstRecord = firstRecord;
	}

	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	public DTOCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(DTOCriteria criteria) {
		this.criteria = criteria;
	}
}

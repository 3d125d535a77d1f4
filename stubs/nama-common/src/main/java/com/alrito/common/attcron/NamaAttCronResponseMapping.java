// Stand-in for the maker's nama.common library (not served): NamaAttCronResponseMapping.
package com.alrito.common.attcron;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One mapping line of an attendance machine config: which column (1-based index, or alias when the
 * index is empty or 0) fills which record field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NamaAttCronResponseMapping {

	private Integer columnIndex;
	private String columnAlias;
	private NamaAttCronField responseField;

	public NamaAttCronResponseMapping() {
	}

	public Integer getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(Integer columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getColumnAlias() {
		return columnAlias;
	}

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	public NamaAttCronField getResponseField() {
		return responseField;
	}

	public void setResponseField(NamaAttCronField responseField) {
		this.responseField = responseField;
	}
}

// Stand-in for the maker's nama.commonbasic.contracts library (not served): DTOTabularResult.
package com.alrito.contracts.common.dtos.results;

import com.alrito.common.flatobjects.EntityReferenceData;

import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tabular row: the value of each requested column by column name. A value may be a plain
 * value (text, number, date, ...) or an EntityReferenceData for a reference column.
 */
@XmlSeeAlso(EntityReferenceData.class)
public class DTOTabularResult {

	private Map<String, Object> values = new LinkedHashMap<>();

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}

	/**
	 * The value of the column, or null when the row has none.
	 */
	public Object get(String column) {
		return values == null ? null : values.get(column);
	}

	public void put(String column, Object value) {
		if (values == null)
			values = new LinkedHashMap<>();
		values.put(column, value);
	}
}

// Stand-in for the maker's nama.common library (not served): DTOCriteria.
package com.alrito.common.criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Search criteria: an optional owner (value-object) type and conditions that must all hold.
 */
public class DTOCriteria {

	private String ownerType;
	private List<Condition> conditions = new ArrayList<>();

	public DTOCriteria() {
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public void setConditions(List<Condition> conditions) {
		this.conditions = conditions;
	}

	/**
	 * One condition: field, operator (e.g. "EQUAL") and the value as text.
	 */
	public static class Condition {

		private String field;
		private String operator;
		private String value;

		public Condition() {
		}

		public Condition(String field, String operator, String value) {
			this.field = field;
			this.operator = operator;
			this.value = value;
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public String getOperator() {
			return operator;
		}

		public void setOperator(String operator) {
			this.operator = operator;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}

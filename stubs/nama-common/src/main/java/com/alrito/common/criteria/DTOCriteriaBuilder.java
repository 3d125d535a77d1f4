// Stand-in for the maker's nama.common library (not served): DTOCriteriaBuilder.
package com.alrito.common.criteria;

/**
 * Fluent builder: create().field("code").equal(x).build().
 */
public class DTOCriteriaBuilder {

	public static final String EQUAL = "EQUAL";

	private final DTOCriteria criteria = new DTOCriteria();

	public static DTOCriteriaBuilder create() {
		return new DTOCriteriaBuilder();
	}

	public FieldCondition field(String fieldName) {
		return new FieldCondition(fieldName);
	}

	public DTOCriteria build() {
		return criteria;
	}

	public class FieldCondition {

		private final String fieldName;

		private FieldCondition(String fieldName) {
			this.fieldName = fieldName;
		}

		/**
		 * Adds "field equals value"; the value is kept as text (null stays null).
		 */
		public DTOCriteriaBuilder equal(Object value) {
			criteria.getConditions()
					.add(new DTOCriteria.Condition(fieldName, EQUAL, value == null ? null : value.toString()));
			return DTOCriteriaBuilder.this;
		}
	}
}

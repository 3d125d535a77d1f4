// Stand-in for the maker's nama.common library (not served): ReportQuestions.
package com.alrito.common.urlutils;

import com.alrito.common.flatobjects.EntityReferenceData;

public class ReportQuestions {

	/**
	 * A reference becomes its code; any other value is returned as it is.
	 */
	public static Object preProcessValue(Object value) {
		if (value instanceof EntityReferenceData)
			return ((EntityReferenceData) value).getCode();
		return value;
	}
}

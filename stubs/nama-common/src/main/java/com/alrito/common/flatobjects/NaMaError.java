// Stand-in for the maker's nama.common library (not served): NaMaError.
package com.alrito.common.flatobjects;

import com.alrito.common.ResultDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A displayable error: Arabic text, English text and a resource id (the error type).
 */
public class NaMaError {

	private String arabicText;
	private String englishText;
	private String resourceId;

	public NaMaError() {
	}

	public NaMaError(String arabicText, String englishText, String resourceId) {
		this.arabicText = arabicText;
		this.englishText = englishText;
		this.resourceId = resourceId;
	}

	/**
	 * One error per failed leaf of the result tree (its messages and error type).
	 */
	public static List<NaMaError> createErrorsForLeafResults(ResultDTO result) {
		List<NaMaError> errors = new ArrayList<>();
		for (ResultDTO leaf : ResultDTO.findLeafFailureResults(result))
			errors.add(new NaMaError(leaf.getArabicMessage(), leaf.getEnglishMessage(), leaf.getErrorType()));
		return errors;
	}

	/**
	 * Joins the describer's text for each error with the separator; null texts are left out.
	 */
	public static String describeErrors(List<NaMaError> errors, String separator,
			Function<NaMaError, String> describer) {
		StringBuilder text = new StringBuilder();
		if (errors == null)
			return "";
		for (NaMaError error : errors) {
			String description = describer.apply(error);
			if (description == null)
				continue;
			if (text.length() > 0)
				text.append(separator);
			text.append(description);
		}
		return text.toString();
	}

	public String getArabicText() {
		return arabicText;
	}

	public void setArabicText(String arabicText) {
		this.arabicText = arabicText;
	}

	public String getEnglishText() {
		return englishText;
	}

	public void setEnglishText(String englishText) {
		this.englishText = englishText;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
}

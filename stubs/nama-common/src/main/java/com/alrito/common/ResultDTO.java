// Stand-in for the maker's nama.common library (not served): ResultDTO.
package com.alrito.common;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A result tree: each node says whether it failed, carries Arabic and English messages and an
 * optional error type, and may hold sub-results. Also the SOAP fault bean of NaMaServiceExcepption.
 */
public class ResultDTO {

	private boolean failed;
	private String arabicMessage;
	private String englishMessage;
	private String errorType;
	private List<ResultDTO> subResults = new ArrayList<>();

	public ResultDTO() {
	}

	/**
	 * A failed result whose Arabic and English messages are both the given text.
	 */
	public static ResultDTO fail(String message) {
		ResultDTO result = new ResultDTO();
		result.setFailed(true);
		result.setArabicMessage(message);
		result.setEnglishMessage(message);
		return result;
	}

	/**
	 * The failed leaves of the tree, in depth-first order. A failed node none of whose descendants
	 * failed counts as a leaf. A null root gives an empty list.
	 */
	public static List<ResultDTO> findLeafFailureResults(ResultDTO root) {
		List<ResultDTO> leaves = new ArrayList<>();
		if (root != null)
			root.collectLeafFailures(leaves);
		return leaves;
	}

	private void collectLeafFailures(List<ResultDTO> leaves) {
		int before = leaves.size();
		if (subResults != null) {
			for (ResultDTO sub : subResults) {
				if (sub != null)
					sub.collectLeafFailures(leaves);
			}
		}
		if (failed && leaves.size() == before)
			leaves.add(this);
	}

	/**
	 * Every non-empty error type found in this node and its descendants, without repeats.
	 */
	public List<String> listAllNonEmptyErrorType() {
		Set<String> types = new LinkedHashSet<>();
		collectErrorTypes(types);
		return new ArrayList<>(types);
	}

	private void collectErrorTypes(Set<String> types) {
		if (errorType != null && !errorType.trim().isEmpty())
			types.add(errorType);
		if (subResults != null) {
			for (ResultDTO sub : subResults) {
				if (sub != null)
					sub.collectErrorTypes(types);
			}
		}
	}

	public boolean isSucceded() {
		return !failed;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public String getArabicMessage() {
		return arabicMessage;
	}

	public void setArabicMessage(String arabicMessage) {
		this.arabicMessage = arabicMessage;
	}

	public String getEnglishMessage() {
		return englishMessage;
	}

	public void setEnglishMessage(String englishMessage) {
		this.englishMessage = englishMessage;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public List<ResultDTO> getSubResults() {
		return subResults;
	}

	public void setSubResults(List<ResultDTO> subResults) {
		this.subResults = subResults;
	}
}

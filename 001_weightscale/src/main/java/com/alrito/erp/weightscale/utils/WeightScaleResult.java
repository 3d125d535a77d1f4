/*
 * Collects the outcome of weight-scale operations: a failed flag, an Arabic and an English
 * message, and a set of error type names. The accumulate overloads merge in another result, a
 * single ResultDTO or a list of them. Merging never clears an earlier failure, and it joins each
 * source's messages onto the existing ones. The failure methods mark the result failed and append
 * message lines, and createFailureResult builds a failed result in one step.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.ResultDTO;
import com.alrito.common.constants.NaMaErrors;
import com.alrito.common.utilities.ObjectChecker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WeightScaleResult {

	private boolean failed;
	private String arMessage;
	private String enMessage;
	/**
	 * Error types are kept as strings, so hasErrorType compares errorType.toString() against the
	 * names gathered from merged results and DTOs.
	 */
	private final Set<String> errorTypes = new HashSet<>();

	public boolean hasErrorType(NaMaErrors errorType) {
		return errorTypes.contains(errorType.toString());
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean succeded() {
		return !failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public String getArMessage() {
		return arMessage;
	}

	public void setArMessage(String arMessage) {
		this.arMessage = arMessage;
	}

	public String getEnMessage() {
		return enMessage;
	}

	public void setEnMessage(String enMessage) {
		this.enMessage = enMessage;
	}

	public void accumulate(WeightScaleResult result) {
		this.errorTypes.addAll(result.errorTypes);
		// Only a result that has not failed yet copies the other's flag, so merging a successful
		// result never clears an earlier failure.
		if (!failed) {
			this.failed = result.isFailed();
		}
		this.setArMessage(joinMessages(getArMessage(), result.getArMessage()));
		this.setEnMessage(joinMessages(getEnMessage(), result.getEnMessage()));
	}

	/**
	 * An empty side gives the other side's message as is; otherwise a comma and newline join them.
	 */
	private static String joinMessages(String message, String another) {
		if (ObjectChecker.isEmptyOrNull(message)) {
			return another;
		}
		return ObjectChecker.isEmptyOrNull(another) ? message : message + ",\n" + another;
	}

	/**
	 * An empty list leaves the result unchanged; each DTO is merged in list order, so its messages
	 * are appended in that order.
	 */
	public void accumulate(List<ResultDTO> failures) {
		for (ResultDTO failure : failures) {
			this.accumulate(failure);
		}
	}

	public void accumulate(ResultDTO dto) {
		errorTypes.addAll(dto.listAllNonEmptyErrorType());
		setFailed(isFailed() || dto.isFailed());
		setArMessage(joinMessages(getArMessage(), dto.getArabicMessage()));
		setEnMessage(joinMessages(getEnMessage(), dto.getEnglishMessage()));
	}

	public void failure(String message, Object... objects) {
		// The same translated text fills both the Arabic and the English message, since
		// WeightScaleTranslator.translate always resolves keys in Arabic.
		this.failure(WeightScaleTranslator.translate(message, objects), WeightScaleTranslator.translate(message, objects));
	}

    public void failure(String arMessage, String enMessage){
		setFailed(true);
		// Failures are appended with a bare newline, while accumulate adds a comma before the
		// newline: "A" followed by failure "B" gives "A\nB".
		setArMessage(ObjectChecker.isEmptyOrNull(getArMessage()) ? arMessage : getArMessage() + "\n" + arMessage);
		setEnMessage(ObjectChecker.isEmptyOrNull(getEnMessage()) ? enMessage : getEnMessage() + "\n" + enMessage);
	}

	public static WeightScaleResult createFailureResult(String arMessage, String enMessage){
		WeightScaleResult result = new WeightScaleResult();
		result.setFailed(true);
		result.setArMessage(arMessage);
		result.setEnMessage(enMessage);
		return result;
	}
}

// Stand-in for the maker's nama.common library (not served): NaMaServiceExcepption.
package com.alrito.common.exceptions;

import com.alrito.common.ResultDTO;

import jakarta.xml.ws.WebFault;

import java.util.List;

/**
 * An unchecked service error, optionally carrying a ResultDTO (its SOAP fault bean). The
 * (String, ResultDTO) constructor and getFaultInfo follow the JAX-WS fault-exception convention,
 * so CXF can rebuild it on the client with the fault info filled.
 */
@WebFault(name = "NaMaServiceExcepption", faultBean = "com.alrito.common.ResultDTO")
public class NaMaServiceExcepption extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private ResultDTO faultInfo;

	public NaMaServiceExcepption(String message) {
		super(message);
	}

	public NaMaServiceExcepption(Throwable cause) {
		super(cause);
	}

	/**
	 * The message is the first failed leaf's English text, or its Arabic text when that is empty.
	 */
	public NaMaServiceExcepption(ResultDTO faultInfo) {
		super(describe(faultInfo));
		this.faultInfo = faultInfo;
	}

	public NaMaServiceExcepption(String message, ResultDTO faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	private static String describe(ResultDTO faultInfo) {
		List<ResultDTO> leaves = ResultDTO.findLeafFailureResults(faultInfo);
		if (leaves.isEmpty())
			return null;
		ResultDTO first = leaves.get(0);
		String english = first.getEnglishMessage();
		return english != null && !english.trim().isEmpty() ? english : first.getArabicMessage();
	}

	public ResultDTO getFaultInfo() {
		return faultInfo;
	}

	public void setFaultInfo(ResultDTO faultInfo) {
		this.faultInfo = faultInfo;
	}
}

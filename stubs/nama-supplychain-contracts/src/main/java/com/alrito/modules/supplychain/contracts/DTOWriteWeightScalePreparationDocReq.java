// Stand-in for the maker's nama.supplychain.contracts library (not served): DTOWriteWeightScalePreparationDocReq.
package com.alrito.modules.supplychain.contracts;

import java.math.BigDecimal;

/**
 * The weighed quantity of one preparation-document line, sent to be written into the document.
 */
public class DTOWriteWeightScalePreparationDocReq {

	private String requestEntityType;
	private String lineCode;
	private BigDecimal weightedQty;
	private BigDecimal packageWeight;
	private Boolean sentByDevice;

	public String getRequestEntityType() {
		return requestEntityType;
	}

	public void setRequestEntityType(String requestEntityType) {
		this.requestEntityType = requestEntityType;
	}

	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	public BigDecimal getWeightedQty() {
		return weightedQty;
	}

	public void setWeightedQty(BigDecimal weightedQty) {
		this.weightedQty = weightedQty;
	}

	public BigDecimal getPackageWeight() {
		return packageWeight;
	}

	public void setPackageWeight(BigDecimal packageWeight) {
		this.packageWeight = packageWeight;
	}

	public Boolean getSentByDevice() {
		return sentByDevice;
	}

	public void setSentByDevice(Boolean sentByDevice) {
		this.sentByDevice = sentByDevice;
	}
}

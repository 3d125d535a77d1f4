// Stand-in for the maker's nama.supplychain.contracts library (not served): DTOParseWeightBarcodeResponse.
package com.alrito.modules.supplychain.contracts;

import com.alrito.common.flatobjects.EntityReferenceData;

import java.math.BigDecimal;

/**
 * What a package barcode stands for: the preparation-document line, its request, item, required
 * quantity and unit, allowed deviation, package, rack (verifying) code, locator and two computed fields.
 */
public class DTOParseWeightBarcodeResponse {

	private String lineCode;
	private String stockIssueReqCode;
	private String requestEntityType;
	private String itemCode;
	private BigDecimal requiredQty;
	private EntityReferenceData uom;
	private Integer uomFractionDecimalPlaces;
	private String weightPackage;
	private String rackCode;
	private BigDecimal qtyDeviationValue;
	private String computedField1;
	private String computedField2;
	private String locator;

	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	public String getStockIssueReqCode() {
		return stockIssueReqCode;
	}

	public void setStockIssueReqCode(String stockIssueReqCode) {
		this.stockIssueReqCode = stockIssueReqCode;
	}

	public String getRequestEntityType() {
		return requestEntityType;
	}

	public void setRequestEntityType(String requestEntityType) {
		this.requestEntityType = requestEntityType;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public BigDecimal getRequiredQty() {
		return requiredQty;
	}

	public void setRequiredQty(BigDecimal requiredQty) {
		this.requiredQty = requiredQty;
	}

	public EntityReferenceData getUom() {
		return uom;
	}

	public void setUom(EntityReferenceData uom) {
		this.uom = uom;
	}

	public Integer getUomFractionDecimalPlaces() {
		return uomFractionDecimalPlaces;
	}

	public void setUomFractionDecimalPlaces(Integer uomFractionDecimalPlaces) {
		this.uomFractionDecimalPlaces = uomFractionDecimalPlaces;
	}

	public String getWeightPackage() {
		return weightPackage;
	}

	public void setWeightPackage(String weightPackage) {
		this.weightPackage = weightPackage;
	}

	public String getRackCode() {
		return rackCode;
	}

	public void setRackCode(String rackCode) {
		this.rackCode = rackCode;
	}

	public BigDecimal getQtyDeviationValue() {
		return qtyDeviationValue;
	}

	public void setQtyDeviationValue(BigDecimal qtyDeviationValue) {
		this.qtyDeviationValue = qtyDeviationValue;
	}

	public String getComputedField1() {
		return computedField1;
	}

	public void setComputedField1(String computedField1) {
		this.computedField1 = computedField1;
	}

	public String getComputedField2() {
		return computedField2;
	}

	public void setComputedField2(String computedField2) {
		this.computedField2 = computedField2;
	}

	public String getLocator() {
		return locator;
	}

	public void setLocator(String locator) {
		this.locator = locator;
	}
}

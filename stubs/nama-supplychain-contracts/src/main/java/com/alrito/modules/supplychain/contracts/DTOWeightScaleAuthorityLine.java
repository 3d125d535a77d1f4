// Stand-in for the maker's nama.supplychain.contracts library (not served): DTOWeightScaleAuthorityLine.
package com.alrito.modules.supplychain.contracts;

/**
 * What one user may do on the weight scale: print below the required quantity, enter a weight by hand.
 */
public class DTOWeightScaleAuthorityLine {

	private String userId;
	private Boolean allowLessThanRequiredQty;
	private Boolean allowManualWeightEntry;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Boolean getAllowLessThanRequiredQty() {
		return allowLessThanRequiredQty;
	}

	public void setAllowLessThanRequiredQty(Boolean allowLessThanRequiredQty) {
		this.allowLessThanRequiredQty = allowLessThanRequiredQty;
	}

	public Boolean getAllowManualWeightEntry() {
		return allowManualWeightEntry;
	}

	public void setAllowManualWeightEntry(Boolean allowManualWeightEntry) {
		this.allowManualWeightEntry = allowManualWeightEntry;
	}
}

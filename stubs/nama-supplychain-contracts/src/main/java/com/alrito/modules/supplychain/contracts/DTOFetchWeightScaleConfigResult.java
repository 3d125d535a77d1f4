// Stand-in for the maker's nama.supplychain.contracts library (not served): DTOFetchWeightScaleConfigResult.
package com.alrito.modules.supplychain.contracts;

import java.util.ArrayList;
import java.util.List;

/**
 * The weight-scale station's configuration kept on the server: the scale's serial port, the
 * sticker printer, the minutes of no input before logout, and what each user may do. The
 * authority list is never null.
 */
public class DTOFetchWeightScaleConfigResult {

	private String portNumber;
	private String printerName;
	private Integer logoutDueToInActivityFor;
	private List<DTOWeightScaleAuthorityLine> authorities = new ArrayList<>();

	public String getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(String portNumber) {
		this.portNumber = portNumber;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public Integer getLogoutDueToInActivityFor() {
		return logoutDueToInActivityFor;
	}

	public void setLogoutDueToInActivityFor(Integer logoutDueToInActivityFor) {
		this.logoutDueToInActivityFor = logoutDueToInActivityFor;
	}

	public List<DTOWeightScaleAuthorityLine> getAuthorities() {
		if (authorities == null)
			authorities = new ArrayList<>();
		return authorities;
	}

	public void setAuthorities(List<DTOWeightScaleAuthorityLine> authorities) {
		this.authorities = authorities == null ? new ArrayList<>() : authorities;
	}
}

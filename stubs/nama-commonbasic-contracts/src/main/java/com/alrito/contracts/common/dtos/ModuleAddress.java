// Stand-in for the maker's nama.commonbasic.contracts library (not served): ModuleAddress.
package com.alrito.contracts.common.dtos;

/**
 * Where a module's SOAP services live: the base URL each service name is appended to.
 */
public class ModuleAddress {

	private String moduleFullAddress;

	public String getModuleFullAddress() {
		return moduleFullAddress;
	}

	public void setModuleFullAddress(String moduleFullAddress) {
		this.moduleFullAddress = moduleFullAddress;
	}
}

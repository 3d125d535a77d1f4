// Stand-in for the maker's nama.commonbasic.contracts library (not served): ModuleDescription.
package com.alrito.contracts.common.dtos;

/**
 * One ERP module as CoreWS.getAvailableModules lists it: its id, the base address of its SOAP
 * services and the metadata of its entity types.
 */
public class ModuleDescription {

	private String moduleId;
	private ModuleAddress moduleAddress;
	private ModuleEntitiesMetaData entitiesMetaData = new ModuleEntitiesMetaData();

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public ModuleAddress getModuleAddress() {
		return moduleAddress;
	}

	public void setModuleAddress(ModuleAddress moduleAddress) {
		this.moduleAddress = moduleAddress;
	}

	public ModuleEntitiesMetaData getEntitiesMetaData() {
		return entitiesMetaData;
	}

	public void setEntitiesMetaData(ModuleEntitiesMetaData entitiesMetaData) {
		this.entitiesMetaData = entitiesMetaData;
	}
}

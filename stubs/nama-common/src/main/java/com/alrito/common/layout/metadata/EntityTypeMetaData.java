// Stand-in for the maker's nama.common library (not served): EntityTypeMetaData.
package com.alrito.common.layout.metadata;

/**
 * Server metadata for one entity type: its service (last URL path segment), the client SEI class
 * name and the DTO class name.
 */
public class EntityTypeMetaData {

	private String entityType;
	private String serviceName;
	private String serviceClassName;
	private String theDTOKlassName;

	public EntityTypeMetaData() {
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceClassName() {
		return serviceClassName;
	}

	public void setServiceClassName(String serviceClassName) {
		this.serviceClassName = serviceClassName;
	}

	public String getTheDTOKlassName() {
		return theDTOKlassName;
	}

	public void setTheDTOKlassName(String theDTOKlassName) {
		this.theDTOKlassName = theDTOKlassName;
	}
}

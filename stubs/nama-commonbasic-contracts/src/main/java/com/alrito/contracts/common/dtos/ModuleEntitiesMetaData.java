// Stand-in for the maker's nama.commonbasic.contracts library (not served): ModuleEntitiesMetaData.
package com.alrito.contracts.common.dtos;

import com.alrito.common.layout.metadata.EntityTypeMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The entity types one module serves. The two lookups take a parameter, so JAXB does not see them
 * as properties.
 */
public class ModuleEntitiesMetaData {

	private String moduleId;
	private List<EntityTypeMetaData> entityTypesMetaData = new ArrayList<>();

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public List<EntityTypeMetaData> getEntityTypesMetaData() {
		return entityTypesMetaData;
	}

	public void setEntityTypesMetaData(List<EntityTypeMetaData> entityTypesMetaData) {
		this.entityTypesMetaData = entityTypesMetaData;
	}

	/**
	 * The metadata whose entity type is exactly entityType, or null.
	 */
	public EntityTypeMetaData getEntity(String entityType) {
		if (entityType == null || entityTypesMetaData == null)
			return null;
		for (EntityTypeMetaData metaData : entityTypesMetaData) {
			if (entityType.equals(metaData.getEntityType()))
				return metaData;
		}
		return null;
	}

	/**
	 * The metadata whose entity type has the same simple name (the part after the last dot),
	 * ignoring case, or null. "com.x.Item", "Item" and "item" all find the type "Item".
	 */
	public EntityTypeMetaData getSimpleEntity(String entityType) {
		if (entityType == null || entityTypesMetaData == null)
			return null;
		String simpleName = simpleName(entityType);
		for (EntityTypeMetaData metaData : entityTypesMetaData) {
			if (metaData.getEntityType() != null && simpleName.equalsIgnoreCase(simpleName(metaData.getEntityType())))
				return metaData;
		}
		return null;
	}

	private static String simpleName(String type) {
		return type.substring(type.lastIndexOf('.') + 1).trim();
	}
}

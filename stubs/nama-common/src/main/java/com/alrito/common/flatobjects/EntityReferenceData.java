// Stand-in for the maker's nama.common library (not served): EntityReferenceData.
package com.alrito.common.flatobjects;

import java.util.HashMap;
import java.util.Map;

/**
 * A reference to an ERP entity: its type, id, code, alternative code, names, and extra named
 * values of the referenced entity (e.g. "taxAuthorityCode").
 */
public class EntityReferenceData {

	private String entityType;
	private String id;
	private String code;
	private String altCode;
	private String name1;
	private String name2;
	private Map<String, Object> values = new HashMap<>();

	public EntityReferenceData() {
	}

	/**
	 * A reference by code.
	 */
	public EntityReferenceData(String entityType, String code) {
		this.entityType = entityType;
		this.code = code;
	}

	public static EntityReferenceData code(String entityType, String code) {
		return new EntityReferenceData(entityType, code);
	}

	public static EntityReferenceData id(String entityType, String id) {
		EntityReferenceData ref = new EntityReferenceData();
		ref.setEntityType(entityType);
		ref.setId(id);
		return ref;
	}

	/**
	 * The extra value with that name, or null.
	 */
	public Object get(String key) {
		return values == null ? null : values.get(key);
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAltCode() {
		return altCode;
	}

	public void setAltCode(String altCode) {
		this.altCode = altCode;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}
}

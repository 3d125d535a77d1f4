/*
 * Holds one service entry of the GUI config: the client class, its SOAP address and, for entity
 * services, the entity type and DTO class name. PROPERTY access makes JAXB bind through the
 * getters and setters rather than the fields. Because of that, the Class value is written and read
 * as a class name through the adapter on getKlass.
 */
package com.alrito.erp.guiserver;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One service of NamaGUIAppConfig: the client class, its SOAP address and, for entity services,
 * the entity type and DTO class name.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ServiceAddress {

	private Class klass;
	private String address;
	private String entityType;
	private String theDTOKlassName;

	/**
	 * JAXB needs a no-argument constructor to create instances when unmarshalling.
	 */
	public ServiceAddress() {
	}

	/**
	 * Covers services that are not entity services; entityType and theDTOKlassName stay null.
	 */
	public ServiceAddress(Class klass, String address) {
		this.klass = klass;
		this.address = address;
	}

	/**
	 * NamaClassAdapter turns the class into its fully qualified name in XML. A name that does not
	 * resolve reads back as null instead of failing the whole document.
	 */
	@XmlJavaTypeAdapter(NamaClassAdapter.class)
	public Class getKlass() {
		return klass;
	}

	public void setKlass(Class klass) {
		this.klass = klass;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getTheDTOKlassName() {
		return theDTOKlassName;
	}

	public void setTheDTOKlassName(String theDTOKlassName) {
		this.theDTOKlassName = theDTOKlassName;
	}
}

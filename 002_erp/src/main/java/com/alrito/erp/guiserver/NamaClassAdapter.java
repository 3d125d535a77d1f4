/*
 * JAXB adapter that stores a Class as its fully qualified name. A name that cannot be loaded is
 * logged and read back as null, and a null Class is written as null.
 */
package com.alrito.erp.guiserver;

import com.alrito.common.utilities.NaMaLogger;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class NamaClassAdapter extends XmlAdapter<String, Class> {

    @Override
    public Class unmarshal(String v) throws Exception {
	try {
	    return Class.forName(v.trim());
	} catch (Throwable ex) {
	    NaMaLogger.error(ex);
	    return null;
	}
    }

    @Override
    public String marshal(Class v) throws Exception {
	if (v != null) {
	    return v.getName();
	}
	return null;
    }
}

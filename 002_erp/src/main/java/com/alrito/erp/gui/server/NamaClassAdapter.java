/*
 * Maps classes to and from their names in XML; a name that can't be read or loaded, including a
 * null one, becomes null after the error is logged.
 */
package com.alrito.erp.gui.server;

import com.alrito.common.utilities.NaMaLogger;

import javax.xml.bind.annotation.adapters.XmlAdapter;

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

/*
 * Collects the non-abstract subtypes of BaseEntityDTO that ScanningUtils reports and caches them
 * in a static array shared by all instances. getKlasses runs the scan lazily on first use, and
 * setKlasses replaces that shared array.
 */
package com.alrito.erp.guiserver;

import com.alrito.contracts.common.dtos.BaseEntityDTO;
import com.alrito.specialserialization.ReflectionScanningUtil;
import com.alrito.specialserialization.ReflectionUtils;
import com.alrito.specialserialization.ScanningUtils;

import java.util.Set;

public class DTOClassesProvider implements ReflectionScanningUtil {

	private static Class[] klasses;

	@Override
	public void doSetup() {
		Set<Class<? extends BaseEntityDTO>> subTypesOf = ScanningUtils.getSubTypesOf(BaseEntityDTO.class);
		ReflectionUtils.removeAbstractClasses(subTypesOf);
		klasses = subTypesOf.toArray(new Class[0]);
	}

	@Override
	public Class[] getKlasses() {
		if (klasses == null)
			doSetup();
		return klasses;
	}

	@Override
	public void setKlasses(Class[] klasses) {
		DTOClassesProvider.klasses = klasses;
	}

	@Override
	public int order() {
		return 0;
	}

}

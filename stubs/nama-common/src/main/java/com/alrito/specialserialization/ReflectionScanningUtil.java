// Stand-in for the maker's nama.common library (not served): ReflectionScanningUtil.
package com.alrito.specialserialization;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A "scan the class path and keep the classes found" step. doSetup does the scan; order ranks
 * the steps. The default getKlasses/setKlasses keep the classes per instance in KlassesHolder.
 */
@SuppressWarnings("rawtypes")
public interface ReflectionScanningUtil {

	void doSetup();

	default int order() {
		return 0;
	}

	default Class[] getKlasses() {
		return KlassesHolder.KLASSES.get(this);
	}

	default void setKlasses(Class[] klasses) {
		if (klasses == null)
			KlassesHolder.KLASSES.remove(this);
		else
			KlassesHolder.KLASSES.put(this, klasses);
	}

	/**
	 * Storage for the default methods (an interface cannot hold instance state).
	 */
	final class KlassesHolder {

		private static final Map<ReflectionScanningUtil, Class[]> KLASSES = Collections
				.synchronizedMap(new WeakHashMap<>());

		private KlassesHolder() {
		}
	}
}

// Stand-in for the maker's nama.common library (not served): ReflectionUtils.
package com.alrito.specialserialization;

import java.lang.reflect.Modifier;
import java.util.Collection;

public class ReflectionUtils {

	/**
	 * Removes interfaces and abstract classes from the collection, in place.
	 */
	public static void removeAbstractClasses(Collection<? extends Class<?>> classes) {
		if (classes != null)
			classes.removeIf(klass -> klass.isInterface() || Modifier.isAbstract(klass.getModifiers()));
	}
}

// Stand-in for the maker's nama.common library (not served): ScanningUtils.
package com.alrito.specialserialization;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfoList;
import io.github.classgraph.ScanResult;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class path (and module path) scanning with ClassGraph, limited to the com.alrito packages.
 */
public class ScanningUtils {

	private static final String SCANNED_PACKAGE = "com.alrito";

	/**
	 * All loadable classes and interfaces under com.alrito that extend or implement the type, not
	 * the type itself.
	 */
	public static <T> Set<Class<? extends T>> getSubTypesOf(Class<T> type) {
		Set<Class<? extends T>> found = new LinkedHashSet<>();
		try (ScanResult scan = new ClassGraph().enableClassInfo().acceptPackages(SCANNED_PACKAGE).scan()) {
			ClassInfoList subTypes = type.isInterface() ? scan.getClassesImplementing(type)
					: scan.getSubclasses(type);
			for (Class<T> klass : subTypes.loadClasses(type))
				found.add(klass);
		}
		return found;
	}
}

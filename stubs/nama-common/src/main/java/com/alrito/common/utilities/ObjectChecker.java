// Stand-in for the maker's nama.common library (not served): ObjectChecker.
package com.alrito.common.utilities;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Null/empty/equality helpers. "Empty" means null, a blank CharSequence, or an empty Collection,
 * Map or array; any other object (including wrappers such as JavaFX properties) is not empty.
 */
public class ObjectChecker {

	public static boolean isEmptyOrNull(Object o) {
		if (o == null)
			return true;
		if (o instanceof CharSequence)
			return o.toString().trim().isEmpty();
		if (o instanceof Collection)
			return ((Collection<?>) o).isEmpty();
		if (o instanceof Map)
			return ((Map<?, ?>) o).isEmpty();
		if (o.getClass().isArray())
			return Array.getLength(o) == 0;
		return false;
	}

	public static boolean isNotEmptyOrNull(Object o) {
		return !isEmptyOrNull(o);
	}

	/**
	 * Not empty and, for a number, not zero.
	 */
	public static boolean isNotEmptyOrZero(Object o) {
		if (isEmptyOrNull(o))
			return false;
		if (o instanceof BigDecimal)
			return ((BigDecimal) o).signum() != 0;
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0;
		return true;
	}

	public static boolean isObjectNotEmptyOrZero(Object o) {
		return isNotEmptyOrZero(o);
	}

	public static boolean isAnyEmptyOrNull(Object... objs) {
		if (objs == null)
			return true;
		for (Object o : objs) {
			if (isEmptyOrNull(o))
				return true;
		}
		return false;
	}

	public static boolean isAnyNotEmptyOrNull(Object... objs) {
		if (objs == null)
			return false;
		for (Object o : objs) {
			if (isNotEmptyOrNull(o))
				return true;
		}
		return false;
	}

	public static boolean areAllNotEmptyOrNull(Object... objs) {
		return !isAnyEmptyOrNull(objs);
	}

	/**
	 * The first argument that is not empty, or null.
	 */
	@SafeVarargs
	public static <T> T getFirstNotEmptyObj(T... objs) {
		if (objs == null)
			return null;
		for (T o : objs) {
			if (isNotEmptyOrNull(o))
				return o;
		}
		return null;
	}

	/**
	 * The first argument that is neither empty nor numerically zero, or null.
	 */
	@SafeVarargs
	public static <T> T getFirstNotEmptyOrZero(T... objs) {
		if (objs == null)
			return null;
		for (T o : objs) {
			if (isNotEmptyOrZero(o))
				return o;
		}
		return null;
	}

	public static boolean areEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static boolean areNotEqual(Object a, Object b) {
		return !areEqual(a, b);
	}

	public static boolean isAnyEqualToFirst(Object first, Object... others) {
		if (others == null)
			return false;
		for (Object other : others) {
			if (areEqual(first, other))
				return true;
		}
		return false;
	}

	/**
	 * True for Boolean.TRUE and for the text "true" in any case.
	 */
	public static boolean isTrue(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof String)
			return "true".equalsIgnoreCase(((String) o).trim());
		return false;
	}

	public static boolean isFalseOrNull(Boolean b) {
		return b == null || !b;
	}

	public static String toStringOrEmpty(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String toStringOrNull(Object o) {
		return o == null ? null : o.toString();
	}

	/**
	 * The parsed number, or null for null, empty or unparsable text.
	 */
	public static Long tryParseLong(String s) {
		if (s == null)
			return null;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

// Stand-in for the maker's nama.common library (not served): StringUtils.
package com.alrito.common.utilities;

public class StringUtils {

	/**
	 * True if any of the others equals first, ignoring case.
	 */
	public static boolean isAnyEqualIgnoreCaseToFirst(String first, String... others) {
		if (others == null)
			return false;
		for (String other : others) {
			if (first == null ? other == null : first.equalsIgnoreCase(other))
				return true;
		}
		return false;
	}

	/**
	 * The text after the last separator; the whole string when the separator is absent or empty.
	 */
	public static String substringAfterLast(String s, String separator) {
		if (s == null || separator == null || separator.isEmpty())
			return s;
		int at = s.lastIndexOf(separator);
		return at < 0 ? s : s.substring(at + separator.length());
	}
}

// Stand-in for the maker's nama.upgrader library (not served): Platform.
package com.alrito.upgrader;

/**
 * Facts about how the program was started.
 */
public final class Platform {

	private Platform() {
	}

	/**
	 * True when the program runs in debug (development) mode, i.e. was started with -Ddebug=true.
	 */
	public static boolean isInDebugMode() {
		return "true".equalsIgnoreCase(System.getProperty("debug"));
	}
}

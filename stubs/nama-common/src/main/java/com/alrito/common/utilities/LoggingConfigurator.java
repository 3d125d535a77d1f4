// Stand-in for the maker's nama.common library (not served): LoggingConfigurator.
package com.alrito.common.utilities;

/**
 * Where NaMaLogger writes, and the debug / POS switches.
 */
public class LoggingConfigurator {

	private static volatile String logFileName = "nama.log";
	private static volatile boolean debugFromCode;

	/**
	 * The log file; a relative name is resolved against the working directory.
	 */
	public static void setALRITO_LOGFileName(String fileName) {
		logFileName = fileName;
	}

	/**
	 * Configures logging from code rather than a configuration file. True also turns debug mode
	 * on; false leaves debug mode to the system properties.
	 */
	public static void configureUsingCode(boolean debug) {
		debugFromCode = debug;
	}

	/**
	 * True when configured so from code or when the system property "debug" or "nama.debug" is
	 * "true".
	 */
	public static boolean isInDebugMode() {
		return debugFromCode || Boolean.getBoolean("debug") || Boolean.getBoolean("nama.debug");
	}

	/**
	 * True when running inside the POS application (system property "nama.pos" = "true").
	 */
	public static boolean isInPOS() {
		return Boolean.getBoolean("nama.pos");
	}

	static String logFileName() {
		return logFileName;
	}
}

/*
 * Reads and creates the weight-scale client's settings on top of the shared GeneralSettings store,
 * using the static properties and settingsFilePath it inherits. createSettingsFileIfNotFound must
 * run before the getters, because it points the store at weight-scale.properties and loads it.
 * When nothing loads, it fills in defaults and saves them. Typed getters turn raw property strings
 * into booleans and numbers and fall back to defaults when a value is missing or not valid.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utils.GeneralSettings;

public class WeightScaleGeneralSettings extends GeneralSettings {

	private static final String PRINTER_NAME = "printerName";
	private static final String MEASURE_COMMAND = "measureCommand";
	private static final String WEIGHT_SCALE_PORT = "weightScalePort";
	private static final String CAN_REPRINT = "canReprint";
	private static final String SERVER_TIMEOUT_SECONDS = "serverTimeoutSeconds";
	
	private static final long DEFAULT_SERVER_TIMEOUT_SECONDS = 60;

	public static String getLoginPassword() {
		return findSecuredPassword("loginpassword", "login");
	}

	public static String getLoginID() {
		return getProperty("loginid");
	}

	public static String getServerURL() {
		return getProperty("namaServerURL");
	}
	
	public static String getPrinterName() {
		return getProperty(PRINTER_NAME);
	}
	
	public static String getMeasureCommand() {
		return getProperty(MEASURE_COMMAND);
	}
	
	public static String getWeightScalePort() {
		return getProperty(WEIGHT_SCALE_PORT);
	}
	
	/**
	 * True when the value is exactly "1" or a value that ObjectChecker.isTrue accepts. A missing
	 * value gives false.
	 */
	public static Boolean getCanReprint() {
		return ObjectChecker.areEqual(getProperty(CAN_REPRINT), "1") || ObjectChecker.isTrue(getProperty(CAN_REPRINT));
	}

	public static long getServerTimeoutSeconds() {
		Long seconds = ObjectChecker.tryParseLong(getProperty(SERVER_TIMEOUT_SECONDS));
		// A missing, non-numeric, zero or negative value falls back to 60. For example, "abc" or
		// "0" gives 60, and "30" gives 30.
		return seconds != null && seconds > 0 ? seconds : DEFAULT_SERVER_TIMEOUT_SECONDS;
	}
	
	public static Integer getConnectionTimeout() {
		return timeoutMillis("connectionTimeout");
	}

	public static Integer getReceiveTimeout() {
		return timeoutMillis("receiveTimeout");
	}

	/**
	 * Turns the named setting into an int. A missing, non-numeric or non-positive value gives 0,
	 * which is also the default written to the file for both timeouts.
	 */
	private static Integer timeoutMillis(String settingId) {
		Long millis = ObjectChecker.tryParseLong(getProperty(settingId));
		return millis != null && millis > 0 ? millis.intValue() : 0;
	}
	
	public static void createSettingsFileIfNotFound() {
		// Clearing properties first makes the load below read from the new path, not reuse values
		// loaded earlier.
		properties = null;
		setSettingsFilePath("weight-scale.properties");

		if (ObjectChecker.isEmptyOrNull(settingsFilePath))
			throw new NullPointerException("Settings File path is empty");

		properties = GeneralSettings.load();
		// An empty or missing file leads to defaults being written, so the first run creates the
		// file.
		if (ObjectChecker.isEmptyOrNull(properties)) {
			initProperties();
		}
	}

	/**
	 * Writes defaults for every key this class reads, plus a few shared ones, and then saves them.
	 * Save errors are only logged, so the defaults stay in memory even if writing fails.
	 */
	private static void initProperties() {
		properties.setProperty("defaultlang", "Arabic");
		properties.setProperty("guiserver", "");
		properties.setProperty("namaServerURL", "");
		properties.setProperty("loginid", "admin");
		properties.setProperty("loginpassword", "CHANGE_ME");
		properties.setProperty(PRINTER_NAME, "");
		properties.setProperty(MEASURE_COMMAND, "");
		properties.setProperty(WEIGHT_SCALE_PORT, "");
		properties.setProperty(CAN_REPRINT, "1");
		properties.setProperty(SERVER_TIMEOUT_SECONDS, String.valueOf(DEFAULT_SERVER_TIMEOUT_SECONDS));
		properties.setProperty("connectionTimeout", "0");
		properties.setProperty("receiveTimeout", "0");
		setSettingsFilePath("weight-scale.properties");
		saveSetting(properties, e -> NaMaLogger.error(e));
	}
}

// Stand-in for the maker's nama.common library (not served): GeneralSettings.
package com.alrito.common.utils;

import com.alrito.common.utilities.NaMaLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Settings kept in a java.util.Properties file (UTF-8) at settingsFilePath; a relative path is
 * resolved against the working directory. Registered interceptors answer their properties
 * before the file does.
 */
public class GeneralSettings {

	protected static Properties properties;
	protected static String settingsFilePath = "settings.properties";

	private static final List<PropertyGetterInterceptor> interceptors = new CopyOnWriteArrayList<>();

	public GeneralSettings() {
	}

	public static void setSettingsFilePath(String path) {
		settingsFilePath = path;
	}

	/**
	 * Reads the settings file into properties and returns it; a missing file gives empty
	 * properties.
	 */
	public static Properties load() {
		Properties loaded = new Properties();
		File file = new File(settingsFilePath);
		if (file.isFile()) {
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				loaded.load(in);
			} catch (IOException e) {
				NaMaLogger.error("Could not read settings file " + file.getAbsolutePath(), e);
			}
		}
		properties = loaded;
		return loaded;
	}

	/**
	 * Writes the settings to the settings file, which then become the current ones; an I/O
	 * failure goes to onError.
	 */
	public static void saveSetting(Properties props, Consumer<Exception> onError) {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(settingsFilePath), StandardCharsets.UTF_8)) {
			props.store(out, null);
			properties = props;
		} catch (IOException e) {
			if (onError != null)
				onError.accept(e);
			else
				NaMaLogger.error(e);
		}
	}

	public static void addInterceptor(PropertyGetterInterceptor interceptor) {
		interceptors.add(interceptor);
	}

	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	/**
	 * The first interceptor that intercepts the key answers; otherwise the stored value, or
	 * defaultValue when it is missing or empty. The file is loaded on first use.
	 */
	public static String getProperty(String key, String defaultValue) {
		for (PropertyGetterInterceptor interceptor : interceptors) {
			if (interceptor.wouldIntercept(key))
				return interceptor.getProperty(key, defaultValue);
		}
		Properties current = properties;
		if (current == null)
			current = load();
		String value = current.getProperty(key);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	/**
	 * The password stored under key, decrypted when it carries CryptoUtils.PREFIX. purpose only
	 * names the password in the log when it cannot be decrypted (then null is returned).
	 */
	public static String findSecuredPassword(String key, String purpose) {
		String stored = getProperty(key);
		try {
			return CryptoUtils.decryptConsiderPrefix(stored);
		} catch (RuntimeException e) {
			NaMaLogger.error("Could not decrypt the " + purpose + " password stored under " + key, e);
			return null;
		}
	}

	/**
	 * Property "server", ending with "/"; null when empty.
	 */
	public static String getServerAddress() {
		String server = getProperty("server");
		if (server == null || server.trim().isEmpty())
			return null;
		server = server.trim();
		return server.endsWith("/") ? server : server + "/";
	}

	/**
	 * Property "guiserver", the GUI/report server URL.
	 */
	public static String getGuiServerURL() {
		return getProperty("guiserver");
	}
}

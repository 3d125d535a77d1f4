// Stand-in for the maker's nama.common library (not served): MessageTranslatorFromFile.
package com.alrito.common.utils.translation;

import com.alrito.common.constants.Language;
import com.alrito.common.utilities.NaMaLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Translations from two java.util.Properties files (UTF-8), one per language: key = text.
 */
public class MessageTranslatorFromFile extends MessageTranslator {

	private final Properties arabic;
	private final Properties english;

	public MessageTranslatorFromFile(Properties arabic, Properties english, int order) {
		super(order);
		this.arabic = arabic;
		this.english = english;
	}

	/**
	 * Loads both files from the class path root; a missing file gives no translations for its
	 * language.
	 */
	public static MessageTranslatorFromFile fromClassPathFiles(String arabicFile, String englishFile, int order) {
		return new MessageTranslatorFromFile(loadFromClassPath(arabicFile), loadFromClassPath(englishFile), order);
	}

	private static Properties loadFromClassPath(String name) {
		Properties texts = new Properties();
		String path = name.startsWith("/") ? name.substring(1) : name;
		try (InputStream in = open(path)) {
			if (in == null) {
				NaMaLogger.info("Translation file {0} is not on the class path", path);
				return texts;
			}
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				texts.load(reader);
			}
		} catch (IOException e) {
			NaMaLogger.error("Could not read translation file " + path, e);
		}
		return texts;
	}

	private static InputStream open(String path) {
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		InputStream in = context == null ? null : context.getResourceAsStream(path);
		if (in == null && MessageTranslatorFromFile.class.getClassLoader() != null)
			in = MessageTranslatorFromFile.class.getClassLoader().getResourceAsStream(path);
		if (in == null)
			in = ClassLoader.getSystemResourceAsStream(path);
		return in;
	}

	@Override
	public String translate(Language language, String key) {
		if (key == null)
			return null;
		return (language == Language.English ? english : arabic).getProperty(key);
	}
}

// Stand-in for the maker's nama.common library (not served): MessageTranslatorFromDB.
package com.alrito.common.utils.translation;

import com.alrito.common.constants.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * One database translation row: a message known by its Arabic and English texts. A key equal to
 * either text (trimmed, case ignored), or to one of the replacement keys, translates to the
 * row's text in the asked language. replacements lists further keys for the same message,
 * separated by line breaks or '|'. An empty target text means "no translation".
 */
public class MessageTranslatorFromDB extends MessageTranslator {

	private final String arabic;
	private final String english;
	private final List<String> keys = new ArrayList<>();

	public MessageTranslatorFromDB(String arabic, String english, String replacements, int order) {
		super(order);
		this.arabic = arabic;
		this.english = english;
		addKey(arabic);
		addKey(english);
		if (replacements != null) {
			for (String key : replacements.split("[\\r\\n|]+"))
				addKey(key);
		}
	}

	private void addKey(String key) {
		if (key != null && !key.trim().isEmpty())
			keys.add(key.trim());
	}

	@Override
	public String translate(Language language, String key) {
		if (key == null)
			return null;
		String wanted = key.trim();
		for (String known : keys) {
			if (known.equalsIgnoreCase(wanted)) {
				String text = language == Language.English ? english : arabic;
				return text == null || text.isEmpty() ? null : text;
			}
		}
		return null;
	}
}

// Stand-in for the maker's nama.common library (not served): TranslationUtil.
package com.alrito.common.utils.translation;

import com.alrito.common.constants.Language;
import com.alrito.common.utils.NaMaLayersConnector;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;

public class TranslationUtil {

	/**
	 * The text of key in the language from the registered translators and the connector's
	 * database translators (highest order first, first hit wins), else the key itself; then
	 * formatted with MessageFormat when arguments are given.
	 */
	public static String translate(Language language, String key, Object... args) {
		String text = null;
		if (key != null) {
			for (MessageTranslator translator : translators()) {
				text = translator.translate(language, key);
				if (text != null)
					break;
			}
		}
		if (text == null)
			text = key;
		return format(text, args);
	}

	private static List<MessageTranslator> translators() {
		List<MessageTranslator> all = AggregatedMessageTranslator.registeredTranslators();
		NaMaLayersConnector connector = NaMaLayersConnector.getInstance();
		if (connector != null) {
			try {
				List<MessageTranslator> fromDB = connector.getDBTranslators();
				if (fromDB != null) {
					for (MessageTranslator translator : fromDB) {
						if (translator != null)
							all.add(translator);
					}
				}
			} catch (RuntimeException e) {
				// database translations are optional; the others still apply
			}
		}
		all.sort(Comparator.comparingInt(MessageTranslator::getOrder).reversed());
		return all;
	}

	private static String format(String text, Object... args) {
		if (text == null || args == null || args.length == 0)
			return text;
		try {
			return MessageFormat.format(text, args);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}

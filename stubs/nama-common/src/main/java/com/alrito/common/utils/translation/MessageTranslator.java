// Stand-in for the maker's nama.common library (not served): MessageTranslator.
package com.alrito.common.utils.translation;

import com.alrito.common.constants.Language;

/**
 * A source of translations. Translators with a higher order are consulted first.
 */
public abstract class MessageTranslator {

	private final int order;

	protected MessageTranslator(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * The text of key in the language, or null when this translator does not know the key.
	 */
	public abstract String translate(Language language, String key);
}

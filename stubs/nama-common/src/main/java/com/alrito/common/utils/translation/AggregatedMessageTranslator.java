// Stand-in for the maker's nama.common library (not served): AggregatedMessageTranslator.
package com.alrito.common.utils.translation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The process-wide translators, kept sorted by order, highest first.
 */
public class AggregatedMessageTranslator {

	private static final List<MessageTranslator> translators = new ArrayList<>();

	public static void addTranslators(List<? extends MessageTranslator> added) {
		if (added == null)
			return;
		synchronized (translators) {
			for (MessageTranslator translator : added) {
				if (translator != null)
					translators.add(translator);
			}
			translators.sort(Comparator.comparingInt(MessageTranslator::getOrder).reversed());
		}
	}

	static List<MessageTranslator> registeredTranslators() {
		synchronized (translators) {
			return new ArrayList<>(translators);
		}
	}
}

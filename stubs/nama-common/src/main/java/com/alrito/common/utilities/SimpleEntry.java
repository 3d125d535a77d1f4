// Stand-in for the maker's nama.common library (not served): SimpleEntry.
package com.alrito.common.utilities;

import java.util.AbstractMap;

public class SimpleEntry<K, V> extends AbstractMap.SimpleEntry<K, V> {

	private static final long serialVersionUID = 1L;

	public SimpleEntry(K key, V value) {
		super(key, value);
	}
}

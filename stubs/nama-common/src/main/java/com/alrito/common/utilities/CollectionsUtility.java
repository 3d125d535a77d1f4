// Stand-in for the maker's nama.common library (not served): CollectionsUtility.
package com.alrito.common.utilities;

import java.util.HashMap;
import java.util.Map;

public class CollectionsUtility {

	/**
	 * A mutable map holding the one entry.
	 */
	public static <K, V> Map<K, V> map(K key, V value) {
		Map<K, V> map = new HashMap<>();
		map.put(key, value);
		return map;
	}
}

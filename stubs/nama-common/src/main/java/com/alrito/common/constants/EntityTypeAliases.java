// Stand-in for the maker's nama.common library (not served): EntityTypeAliases.
package com.alrito.common.constants;

import java.util.Map;

/**
 * Maps alternative entity-type names to their canonical name.
 */
public class EntityTypeAliases {

	/**
	 * Alias to canonical name. No aliases are known to this stand-in, so every name is canonical.
	 */
	private static final Map<String, String> ALIASES = Map.of();

	public static String canonical(String entityType) {
		if (entityType == null)
			return null;
		return ALIASES.getOrDefault(entityType, entityType);
	}
}

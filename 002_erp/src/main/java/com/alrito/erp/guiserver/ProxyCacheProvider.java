/*
 * Declares one operation, getMap, returning a raw HashMap.
 */
package com.alrito.erp.guiserver;

import java.util.HashMap;

public interface ProxyCacheProvider {

	HashMap getMap();
	
}

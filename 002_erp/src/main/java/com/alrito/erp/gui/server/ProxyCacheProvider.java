/*
 * Declares one accessor returning a raw, untyped HashMap.
 */
package com.alrito.erp.gui.server;

import java.util.HashMap;

public interface ProxyCacheProvider {

  HashMap getMap();
}

/*
 * Per-thread proxy cache that is off by default: getMap returns null until this thread calls
 * setActive(true), and each thread then gets its own separate map.
 */
package com.alrito.erp.gui.server;

import com.alrito.common.utilities.ObjectChecker;

import java.util.HashMap;

public class ThreadLocalProxyCacheProvider implements ProxyCacheProvider {

	private ThreadLocal<HashMap> map = ThreadLocal.withInitial(() -> new HashMap());
	private ThreadLocal<Boolean> active = ThreadLocal.withInitial(() -> false);

	public boolean isActive() {
		return ObjectChecker.isTrue(active.get());
	}

	public void setActive(boolean active) {
		this.active.set(active);
	}

	@Override
	public HashMap getMap() {
		if (ObjectChecker.isFalseOrNull(active.get()))
			return null;
		return map.get();
	}

}

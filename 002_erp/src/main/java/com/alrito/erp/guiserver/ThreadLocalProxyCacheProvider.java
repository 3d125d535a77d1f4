/*
 * Keeps a separate proxy map per thread and hands it out only while the current thread has called
 * setActive(true). Otherwise getMap returns null.
 */
package com.alrito.erp.guiserver;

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
		if (ObjectChecker.isFalseOrNull(active.get())) {
			return null;
		}
		return map.get();
	}

}

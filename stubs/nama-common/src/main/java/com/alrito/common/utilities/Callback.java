// Stand-in for the maker's nama.common library (not served): Callback.
package com.alrito.common.utilities;

@FunctionalInterface
public interface Callback<T> {

	/** A callback that does nothing; raw so it fits any Callback<X>. */
	@SuppressWarnings("rawtypes")
	Callback NULL = v -> {
	};

	void done(T value);
}

// Stand-in for the maker's nama.common library (not served): TriConsumer.
package com.alrito.common;

/**
 * A consumer of three values; it throws no checked exceptions.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

	void accept(A a, B b, C c);
}

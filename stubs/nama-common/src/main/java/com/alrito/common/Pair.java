// Stand-in for the maker's nama.common library (not served): Pair.
package com.alrito.common;

/**
 * Two values, either of which may be null.
 */
public class Pair<X, Y> {

	private X x;
	private Y y;

	public Pair() {
	}

	public Pair(X x, Y y) {
		this.x = x;
		this.y = y;
	}

	public X getX() {
		return x;
	}

	public void setX(X x) {
		this.x = x;
	}

	public Y getY() {
		return y;
	}

	public void setY(Y y) {
		this.y = y;
	}
}

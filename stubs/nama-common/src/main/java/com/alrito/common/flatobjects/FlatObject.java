// Stand-in for the maker's nama.common library (not served): FlatObject.
package com.alrito.common.flatobjects;

/**
 * A flattened entity row; the project uses it only as a type argument.
 */
public class FlatObject {

	public FlatObject() {
	}
}

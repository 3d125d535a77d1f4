// Stand-in for the maker's nama.common library (not served): ReportMetadata.
package com.alrito.common.layout.metadata;

/**
 * Report metadata; the project uses it only as a type argument.
 */
public class ReportMetadata {

	public ReportMetadata() {
	}
}

// Stand-in for the maker's nama.common library (not served): NaMaErrors.
package com.alrito.common.constants;

/**
 * Error types the server puts in ResultDTO.errorType; the text there is the constant's name.
 */
public enum NaMaErrors {
	/** The preparation-document line was already weighted. */
	WEIGHTED_BEFORE
}

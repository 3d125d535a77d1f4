// Stand-in for the maker's nama.commonbasic.contracts library (not served): NaMaUIException.
package com.alrito.contracts.common.exceptions;

/**
 * An error meant for the user, identified by a message (translation) key such as "technicalError".
 */
public class NaMaUIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NaMaUIException(String messageKey) {
		super(messageKey);
	}
}

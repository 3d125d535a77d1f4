// Stand-in for the maker's nama.commonbasic.contracts library (not served): DefaultApplicationInfo.
package com.alrito.contracts.util;

/**
 * The GUIApplicationInfo used when the application names none.
 */
public class DefaultApplicationInfo implements GUIApplicationInfo {

	public DefaultApplicationInfo() {
	}
}

// Stand-in for the maker's nama.common library (not served): PropertyGetterInterceptor.
package com.alrito.common.utils;

/**
 * A hook registered with GeneralSettings.addInterceptor: for the properties it intercepts, its
 * value replaces the stored one.
 */
public interface PropertyGetterInterceptor {

	boolean wouldIntercept(String id);

	String getProperty(String id, String defaultValue);
}

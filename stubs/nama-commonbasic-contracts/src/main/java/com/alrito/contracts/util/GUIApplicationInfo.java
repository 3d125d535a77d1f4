// Stand-in for the maker's nama.commonbasic.contracts library (not served): GUIApplicationInfo.
package com.alrito.contracts.util;

/**
 * Describes the GUI application using the services; NamaGUIAppConfig creates one by its class.
 */
public interface GUIApplicationInfo {
}

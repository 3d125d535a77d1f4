// Stand-in for the maker's nama.commonbasic.contracts library (not served): NaMaUtilityWS.
package com.alrito.contracts.common.services.base;

/**
 * Marks the utility service interfaces: a client for one of them that is not in the address list
 * is pointed at the basic module's address plus the interface's simple name in lower case.
 */
public interface NaMaUtilityWS {
}

// Stand-in for the maker's nama.commonbasic.contracts library (not served): DTOApproveFromURL.
package com.alrito.contracts.common.dtos.requests;

/**
 * Payload of the approve-from-URL operations; no member is used in this project.
 */
public class DTOApproveFromURL {
}

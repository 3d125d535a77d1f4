// Stand-in for the maker's nama.commonbasic.contracts library (not served): MarkRevisedRequest.
package com.alrito.contracts.common.dtos.requests;

/**
 * Request of the EntityService operation that takes it; no member is used in this project.
 */
public class MarkRevisedRequest extends ServiceRequest {
}

// Stand-in for the maker's nama.commonbasic.contracts library (not served): RequestCommitRequest.
package com.alrito.contracts.common.dtos.requests;

/**
 * Request of the EntityService operation that takes it; no member is used in this project.
 */
public class RequestCommitRequest extends ServiceRequest {
}

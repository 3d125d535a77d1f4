// Stand-in for the maker's nama.commonbasic.contracts library (not served): SaveDraftRequest.
package com.alrito.contracts.common.dtos.requests;

/**
 * Request of EntityService.saveDraft for an entity DTO of type T; no member is used in this project.
 */
public class SaveDraftRequest<T> extends ServiceRequest {
}

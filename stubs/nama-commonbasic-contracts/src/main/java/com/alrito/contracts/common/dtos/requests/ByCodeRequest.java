// Stand-in for the maker's nama.commonbasic.contracts library (not served): ByCodeRequest.
package com.alrito.contracts.common.dtos.requests;

/**
 * Asks for the record of an entity type that has a given business code.
 */
public class ByCodeRequest extends ServiceRequest {

	private String entityType;
	private String code;

	public ByCodeRequest() {
	}

	public ByCodeRequest(String entityType, String code) {
		this.entityType = entityType;
		this.code = code;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

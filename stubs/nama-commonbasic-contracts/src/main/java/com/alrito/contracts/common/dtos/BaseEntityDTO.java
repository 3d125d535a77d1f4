// Stand-in for the maker's nama.commonbasic.contracts library (not served): BaseEntityDTO.
package com.alrito.contracts.common.dtos;

import com.alrito.common.IBaseEntityDTO;

/**
 * Base of the ERP entity DTOs. Its concrete subclasses are found by classpath scanning and added to
 * the JAXB context of UnifiedEntityWS, so each needs a public no-arg constructor.
 */
public abstract class BaseEntityDTO implements IBaseEntityDTO {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

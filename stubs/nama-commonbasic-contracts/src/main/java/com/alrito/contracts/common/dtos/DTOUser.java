// Stand-in for the maker's nama.commonbasic.contracts library (not served): DTOUser.
package com.alrito.contracts.common.dtos;

/**
 * A user of the ERP: its id (from BaseEntityDTO), login id and display name.
 */
public class DTOUser extends BaseEntityDTO {

	private String loginId;
	private String name1;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}
}

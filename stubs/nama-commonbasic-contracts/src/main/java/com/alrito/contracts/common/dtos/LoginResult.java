// Stand-in for the maker's nama.commonbasic.contracts library (not served): LoginResult.
package com.alrito.contracts.common.dtos;

import com.alrito.common.ResultDTO;

import java.util.List;

/**
 * Answer of CoreWS.login: the user (null when the login failed), the user's dimension ids and the OTP id.
 */
public class LoginResult {

	private DTOUser userInfo;
	private List<String> dimensions;
	private String otpId;
	private ResultDTO result;

	public DTOUser getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(DTOUser userInfo) {
		this.userInfo = userInfo;
	}

	public List<String> getDimensions() {
		return dimensions;
	}

	public void setDimensions(List<String> dimensions) {
		this.dimensions = dimensions;
	}

	public String getOtpId() {
		return otpId;
	}

	public void setOtpId(String otpId) {
		this.otpId = otpId;
	}

	public ResultDTO getResult() {
		return result;
	}

	public void setResult(ResultDTO result) {
		this.result = result;
	}
}

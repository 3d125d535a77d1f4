// Stand-in for the maker's nama.commonbasic.contracts library (not served): LoginInfoInitializer.
package com.alrito.contracts.common.dtos;

import com.alrito.contracts.common.dtos.requests.ServiceRequest;

/**
 * Stamps the current client, language and login on every new ServiceRequest (see
 * ServiceRequest.setLoginInfoInitializer).
 */
public interface LoginInfoInitializer {

	void initializeLoginInfo(ServiceRequest request);
}

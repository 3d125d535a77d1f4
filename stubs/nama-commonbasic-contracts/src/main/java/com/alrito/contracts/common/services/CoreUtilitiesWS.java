// Stand-in for the maker's nama.commonbasic.contracts library (not served): CoreUtilitiesWS.
package com.alrito.contracts.common.services;

import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.results.GetResult;
import com.alrito.contracts.common.services.base.NaMaUtilityWS;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

/**
 * Core utility operations of the basic module.
 */
@WebService(targetNamespace = "http://services.common.contracts.alrito.com/")
@XmlSeeAlso(EntityReferenceData.class)
public interface CoreUtilitiesWS extends NaMaUtilityWS {

	/**
	 * A reference to the user the request is logged in as.
	 */
	@WebMethod
	@WebResult(name = "return")
	GetResult<EntityReferenceData> fetchCurrentUserAsRef(@WebParam(name = "request") ServiceRequest request)
			throws NaMaServiceExcepption;
}

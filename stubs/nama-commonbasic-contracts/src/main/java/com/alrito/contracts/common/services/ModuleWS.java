// Stand-in for the maker's nama.commonbasic.contracts library (not served): ModuleWS.
package com.alrito.contracts.common.services;

import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.contracts.common.dtos.PagedDTOTabularResult;
import com.alrito.contracts.common.dtos.requests.SearchRequest;
import com.alrito.contracts.common.dtos.results.GetResult;
import com.alrito.contracts.common.services.base.NaMaUtilityWS;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

/**
 * A module's search service over its value objects.
 */
@WebService(targetNamespace = "http://services.common.contracts.alrito.com/")
@XmlSeeAlso(EntityReferenceData.class)
public interface ModuleWS extends NaMaUtilityWS {

	/**
	 * The rows of the request's owner type matching its criteria, with the requested columns.
	 */
	@WebMethod
	@WebResult(name = "return")
	PagedDTOTabularResult searchFor(@WebParam(name = "request") SearchRequest request) throws NaMaServiceExcepption;

	/**
	 * How many rows of the request's owner type match its criteria.
	 */
	@WebMethod
	@WebResult(name = "return")
	GetResult<Long> countRecordsMatching(@WebParam(name = "request") SearchRequest request)
			throws NaMaServiceExcepption;
}

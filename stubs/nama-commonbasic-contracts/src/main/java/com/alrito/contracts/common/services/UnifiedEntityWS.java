// Stand-in for the maker's nama.commonbasic.contracts library (not served): UnifiedEntityWS.
package com.alrito.contracts.common.services;

import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.contracts.common.dtos.PagedDTOTabularResult;
import com.alrito.contracts.common.dtos.requests.ByCodeRequest;
import com.alrito.contracts.common.dtos.requests.TabularRequest;
import com.alrito.contracts.common.dtos.results.GetResult;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

/**
 * One SOAP port serving every entity type: each request names the entity type it is about.
 * BaseEntityServiceProxy forwards to it.
 */
@WebService(targetNamespace = "http://services.common.contracts.alrito.com/")
@XmlSeeAlso(EntityReferenceData.class)
public interface UnifiedEntityWS {

	/**
	 * A reference to the record of the request's entity type that has the request's business code.
	 */
	@WebMethod
	@WebResult(name = "return")
	GetResult<EntityReferenceData> findRefByBusinessCode(@WebParam(name = "request") ByCodeRequest request)
			throws NaMaServiceExcepption;

	/**
	 * A page of rows of the request's entity type, holding the requested columns.
	 */
	@WebMethod
	@WebResult(name = "return")
	PagedDTOTabularResult tabularListPage(@WebParam(name = "request") TabularRequest request)
			throws NaMaServiceExcepption;
}

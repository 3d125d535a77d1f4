// Stand-in for the maker's nama.commonbasic.contracts library (not served): CoreWS.
package com.alrito.contracts.common.services;

import com.alrito.common.constants.DBTranslationResp;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.contracts.common.dtos.LoginResult;
import com.alrito.contracts.common.dtos.ModuleDescription;
import com.alrito.contracts.common.dtos.requests.LoginRequest;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.results.ListResult;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

/**
 * The ERP's core SOAP service: log in, list the modules with their addresses, and the translations
 * kept in the database.
 */
@WebService(targetNamespace = "http://services.common.contracts.alrito.com/")
@XmlSeeAlso({ ModuleDescription.class, DBTranslationResp.class })
public interface CoreWS {

	@WebMethod
	@WebResult(name = "return")
	LoginResult login(@WebParam(name = "request") LoginRequest request) throws NaMaServiceExcepption;

	@WebMethod
	@WebResult(name = "return")
	ListResult<ModuleDescription> getAvailableModules(@WebParam(name = "request") ServiceRequest request)
			throws NaMaServiceExcepption;

	@WebMethod
	@WebResult(name = "return")
	ListResult<DBTranslationResp> getDBTranslations(@WebParam(name = "request") ServiceRequest request)
			throws NaMaServiceExcepption;
}

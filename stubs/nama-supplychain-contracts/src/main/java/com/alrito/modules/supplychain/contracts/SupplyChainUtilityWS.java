// Stand-in for the maker's nama.supplychain.contracts library (not served): SupplyChainUtilityWS.
package com.alrito.modules.supplychain.contracts;

import com.alrito.common.ServiceResponse;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.contracts.common.dtos.requests.SendRequest;
import com.alrito.contracts.common.dtos.results.GetResult;
import com.alrito.contracts.common.services.base.NaMaUtilityWS;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

/**
 * The supply-chain utility service the weight scale talks to. The payload of each SendRequest is
 * marshalled by its runtime type, so the payload and answer types are listed for JAXB.
 */
@WebService(targetNamespace = "http://contracts.supplychain.modules.alrito.com/")
@XmlSeeAlso({ DTOFetchWeightScaleConfigResult.class, DTOParseWeightBarcodeResponse.class,
		DTOWriteWeightScalePreparationDocReq.class, DTOWeightScaleAuthorityLine.class })
public interface SupplyChainUtilityWS extends NaMaUtilityWS {

	/**
	 * The weight-scale station configuration; the request carries no payload.
	 */
	@WebMethod
	@WebResult(name = "return")
	@SuppressWarnings("rawtypes")
	GetResult<DTOFetchWeightScaleConfigResult> fetchWeightScaleConfig(@WebParam(name = "request") SendRequest request)
			throws NaMaServiceExcepption;

	/**
	 * What the package barcode in the payload (a String) stands for.
	 */
	@WebMethod
	@WebResult(name = "return")
	@SuppressWarnings("rawtypes")
	GetResult<DTOParseWeightBarcodeResponse> parsePackageBarcode(@WebParam(name = "request") SendRequest request)
			throws NaMaServiceExcepption;

	/**
	 * Writes the weighed quantity of the payload (a DTOWriteWeightScalePreparationDocReq) into its
	 * preparation document and answers the temporary print id of its sticker. A line weighted before
	 * fails with the error type WEIGHTED_BEFORE.
	 */
	@WebMethod
	@WebResult(name = "return")
	@SuppressWarnings("rawtypes")
	GetResult<String> writeWeightScalePreparationDocAndGetTempPrintId(@WebParam(name = "request") SendRequest request)
			throws NaMaServiceExcepption;

	/**
	 * Marks the preparation-document line whose code is the payload as printed.
	 */
	@WebMethod
	@WebResult(name = "return")
	ServiceResponse updatePreparationDocLinePrintedField(@WebParam(name = "request") SendRequest<String> request)
			throws NaMaServiceExcepption;
}

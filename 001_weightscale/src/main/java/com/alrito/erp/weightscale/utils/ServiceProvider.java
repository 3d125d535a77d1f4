/*
 * Lazily created singleton that calls the supply-chain utility web service for the weight scale.
 * Each call first checks the connection by logging in if needed, then fills the login id and
 * password hash on the request and invokes the service. Service faults are logged, and their leaf
 * failure results are accumulated into the caller's WeightScaleResult instead of being thrown.
 * Callers must therefore check that result, and they may receive null data. fetchConfiguration is
 * the one call that turns such a failure into an exception.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.ResultDTO;
import com.alrito.common.ServiceResponse;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utils.ServerStringUtils;
import com.alrito.contracts.common.dtos.requests.SendRequest;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.results.GetResult;
import com.alrito.erp.guiserver.ServiceLoginProvider;
import com.alrito.erp.guiserver.ServiceUtility;
import com.alrito.modules.supplychain.contracts.DTOFetchWeightScaleConfigResult;
import com.alrito.modules.supplychain.contracts.DTOParseWeightBarcodeResponse;
import com.alrito.modules.supplychain.contracts.DTOWriteWeightScalePreparationDocReq;
import com.alrito.modules.supplychain.contracts.SupplyChainUtilityWS;

import java.math.BigDecimal;
import java.util.function.Function;

public class ServiceProvider {

	/**
	 * Static, but set in the constructor, so it stays null until getInstance has succeeded once.
	 */
	private static SupplyChainUtilityWS scWS;
	private static ServiceProvider instance;

	private ServiceProvider() {
		// If login fails, construction throws and instance stays null, so the next getInstance
		// tries again.
		if (connectionIsDown()) {
			throw new NaMaServiceExcepption(WeightScaleTranslator.translate("Can not connect to server"));
		}
		scWS = ServiceUtility.getUtilityServiceClient(SupplyChainUtilityWS.class);
	}

	public static ServiceProvider getInstance() {
		if (instance == null)
			instance = new ServiceProvider();
		return instance;
	}

	// Things for WeightScale

	public DTOFetchWeightScaleConfigResult fetchConfiguration() {
		// result collects the failures from sendServiceRequest. The thrown message prefers the
		// translated getEnMessage text and falls back to getArMessage when that is empty.
		WeightScaleResult result = new WeightScaleResult();
		var config = sendServiceRequest(new SendRequest(), r -> scWS.fetchWeightScaleConfig(r), result);
		if (result.isFailed()) {
			throw new NaMaServiceExcepption(ObjectChecker.getFirstNotEmptyObj(WeightScaleTranslator.translate(result.getEnMessage()), result.getArMessage()));
		}
		return config;
	}

	/**
	 * Returns null when the service call fails; the failure is then recorded in result.
	 */
	public DTOParseWeightBarcodeResponse parseBarcode(String code, WeightScaleResult result) {
		return sendServiceRequest(new SendRequest(code), r -> scWS.parsePackageBarcode(r), result);
	}

	public String writePreparationDoc(String requestEntityType, String lineCode, BigDecimal weightedQty, BigDecimal packageWeight, boolean sentByDevice, WeightScaleResult result) {
		DTOWriteWeightScalePreparationDocReq writeReq = new DTOWriteWeightScalePreparationDocReq();
		writeReq.setRequestEntityType(requestEntityType);
		writeReq.setLineCode(lineCode);
		writeReq.setWeightedQty(weightedQty);
		writeReq.setPackageWeight(packageWeight);
		writeReq.setSentByDevice(sentByDevice);
		// The lambda also accumulates the response's own result, so service-level messages reach
		// the caller even when the call did not throw.
		return sendServiceRequest(new SendRequest(writeReq), r -> {
			GetResult<String> response = scWS.writeWeightScalePreparationDocAndGetTempPrintId(r);
			result.accumulate(response.getResult());
			return response;
		}, result);
	}

	/**
	 * Only NaMaServiceExcepption is caught; other runtime exceptions from the call propagate. The
	 * connection check runs before every request, so each call may trigger a login.
	 */
	private <T> T sendServiceRequest(SendRequest request, Function<SendRequest, GetResult<T>> function, WeightScaleResult result) {
		if (connectionIsDown()) {
			throw new NaMaServiceExcepption(WeightScaleTranslator.translate("Can not connect to server"));
		}
		fillSendReqBasicData(request);
		T response = null;
		try {
			response = function.apply(request).getData();
		} catch (NaMaServiceExcepption e) {
			NaMaLogger.error(e);
			result.accumulate(ResultDTO.findLeafFailureResults(e.getFaultInfo()));
		}
		return response;
	}

	/**
	 * Same flow as sendServiceRequest, written out here because this service returns a
	 * ServiceResponse directly rather than a GetResult.
	 */
	public ServiceResponse fillPrintedField(String lineCode, WeightScaleResult result) {
		if (connectionIsDown()) {
			throw new NaMaServiceExcepption(WeightScaleTranslator.translate("Can not connect to server"));
		}
		SendRequest<String> request = new SendRequest(lineCode);
		fillSendReqBasicData(request);
		ServiceResponse response = null;
		try {
			response = scWS.updatePreparationDocLinePrintedField(request);
		} catch (NaMaServiceExcepption e) {
			NaMaLogger.error(e);
			result.accumulate(ResultDTO.findLeafFailureResults(e.getFaultInfo()));
		}
		return response;
	}

	public static boolean connectionIsUp() {
		return !connectionIsDown();
	}

	public static boolean connectionIsDown() {
		return noConnection();
	}

	/**
	 * Any exception from login counts as no connection; it is logged and swallowed.
	 */
	private static boolean noConnection() {
		try {
			ServiceLoginProvider.loginIfNotLoggedIn(WeightScaleGeneralSettings.getServerURL(), WeightScaleGeneralSettings.getLoginPassword(), WeightScaleGeneralSettings.getLoginID());
			return false;
		} catch (Exception exception) {
			NaMaLogger.error(exception);
			return true;
		}
	}

	private void fillSendReqBasicData(ServiceRequest req) {
		// Credentials held in WeightScaleUtils take precedence over the settings values. The
		// password is hashed with ServerStringUtils.hash before it is sent.
		req.setLoginId(ObjectChecker.getFirstNotEmptyObj(WeightScaleUtils.username, WeightScaleGeneralSettings.getLoginID()));
		req.setPasswordHash(ServerStringUtils.hash(ObjectChecker.getFirstNotEmptyObj(WeightScaleUtils.password, WeightScaleGeneralSettings.getLoginPassword())));
	}
}

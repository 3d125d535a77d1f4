// Stand-in for the ERP server's SOAP services: CoreWS, CoreUtilitiesWS, ModuleWS, UnifiedEntityWS and SupplyChainUtilityWS.
package stubs.erpserver;

import com.alrito.common.ResultDTO;
import com.alrito.common.ServiceResponse;
import com.alrito.common.constants.DBTranslationResp;
import com.alrito.common.constants.NaMaErrors;
import com.alrito.common.criteria.DTOCriteria;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.contracts.common.dtos.DTOUser;
import com.alrito.contracts.common.dtos.LoginResult;
import com.alrito.contracts.common.dtos.ModuleDescription;
import com.alrito.contracts.common.dtos.PagedDTOTabularResult;
import com.alrito.contracts.common.dtos.requests.ByCodeRequest;
import com.alrito.contracts.common.dtos.requests.LoginRequest;
import com.alrito.contracts.common.dtos.requests.SearchRequest;
import com.alrito.contracts.common.dtos.requests.SendRequest;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.requests.TabularRequest;
import com.alrito.contracts.common.dtos.results.DTOTabularResult;
import com.alrito.contracts.common.dtos.results.GetResult;
import com.alrito.contracts.common.dtos.results.ListResult;
import com.alrito.contracts.common.services.CoreUtilitiesWS;
import com.alrito.contracts.common.services.CoreWS;
import com.alrito.contracts.common.services.ModuleWS;
import com.alrito.contracts.common.services.UnifiedEntityWS;
import com.alrito.modules.supplychain.contracts.DTOFetchWeightScaleConfigResult;
import com.alrito.modules.supplychain.contracts.DTOParseWeightBarcodeResponse;
import com.alrito.modules.supplychain.contracts.DTOWriteWeightScalePreparationDocReq;
import com.alrito.modules.supplychain.contracts.SupplyChainUtilityWS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The SOAP service implementations. Every call's login id and password hash are checked against
 * the users of the data, except getDBTranslations, which the client asks for before logging in too.
 */
public class SoapServices {

	static NaMaServiceExcepption fault(String message) {
		return new NaMaServiceExcepption(message, ResultDTO.fail(message));
	}

	static <T> GetResult<T> ok(T data) {
		GetResult<T> result = new GetResult<>();
		result.setData(data);
		result.setResult(new ResultDTO());
		return result;
	}

	/**
	 * The user the request is logged in as, or a fault.
	 */
	static ErpData.User check(ServiceRequest request) {
		ErpData.User user = ErpServerStandIn.user(request.getLoginId(), request.getPasswordHash());
		if (user == null)
			throw fault("Wrong login id or password");
		return user;
	}

	public static class Core implements CoreWS {

		@Override
		public LoginResult login(LoginRequest request) {
			ErpData.User user = check(request);
			DTOUser dto = new DTOUser();
			dto.setId(user.id);
			dto.setLoginId(user.loginId);
			dto.setName1(user.name1);
			LoginResult result = new LoginResult();
			result.setUserInfo(dto);
			result.setDimensions(new ArrayList<>());
			result.setResult(new ResultDTO());
			return result;
		}

		@Override
		public ListResult<ModuleDescription> getAvailableModules(ServiceRequest request) {
			check(request);
			ListResult<ModuleDescription> result = new ListResult<>();
			result.setList(ErpServerStandIn.data().modules);
			result.setResult(new ResultDTO());
			return result;
		}

		@Override
		public ListResult<DBTranslationResp> getDBTranslations(ServiceRequest request) {
			ListResult<DBTranslationResp> result = new ListResult<>();
			result.setList(ErpServerStandIn.data().dbTranslations);
			result.setResult(new ResultDTO());
			return result;
		}
	}

	public static class CoreUtilities implements CoreUtilitiesWS {

		@Override
		public GetResult<EntityReferenceData> fetchCurrentUserAsRef(ServiceRequest request) {
			ErpData.User user = check(request);
			EntityReferenceData ref = new EntityReferenceData("User", user.loginId);
			ref.setId(user.id);
			ref.setName1(user.name1);
			return ok(ref);
		}
	}

	public static class Module implements ModuleWS {

		@Override
		public PagedDTOTabularResult searchFor(SearchRequest request) {
			check(request);
			return page(matching(ErpServerStandIn.data().valueObjects.get(request.getOwnerType()), request.getCriteria()),
					request.getColumns(), 0, request.getMaxRecords());
		}

		@Override
		public GetResult<Long> countRecordsMatching(SearchRequest request) {
			check(request);
			return ok((long) matching(ErpServerStandIn.data().valueObjects.get(request.getOwnerType()), request.getCriteria()).size());
		}
	}

	/**
	 * The rows (none for null) meeting every condition; a reference is compared by its code.
	 */
	static List<Map<String, Object>> matching(List<Map<String, Object>> rows, DTOCriteria criteria) {
		List<Map<String, Object>> matching = new ArrayList<>();
		for (Map<String, Object> row : rows == null ? List.<Map<String, Object>>of() : rows) {
			boolean match = true;
			for (DTOCriteria.Condition condition : criteria == null ? List.<DTOCriteria.Condition>of() : criteria.getConditions()) {
				Object value = row.get(condition.getField());
				if (value instanceof Map)
					value = ((Map<?, ?>) value).get("code");
				match &= Objects.equals(condition.getValue(), value == null ? null : value.toString());
			}
			if (match)
				matching.add(row);
		}
		return matching;
	}

	/**
	 * The rows from the 0-based first one, at most max of them (below 1: all), with the columns; an
	 * object value becomes a reference.
	 */
	static PagedDTOTabularResult page(List<Map<String, Object>> rows, List<String> columns, int first, int max) {
		PagedDTOTabularResult result = new PagedDTOTabularResult();
		for (Map<String, Object> row : rows.subList(Math.min(Math.max(first, 0), rows.size()), rows.size())) {
			if (max > 0 && result.getList().size() >= max)
				break;
			DTOTabularResult line = new DTOTabularResult();
			for (String column : columns) {
				Object value = row.get(column);
				line.put(column, value instanceof Map ? ErpServerStandIn.JSON.convertValue(value, EntityReferenceData.class) : value);
			}
			result.getList().add(line);
		}
		result.setResult(new ResultDTO());
		return result;
	}

	/**
	 * Every entity type's records, from the data's entities.
	 */
	public static class UnifiedEntity implements UnifiedEntityWS {

		@Override
		public GetResult<EntityReferenceData> findRefByBusinessCode(ByCodeRequest request) {
			check(request);
			for (Map<String, Object> row : ErpServerStandIn.data().entities.getOrDefault(request.getEntityType(), List.of())) {
				if (Objects.equals(request.getCode(), row.get("code"))) {
					EntityReferenceData ref = ErpServerStandIn.JSON.convertValue(row, EntityReferenceData.class);
					ref.setEntityType(request.getEntityType());
					return ok(ref);
				}
			}
			GetResult<EntityReferenceData> result = new GetResult<>();
			result.setResult(ResultDTO.fail(request.getEntityType() + " " + request.getCode() + " is not found"));
			return result;
		}

		@Override
		public PagedDTOTabularResult tabularListPage(TabularRequest request) {
			check(request);
			return page(matching(ErpServerStandIn.data().entities.get(request.getEntityType()), request.getCriteria()),
					request.getColumns(), request.getFirstRecord(), request.getMaxRecords());
		}
	}

	public static class SupplyChainUtility implements SupplyChainUtilityWS {

		@Override
		@SuppressWarnings("rawtypes")
		public GetResult<DTOFetchWeightScaleConfigResult> fetchWeightScaleConfig(SendRequest request) {
			check(request);
			return ok(ErpServerStandIn.data().weightScaleConfig);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public GetResult<DTOParseWeightBarcodeResponse> parsePackageBarcode(SendRequest request) {
			check(request);
			DTOParseWeightBarcodeResponse response = ErpServerStandIn.data().barcodes.get(request.getData());
			if (response == null)
				throw fault("Barcode " + request.getData() + " is not found");
			return ok(response);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public GetResult<String> writeWeightScalePreparationDocAndGetTempPrintId(SendRequest request) {
			ErpData.User user = check(request);
			if (!(request.getData() instanceof DTOWriteWeightScalePreparationDocReq))
				throw fault("No preparation document line was sent");
			DTOWriteWeightScalePreparationDocReq req = (DTOWriteWeightScalePreparationDocReq) request.getData();
			if (ErpServerStandIn.line(req.getLineCode()) == null)
				throw fault("Preparation document line " + req.getLineCode() + " is not found");
			synchronized (ErpServerStandIn.RECEIVED) {
				if (ErpServerStandIn.save(req.getLineCode()) != null) {
					GetResult<String> result = new GetResult<>();
					result.setResult(ResultDTO.fail("Line " + req.getLineCode() + " was weighted before"));
					result.getResult().setErrorType(NaMaErrors.WEIGHTED_BEFORE.name());
					return result;
				}
				String tempPrintId = "TP-" + (ErpServerStandIn.RECEIVED.saves.size() + 1);
				Map<String, Object> save = new LinkedHashMap<>();
				save.put("tempPrintId", tempPrintId);
				save.put("lineCode", req.getLineCode());
				save.put("requestEntityType", req.getRequestEntityType());
				save.put("weightedQty", req.getWeightedQty());
				save.put("packageWeight", req.getPackageWeight());
				save.put("sentByDevice", req.getSentByDevice());
				save.put("loginId", user.loginId);
				ErpServerStandIn.RECEIVED.saves.add(save);
				return ok(tempPrintId);
			}
		}

		@Override
		public ServiceResponse updatePreparationDocLinePrintedField(SendRequest<String> request) {
			ErpData.User user = check(request);
			if (ErpServerStandIn.line(request.getData()) == null)
				throw fault("Preparation document line " + request.getData() + " is not found");
			ErpServerStandIn.RECEIVED.printed.add(Map.of("lineCode", request.getData(), "loginId", user.loginId));
			ServiceResponse response = new ServiceResponse();
			response.setResult(new ResultDTO());
			return response;
		}
	}
}

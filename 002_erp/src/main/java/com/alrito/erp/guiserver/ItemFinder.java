/*
 * Resolves a code to the entity reference in the "item" field of the first matching DTOInvItemCode
 * value object, searched through the "basic" module service.
 */
package com.alrito.erp.guiserver;

import com.alrito.common.criteria.DTOCriteriaBuilder;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.contracts.common.dtos.PagedDTOTabularResult;
import com.alrito.contracts.common.dtos.requests.SearchRequest;
import com.alrito.contracts.common.services.ModuleWS;

import java.util.Arrays;

public class ItemFinder {

	public static EntityReferenceData findItemByCode(String code) {
		
		ModuleWS ws = ServiceUtility.getModuleServiceClient("basic");
		PagedDTOTabularResult result = ws.searchFor(SearchRequest.createValueObjectSearchRequest(
				"com.alrito.modules.supplychain.contracts.valueobjects.DTOInvItemCode",
				DTOCriteriaBuilder.create().field("code").equal(code).build(), Arrays.asList("item"), 1));
		// A null result or no rows gives null; when several rows match, only the first row's
		// "item" value is used.
		if (!ObjectChecker.isEmptyOrNull(result) && !ObjectChecker.isEmptyOrNull(result.getList())) {
			return (EntityReferenceData) result.getList().get(0).get("item");
		}
		return null;
	}
}

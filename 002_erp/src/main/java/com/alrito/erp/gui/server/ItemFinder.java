/*
 * Looks up an item reference by its code: it searches the basic module's service for the value
 * object whose code field equals the given code and returns the item column of the first row, or
 * null when nothing comes back.
 */
package com.alrito.erp.gui.server;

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
        PagedDTOTabularResult pagedDTOTabularResult = ws.searchFor(
                SearchRequest
                        .createValueObjectSearchRequest("com.alrito.modules.supplychain.contracts.valueobjects.DTOInvItemCode",
                                DTOCriteriaBuilder.create().field("code").equal(code).build(), Arrays.asList("item"), 1));
        // Both checks are needed, since the result object and its row list may each be empty or
        // null, and either case ends in null.
        if (!ObjectChecker.isEmptyOrNull(pagedDTOTabularResult)) {
            if (!ObjectChecker.isEmptyOrNull(pagedDTOTabularResult.getList())) {
                return (EntityReferenceData) pagedDTOTabularResult.getList().get(0).get("item");
            }
        }
        return null;
    }
}

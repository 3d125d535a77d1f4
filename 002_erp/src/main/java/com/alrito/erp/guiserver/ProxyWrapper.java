/*
 * Implements EntityService for any entity by forwarding calls to a remote service through the
 * Apache CXF Client behind a generated proxy. Each shown operation goes through callByName, which
 * invokes the remote operation named by a string with the request as its only argument. It then
 * casts the first returned value to the declared result type. The wrapper keeps no state beyond
 * that client, and the operation name strings must match the operations the service exposes, since
 * nothing checks them at compile time.
 */
package com.alrito.erp.guiserver;

import com.alrito.common.ServiceResponse;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.flatobjects.FlatObject;
import com.alrito.contracts.common.dtos.PagedDTOTabularResult;
import com.alrito.contracts.common.dtos.requests.ApproveRequest;
import com.alrito.contracts.common.dtos.requests.ByCodeRequest;
import com.alrito.contracts.common.dtos.requests.ByIdRequest;
import com.alrito.contracts.common.dtos.requests.ChangeCapabilitiesRequest;
import com.alrito.contracts.common.dtos.requests.CreateNewRequest;
import com.alrito.contracts.common.dtos.requests.DTOApproveFromURL;
import com.alrito.contracts.common.dtos.requests.EntityOperationRequest;
import com.alrito.contracts.common.dtos.requests.EntityServiceRequest;
import com.alrito.contracts.common.dtos.requests.FindByBusinessCodeRequest;
import com.alrito.contracts.common.dtos.requests.FindByIDRequest;
import com.alrito.contracts.common.dtos.requests.GetApprovalRequest;
import com.alrito.contracts.common.dtos.requests.ListPageMatchingRequest;
import com.alrito.contracts.common.dtos.requests.ListRequest;
import com.alrito.contracts.common.dtos.requests.MarkRevisedRequest;
import com.alrito.contracts.common.dtos.requests.NavigationRequest;
import com.alrito.contracts.common.dtos.requests.RequestCommitRequest;
import com.alrito.contracts.common.dtos.requests.SaveDraftRequest;
import com.alrito.contracts.common.dtos.requests.SearchRequest;
import com.alrito.contracts.common.dtos.requests.SendRequest;
import com.alrito.contracts.common.dtos.requests.TabularRequest;
import com.alrito.contracts.common.dtos.results.CreateNewResult;
import com.alrito.contracts.common.dtos.results.DeleteResult;
import com.alrito.contracts.common.dtos.results.FlatListEntityResult;
import com.alrito.contracts.common.dtos.results.GetResult;
import com.alrito.contracts.common.dtos.results.ListEntityResult;
import com.alrito.contracts.common.dtos.results.ListResult;
import com.alrito.contracts.common.dtos.results.ListTimelineResult;
import com.alrito.contracts.common.dtos.results.RequestCommitResult;
import com.alrito.contracts.common.dtos.results.SaveDraftResult;
import com.alrito.contracts.common.exceptions.NaMaUIException;
import com.alrito.contracts.common.services.base.EntityService;
import com.alrito.infra.contractsbase.common.approval.DTOApprovalCase;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;

public class ProxyWrapper<DTO, RefDTO> implements EntityService<DTO, RefDTO> {

	/**
	 * Taken from the proxy at construction; calls go through it by operation name rather than
	 * through the proxy's typed methods.
	 */
	private Client client;

	@SuppressWarnings("unchecked")
	private <T> T callByName(String methodName, Object arg) {
		Object[] result = null;
		try {
			result = client.invoke(methodName, new Object[] { arg });
		} catch(Exception e) {
			if (e instanceof RuntimeException r) {
				throw r;
			} else {
				throw new NaMaServiceExcepption(e);
			}
		}
		if(result.length>1)
			throw new NaMaUIException("technicalError");
		// A wrong result class fails with ClassCastException in the calling wrapper method. A
		// wrong type argument, such as a GetResult<Long> holding another type, fails only where
		// the value is used.
		return (T) result[0];
	}

	/**
	 * The proxy must be a CXF client proxy, since ClientProxy.getClient reads the client from it.
	 */
	public ProxyWrapper(Object proxy) {
		super();
		this.client = ClientProxy.getClient(proxy);
	}

	@Override
	public CreateNewResult<DTO> createNew(CreateNewRequest serviceRequest) throws NaMaServiceExcepption {
		return callByName("createNew", serviceRequest);
	}

	@Override
	public CreateNewResult<DTO> duplicate(ByIdRequest duplicateRequest) throws NaMaServiceExcepption {
		return callByName("duplicate", duplicateRequest);
	}

	@Override
	public SaveDraftResult<DTO> saveDraft(SaveDraftRequest<DTO> saveDraftRequest) throws NaMaServiceExcepption {
		 return callByName("saveDraft", saveDraftRequest);
	}
	/**
	 * Sent with a SaveDraftRequest but typed as a RequestCommitResult, so the remote saveAndCommit
	 * operation must return that class for the cast to hold.
	 */
	public RequestCommitResult<DTO> saveAndCommit(SaveDraftRequest<DTO> saveAndCommitRequest) throws NaMaServiceExcepption {
		return callByName("saveAndCommit", saveAndCommitRequest);
	}
	@Override
	public GetResult<DTO> findByID(FindByIDRequest id) throws NaMaServiceExcepption {
		return callByName("findByID", id);
	}

	@Override
	public GetResult<DTO> findByBusinessCode(FindByBusinessCodeRequest code) throws NaMaServiceExcepption {
		return callByName("findByBusinessCode", code);
	}

	@Override
	public ListResult<DTO> listPageMatching(ListPageMatchingRequest servicerequest) throws NaMaServiceExcepption {
		return callByName("listPageMatching", servicerequest);
	}

	@Override
	public RequestCommitResult<DTO> requestCommit(RequestCommitRequest  requestCommit) throws NaMaServiceExcepption {
		return callByName("requestCommit", requestCommit);
	}

	@Override
	public GetResult<RefDTO> findRefByBusinessCode(ByCodeRequest findRefRequest) throws NaMaServiceExcepption {
		// The Ref variants put RefDTO rather than DTO in the result, resting on the same unchecked
		// cast.
		return callByName("findRefByBusinessCode", findRefRequest);
	}

	@Override
	public GetResult<RefDTO> findRefById(ByIdRequest findRefByIdRequest) throws NaMaServiceExcepption {
		return callByName("findRefById", findRefByIdRequest);
	}

	@Override
	public DeleteResult delete(EntityOperationRequest id) throws NaMaServiceExcepption {
		return callByName("delete", id);
	}

	@Override
	public GetResult<Long> count(EntityServiceRequest serviceRequest) throws NaMaServiceExcepption {
		// count, getCurrentRecordOrderInList and countRecordsMatching return GetResult<Long>; the
		// Long itself is not checked here.
		return callByName("count", serviceRequest);
	}

	@Override
	public PagedDTOTabularResult tabularListPage(TabularRequest request) throws NaMaServiceExcepption {
		// tabularListPage and search both return a PagedDTOTabularResult.
		return callByName("tabularListPage", request);
	}

	@Override
	public GetResult<DTO> navigate(NavigationRequest request) throws NaMaServiceExcepption {
		return callByName("navigate", request);
	}

	@Override
	public GetResult<Long> getCurrentRecordOrderInList(NavigationRequest request) throws NaMaServiceExcepption {
		return callByName("getCurrentRecordOrderInList", request);
	}

	public PagedDTOTabularResult search(SearchRequest request) throws NaMaServiceExcepption {
		return callByName("search", request);
	}

	@Override
	public String getServiceEntityType() {
		// No request is passed, yet the operation is still invoked with a one-element array
		// holding null.
		return callByName("getServiceEntityType", null);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ListEntityResult list(ListRequest request) throws NaMaServiceExcepption {
		return callByName("list", request);
	}

	@Override
	public FlatListEntityResult listFlat(ListRequest request) throws NaMaServiceExcepption {
		return callByName("listFlat", request);
	}
	
	@Override
	public ListTimelineResult listForTimeline(ListRequest request) throws NaMaServiceExcepption {
		return callByName("listForTimeline", request);
	}

	
	@Override
	public ListResult<DTOApprovalCase> getApprovalHistory(GetApprovalRequest request) throws NaMaServiceExcepption {
		// The approval calls return DTOApprovalCase results; the URL variants take their data
		// wrapped in a SendRequest of DTOApproveFromURL.
		return callByName("getApprovalHistory", request);
	}

	@Override
	public GetResult<DTOApprovalCase> approve(ApproveRequest request) throws NaMaServiceExcepption {
		return callByName("approve", request);
	}

	@Override
	public GetResult<Boolean> shouldShowCommentBoxForApprovalURL(SendRequest<DTOApproveFromURL> request) throws NaMaServiceExcepption {
		return callByName("shouldShowCommentBoxForApprovalURL", request);
	}

	@Override
	public GetResult<DTOApprovalCase> approveFromURL(SendRequest<DTOApproveFromURL> request)
			throws NaMaServiceExcepption {
		return callByName("approveFromURL", request);
	}

	@Override
	public GetResult<DTOApprovalCase> getCurrentApprovalCase(GetApprovalRequest request) throws NaMaServiceExcepption {
		return callByName("getCurrentApprovalCase", request);
	}

	@Override
	public ListResult<RefDTO> listPageMatchingRef(ListPageMatchingRequest servicerequest)
			throws NaMaServiceExcepption {
		return callByName("listPageMatchingRef", servicerequest);
	}

	@Override
	public ListResult<FlatObject> listPageMatchingFlat(ListPageMatchingRequest servicerequest) throws NaMaServiceExcepption {
		return callByName("listPageMatchingFlat", servicerequest);
	}

	/**
	 * The maintenance operations reReplicate, reCommit, markRevised, restoreDeletedRecord and
	 * changeCapability return a plain ServiceResponse.
	 */
	@Override
	public ServiceResponse reReplicate(EntityOperationRequest id) throws NaMaServiceExcepption {
		return callByName("reReplicate", id);
	}

	@Override
	public ServiceResponse reCommit(EntityOperationRequest id) throws NaMaServiceExcepption {
		return callByName("reCommit", id);
	}

	@Override
	public ServiceResponse markRevised(MarkRevisedRequest id) throws NaMaServiceExcepption {
		return callByName("markRevised", id);
	}

	@Override
	public ServiceResponse restoreDeletedRecord(FindByIDRequest id) throws NaMaServiceExcepption {
		return callByName("restoreDeletedRecord", id);
	}

	@Override
	public ServiceResponse changeCapability(ChangeCapabilitiesRequest request) throws NaMaServiceExcepption {
		return callByName("changeCapability", request);
	}

	@Override
	public GetResult<Long> countRecordsMatching(ListPageMatchingRequest request) throws NaMaServiceExcepption {
		// Takes the same ListPageMatchingRequest as listPageMatching but returns a GetResult<Long>
		// rather than a page.
		return callByName("countRecordsMatching", request);
	}
}

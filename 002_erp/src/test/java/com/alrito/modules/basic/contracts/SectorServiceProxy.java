/*
 * Serves as the wrapper class for the Sector entity type.
 * ServiceUtility.getServiceClient("Sector") returns an instance of it whose handler is a
 * UnifiedEntityWS client for the requested server address, and a different address gets its own
 * instance. getServiceEntityType ties the class to the type name. Every other method declared here
 * throws at once, before anything is sent.
 */
package com.alrito.modules.basic.contracts;

import com.alrito.common.ServiceResponse;
import com.alrito.contracts.common.dtos.requests.*;
import com.alrito.contracts.common.dtos.results.*;
import com.alrito.contracts.common.services.BaseEntityServiceProxy;

/**
 * What a caller's module contracts hand in: the wrapper of one entity type, named by the server's
 * module metadata (erp-server-data.json). Only the operations UnifiedEntityWS offers are served.
 */
@SuppressWarnings("rawtypes")
public class SectorServiceProxy extends BaseEntityServiceProxy {

	/**
	 * Must equal the entity type in the module metadata; NamaGUIAppConfig maps "Sector" to this
	 * class.
	 */
	@Override
	public String getServiceEntityType() {
		return "Sector";
	}

	/**
	 * A new exception is built on each call, so every throw carries its own stack trace.
	 */
	private static UnsupportedOperationException notOffered() {
		return new UnsupportedOperationException("Not offered by UnifiedEntityWS");
	}

	/**
	 * The request argument is never read; the operation refuses whatever it is given.
	 */
	public CreateNewResult createNew(CreateNewRequest r) { throw notOffered(); }
	public CreateNewResult duplicate(ByIdRequest r) { throw notOffered(); }
	public SaveDraftResult saveDraft(SaveDraftRequest r) { throw notOffered(); }
	public GetResult findByID(FindByIDRequest r) { throw notOffered(); }
	public GetResult findByBusinessCode(FindByBusinessCodeRequest r) { throw notOffered(); }
	public ListResult listPageMatching(ListPageMatchingRequest r) { throw notOffered(); }
	public RequestCommitResult requestCommit(RequestCommitRequest r) { throw notOffered(); }
	public GetResult findRefById(ByIdRequest r) { throw notOffered(); }
	public DeleteResult delete(EntityOperationRequest r) { throw notOffered(); }
	public GetResult count(EntityServiceRequest r) { throw notOffered(); }
	public GetResult navigate(NavigationRequest r) { throw notOffered(); }
	public GetResult getCurrentRecordOrderInList(NavigationRequest r) { throw notOffered(); }
	public ListEntityResult list(ListRequest r) { throw notOffered(); }
	public FlatListEntityResult listFlat(ListRequest r) { throw notOffered(); }
	public ListTimelineResult listForTimeline(ListRequest r) { throw notOffered(); }
	public ListResult getApprovalHistory(GetApprovalRequest r) { throw notOffered(); }
	public GetResult approve(ApproveRequest r) { throw notOffered(); }
	public GetResult shouldShowCommentBoxForApprovalURL(SendRequest r) { throw notOffered(); }
	public GetResult approveFromURL(SendRequest r) { throw notOffered(); }
	public GetResult getCurrentApprovalCase(GetApprovalRequest r) { throw notOffered(); }
	public ListResult listPageMatchingRef(ListPageMatchingRequest r) { throw notOffered(); }
	public ListResult listPageMatchingFlat(ListPageMatchingRequest r) { throw notOffered(); }
	public ServiceResponse reReplicate(EntityOperationRequest r) { throw notOffered(); }
	public ServiceResponse reCommit(EntityOperationRequest r) { throw notOffered(); }
	public ServiceResponse markRevised(MarkRevisedRequest r) { throw notOffered(); }
	public ServiceResponse restoreDeletedRecord(FindByIDRequest r) { throw notOffered(); }
	public ServiceResponse changeCapability(ChangeCapabilitiesRequest r) { throw notOffered(); }
	/**
	 * A count through this wrapper also throws. Counting records works only through ModuleWS, for
	 * example via ServiceUtility.countRecordsMatching.
	 */
	public GetResult countRecordsMatching(ListPageMatchingRequest r) { throw notOffered(); }
}

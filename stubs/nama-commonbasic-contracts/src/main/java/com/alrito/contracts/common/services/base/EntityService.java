// Stand-in for the maker's nama.commonbasic.contracts library (not served): EntityService.
package com.alrito.contracts.common.services.base;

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
import com.alrito.infra.contractsbase.common.approval.DTOApprovalCase;

/**
 * The operations every ERP entity type offers, for its DTO type and its reference type.
 */
public interface EntityService<DTO, RefDTO> {

	CreateNewResult<DTO> createNew(CreateNewRequest request) throws NaMaServiceExcepption;

	CreateNewResult<DTO> duplicate(ByIdRequest request) throws NaMaServiceExcepption;

	SaveDraftResult<DTO> saveDraft(SaveDraftRequest<DTO> request) throws NaMaServiceExcepption;

	GetResult<DTO> findByID(FindByIDRequest request) throws NaMaServiceExcepption;

	GetResult<DTO> findByBusinessCode(FindByBusinessCodeRequest request) throws NaMaServiceExcepption;

	ListResult<DTO> listPageMatching(ListPageMatchingRequest request) throws NaMaServiceExcepption;

	RequestCommitResult<DTO> requestCommit(RequestCommitRequest request) throws NaMaServiceExcepption;

	GetResult<RefDTO> findRefByBusinessCode(ByCodeRequest request) throws NaMaServiceExcepption;

	GetResult<RefDTO> findRefById(ByIdRequest request) throws NaMaServiceExcepption;

	DeleteResult delete(EntityOperationRequest request) throws NaMaServiceExcepption;

	GetResult<Long> count(EntityServiceRequest request) throws NaMaServiceExcepption;

	PagedDTOTabularResult tabularListPage(TabularRequest request) throws NaMaServiceExcepption;

	GetResult<DTO> navigate(NavigationRequest request) throws NaMaServiceExcepption;

	GetResult<Long> getCurrentRecordOrderInList(NavigationRequest request) throws NaMaServiceExcepption;

	String getServiceEntityType();

	@SuppressWarnings("rawtypes")
	ListEntityResult list(ListRequest request) throws NaMaServiceExcepption;

	FlatListEntityResult listFlat(ListRequest request) throws NaMaServiceExcepption;

	ListTimelineResult listForTimeline(ListRequest request) throws NaMaServiceExcepption;

	ListResult<DTOApprovalCase> getApprovalHistory(GetApprovalRequest request) throws NaMaServiceExcepption;

	GetResult<DTOApprovalCase> approve(ApproveRequest request) throws NaMaServiceExcepption;

	GetResult<Boolean> shouldShowCommentBoxForApprovalURL(SendRequest<DTOApproveFromURL> request) throws NaMaServiceExcepption;

	GetResult<DTOApprovalCase> approveFromURL(SendRequest<DTOApproveFromURL> request) throws NaMaServiceExcepption;

	GetResult<DTOApprovalCase> getCurrentApprovalCase(GetApprovalRequest request) throws NaMaServiceExcepption;

	ListResult<RefDTO> listPageMatchingRef(ListPageMatchingRequest request) throws NaMaServiceExcepption;

	ListResult<FlatObject> listPageMatchingFlat(ListPageMatchingRequest request) throws NaMaServiceExcepption;

	ServiceResponse reReplicate(EntityOperationRequest request) throws NaMaServiceExcepption;

	ServiceResponse reCommit(EntityOperationRequest request) throws NaMaServiceExcepption;

	ServiceResponse markRevised(MarkRevisedRequest request) throws NaMaServiceExcepption;

	ServiceResponse restoreDeletedRecord(FindByIDRequest request) throws NaMaServiceExcepption;

	ServiceResponse changeCapability(ChangeCapabilitiesRequest request) throws NaMaServiceExcepption;

	GetResult<Long> countRecordsMatching(ListPageMatchingRequest request) throws NaMaServiceExcepption;
}

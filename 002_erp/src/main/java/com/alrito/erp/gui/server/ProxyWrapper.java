/*
 * Adapts a CXF client proxy to the EntityService interface by calling each remote operation by
 * name with the request as its single argument. The constructor takes the underlying CXF Client
 * from the given proxy, and every interface method passes its own name and argument to callByName,
 * which unwraps the one returned value. Results are cast without a type check, so the DTO and
 * RefDTO parameters are not verified against what the service sends.
 */
package com.alrito.erp.gui.server;

import com.alrito.common.ServiceResponse;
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
import com.alrito.contracts.common.dtos.results.RequestCommitResult;
import com.alrito.contracts.common.dtos.results.SaveDraftResult;
import com.alrito.contracts.common.exceptions.NaMaServiceExcepption;
import com.alrito.contracts.common.exceptions.NaMaUIException;
import com.alrito.contracts.common.services.base.EntityService;
import com.alrito.infra.contractsbase.common.approval.DTOApprovalCase;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;

public class ProxyWrapper<DTO, RefDTO> implements EntityService<DTO, RefDTO> {

  /**
   * The dynamic CXF client that every call goes through; set once by the constructor.
   */
  private Client client;

  /**
   * Runs one named operation with exactly one argument and returns its single result cast to
   * whatever the caller expects; because the cast is unchecked, a mismatched type surfaces as a
   * ClassCastException where the caller uses the value.
   */
  private <T> T callByName(String methodName, Object arg) {
    Object[] result = null;
    try {
      result = client.invoke(methodName, new Object[] { arg });
    } catch (Exception e) {
      // Unchecked exceptions pass through unchanged; checked ones are wrapped in
      // NaMaServiceExcepption.
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      throw new NaMaServiceExcepption(e);
    }
    // More than one return value is reported as a technical error instead of one being picked.
    if (result.length > 1) {
      throw new NaMaUIException("technicalError");
    }
    return (T) result[0];
  }

  /**
   * The argument must be a client proxy that CXF created, since its Client is obtained from it;
   * the proxy itself is not kept.
   */
  public ProxyWrapper(Object proxy) {
    this.client = ClientProxy.getClient(proxy);

  }

  /**
   * Each method passes its own name as the operation name, so the string must match the remote
   * operation exactly; renaming one side without the other breaks that call at run time.
   */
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
   * saveAndCommit takes the same SaveDraftRequest type as saveDraft; only the operation name tells
   * the server which one to run.
   */
  @Override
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
  public RequestCommitResult<DTO> requestCommit(RequestCommitRequest requestCommit) throws NaMaServiceExcepption {
    return callByName("requestCommit", requestCommit);
  }

  /**
   * The Ref lookups declare RefDTO results, but that generic type is erased, so nothing here
   * confirms the payload is a reference object.
   */
  @Override
  public GetResult<RefDTO> findRefByBusinessCode(ByCodeRequest findRefRequest) throws NaMaServiceExcepption {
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

  /**
   * The Long inside GetResult is taken as sent; this wrapper neither converts nor checks it.
   */
  @Override
  public GetResult<Long> count(EntityServiceRequest serviceRequest) throws NaMaServiceExcepption {
    return callByName("count", serviceRequest);
  }

  @Override
  public PagedDTOTabularResult tabularListPage(TabularRequest request) throws NaMaServiceExcepption {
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

  @Override
  public PagedDTOTabularResult search(SearchRequest request) throws NaMaServiceExcepption {
    return callByName("search", request);
  }

  /**
   * The operation is still invoked with one parameter, whose value is null.
   */
  @Override
  public String getServiceEntityType() {
    return callByName("getServiceEntityType", null);
  }

  /**
   * list and listFlat take the same ListRequest; only the operation name differs.
   */
  @Override
  public ListEntityResult list(ListRequest request) throws NaMaServiceExcepption {
    return callByName("list", request);

  }

  @Override
  public FlatListEntityResult listFlat(ListRequest request) throws NaMaServiceExcepption {
    return callByName("listFlat", request);
  }

  /**
   * Approval operations carry DTOApprovalCase values instead of the entity DTO, so their results
   * don't depend on the DTO type parameter.
   */
  @Override
  public ListResult<DTOApprovalCase> getApprovalHistory(GetApprovalRequest request) throws NaMaServiceExcepption {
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
  public GetResult<DTOApprovalCase> approveFromURL(SendRequest<DTOApproveFromURL> request) throws NaMaServiceExcepption {
    return callByName("approveFromURL", request);
  }

  @Override
  public GetResult<DTOApprovalCase> getCurrentApprovalCase(GetApprovalRequest request) throws NaMaServiceExcepption {
    return callByName("getCurrentApprovalCase", request);
  }

  @Override
  public ListResult<RefDTO> listPageMatchingRef(ListPageMatchingRequest servicerequest) throws NaMaServiceExcepption {
    return callByName("listPageMatchingRef", servicerequest);
  }

  /**
   * Rows come back as FlatObject instances rather than DTOs, cast unchecked like every other
   * result.
   */
  @Override
  public ListResult<FlatObject> listPageMatchingFlat(ListPageMatchingRequest servicerequest) throws NaMaServiceExcepption {
    return callByName("listPageMatchingFlat", servicerequest);
  }

  /**
   * reReplicate, reCommit, markRevised, restoreDeletedRecord and changeCapability return a plain
   * ServiceResponse with no typed payload.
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

  /**
   * Sent as given, with the same request type that listPageMatching takes.
   */
  @Override
  public GetResult<Long> countRecordsMatching(ListPageMatchingRequest request) throws NaMaServiceExcepption {

    return callByName("countRecordsMatching", request);
  }

}

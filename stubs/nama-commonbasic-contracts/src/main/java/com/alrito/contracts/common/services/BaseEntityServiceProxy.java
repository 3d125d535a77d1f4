// Stand-in for the maker's nama.commonbasic.contracts library (not served): BaseEntityServiceProxy.
package com.alrito.contracts.common.services;

import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.contracts.common.dtos.PagedDTOTabularResult;
import com.alrito.contracts.common.dtos.requests.ByCodeRequest;
import com.alrito.contracts.common.dtos.requests.TabularRequest;
import com.alrito.contracts.common.dtos.results.GetResult;
import com.alrito.contracts.common.services.base.EntityService;

/**
 * The client side of one entity type: a concrete subclass (one per entity type, in a module's
 * contracts, with a public no-arg constructor) names its entity type, and the operations go to the
 * UnifiedEntityWS port set as handler, each request stamped with that entity type. The operations
 * UnifiedEntityWS offers are forwarded here; the others are left to the subclasses.
 */
public abstract class BaseEntityServiceProxy<DTO, RefDTO> implements EntityService<DTO, RefDTO> {

	private UnifiedEntityWS handler;

	@Override
	public abstract String getServiceEntityType();

	public UnifiedEntityWS getHandler() {
		return handler;
	}

	public void setHandler(UnifiedEntityWS handler) {
		this.handler = handler;
	}

	/**
	 * The handler, or an exception when none is set.
	 */
	protected UnifiedEntityWS handler() {
		if (handler == null)
			throw new NaMaServiceExcepption("No service handler is set for the entity type " + getServiceEntityType());
		return handler;
	}

	/**
	 * The request's entity type, or this proxy's when the request names none.
	 */
	protected String entityTypeOf(String requested) {
		return requested == null || requested.isBlank() ? getServiceEntityType() : requested;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public GetResult<RefDTO> findRefByBusinessCode(ByCodeRequest request) throws NaMaServiceExcepption {
		request.setEntityType(entityTypeOf(request.getEntityType()));
		return (GetResult) handler().findRefByBusinessCode(request);
	}

	@Override
	public PagedDTOTabularResult tabularListPage(TabularRequest request) throws NaMaServiceExcepption {
		request.setEntityType(entityTypeOf(request.getEntityType()));
		return handler().tabularListPage(request);
	}
}

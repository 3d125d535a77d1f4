// Stand-in for the maker's nama.commonbasic.contracts library (not served): its module descriptor.
/**
 * Open so that JAXB and CXF can reach the DTOs by reflection.
 */
open module nama.commonbasic.contracts {
	requires transitive nama.common;
	requires transitive jakarta.xml.bind;
	requires transitive jakarta.xml.ws;
	requires transitive jakarta.jws;

	exports com.alrito.contracts.common.dtos;
	exports com.alrito.contracts.common.dtos.requests;
	exports com.alrito.contracts.common.dtos.results;
	exports com.alrito.contracts.common.exceptions;
	exports com.alrito.contracts.common.services;
	exports com.alrito.contracts.common.services.base;
	exports com.alrito.contracts.util;
	exports com.alrito.infra.contractsbase.common.approval;
}

// Stand-in for the maker's nama.commonbasic.contracts library (not served): DTOApprovalCase.
package com.alrito.infra.contractsbase.common.approval;

/**
 * One approval case of an entity; used only as a type in EntityService.
 */
public class DTOApprovalCase {
}

// Stand-in for the maker's nama.commonbasic.contracts library (not served): DeleteResult.
package com.alrito.contracts.common.dtos.results;

/**
 * Result of the EntityService operation that returns it; no member is used in this project.
 */
public class DeleteResult {
}

// Stand-in for the maker's nama.common library (not served): IBaseEntityDTO.
package com.alrito.common;

/**
 * Marker for entity DTOs; the project uses it only as a type bound.
 */
public interface IBaseEntityDTO {
}

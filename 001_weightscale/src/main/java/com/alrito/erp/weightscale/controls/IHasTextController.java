/*
 * Adds a reset operation to the INamaControl read/write value contract.
 */
package com.alrito.erp.weightscale.controls;

public interface IHasTextController<T> extends INamaControl<T> {
    void reset();
}

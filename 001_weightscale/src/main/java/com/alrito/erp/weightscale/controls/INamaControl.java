/*
 * Minimal contract for controls whose value can be written and read.
 */
package com.alrito.erp.weightscale.controls;

public interface INamaControl<T> {

    void insertValue(T val);

    T fetchValue();

}

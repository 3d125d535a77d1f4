/*
 * Right-to-left text field that exposes its text through the INamaControl contract. Reset clears
 * the entered text using TextField's clear method.
 */
package com.alrito.erp.weightscale.controls;

import javafx.geometry.NodeOrientation;
import javafx.scene.control.TextField;

public class NamaTextField extends TextField implements IHasTextController<String> {

    public NamaTextField() {
        setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
    }

    @Override
    public void insertValue(String val) {
        setText(val);
    }

    @Override
    public String fetchValue() {
        return getText();
    }

    @Override
    public void reset() {
        super.clear();
    }

}

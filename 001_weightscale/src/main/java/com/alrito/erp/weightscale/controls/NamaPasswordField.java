/*
 * Right-to-left password field that exposes its text through the INamaControl contract. The
 * text-field style class is added so it matches the same CSS rules as plain text fields, and reset
 * clears the entered text.
 */
package com.alrito.erp.weightscale.controls;

import javafx.geometry.NodeOrientation;
import javafx.scene.control.PasswordField;

public class NamaPasswordField extends PasswordField implements IHasTextController<String> {

    public NamaPasswordField() {
        getStyleClass().add("text-field");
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

/*
 * Right-to-left, wrapping label with the label and arabic-label style classes. Unlike NamaButton,
 * its text is stored exactly as given, without translation, and reset sets it to an empty string.
 */
package com.alrito.erp.weightscale.controls;

import javafx.geometry.NodeOrientation;
import javafx.scene.control.Label;

public class NamaLabel extends Label implements IHasTextController<String> {

    public NamaLabel(String text) {
        super(text);
        setWrapText(true);
        getStyleClass().addAll("label", "arabic-label");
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
        setText("");
    }

}

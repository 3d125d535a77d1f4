/*
 * Button whose caption is passed through the translator both at construction and in insertValue.
 * It is sized 100 to 160 pixels wide and at least 55 tall, wraps its text, and shows a drop shadow
 * while the mouse is over it.
 */
package com.alrito.erp.weightscale.controls;

import com.alrito.erp.weightscale.utils.WeightScaleTranslator;

import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.effect.DropShadow;

public class NamaButton extends Button implements INamaControl<String> {

    public NamaButton() {
        // An empty key is passed to the translator, so the initial caption is whatever it returns
        // for empty text.
        this("");
    }

    public NamaButton(String text) {
        setText(WeightScaleTranslator.translate(text));
        setMinWidth(100);
        setMaxWidth(160);
        setMinHeight(55);
        setMaxHeight(Double.MAX_VALUE);
        setAlignment(Pos.CENTER);
        setWrapText(true);
        setOnMouseEntered(e -> setEffect(new DropShadow()));
        setOnMouseExited(e -> setEffect(null));
        setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
    }

    @Override
    public void insertValue(String val) {
        setText(WeightScaleTranslator.translate(val));
    }

    @Override
    public String fetchValue() {
        // This returns the translated caption, not the key originally given to the constructor or
        // to insertValue.
        return getText();
    }
}

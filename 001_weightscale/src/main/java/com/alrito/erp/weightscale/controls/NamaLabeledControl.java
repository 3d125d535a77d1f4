/*
 * Horizontal pair of a translated label and an inner control chosen by NamaControlType. Value,
 * reset, focus and CSS id calls are forwarded to that inner control. Every control that
 * fetchControl can create holds String values, so T is expected to be String.
 */
package com.alrito.erp.weightscale.controls;

import com.alrito.erp.weightscale.utils.WeightScaleTranslator;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class NamaLabeledControl<T> extends HBox implements IHasTextController<T> {

    private NamaLabel label;

    private IHasTextController<T> control;

    public NamaLabeledControl(String labelText, NamaControlType type) {
        // Uses a default gap of 10 pixels between the label and the control.
        this(labelText, 10d, type);
    }

    @SuppressWarnings("unchecked")
    public NamaLabeledControl(String labelText, double space, NamaControlType type) {
        setSpacing(space);
        label = new NamaLabel(WeightScaleTranslator.translate(labelText));
        label.setId("labeled_label");
        // The cast is unchecked, and the result must also be a Node because it is added to the
        // children on the next line.
        control = (IHasTextController<T>) fetchControl(type);
        getChildren().addAll(label, (Node) control);
    }

    /**
     * TextField is not matched explicitly; it and any other value fall to the default branch and
     * create a NamaTextField.
     */
    private IHasTextController fetchControl(NamaControlType type) {
        switch (type) {
            case Label:
                return new NamaLabel("");
            case PasswordField:
                return new NamaPasswordField();
            default:
                return new NamaTextField();
        }
    }

    public Label fetchLabel() {
        return label;
    }

    @Override
    public void insertValue(T val) {
        control.insertValue(val);
    }

    @Override
    public T fetchValue() {
        return control.fetchValue();
    }

    @Override
    public void reset() {
        control.reset();
    }

    public Node getControl() {
        return (Node) control;
    }

    @Override
    public void requestFocus() {
        getControl().requestFocus();
    }

    public void cssId(String id) {
        // Gives the label and the control the same id, replacing the labeled_label id that the
        // constructor set on the label.
        label.setId(id);
        getControl().setId(id);
    }

}

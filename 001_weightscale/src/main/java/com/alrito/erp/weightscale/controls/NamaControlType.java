/*
 * Kinds of inner control that NamaLabeledControl creates beside its label.
 */
package com.alrito.erp.weightscale.controls;

public enum NamaControlType {
    Label,
    TextField,
    PasswordField;
}

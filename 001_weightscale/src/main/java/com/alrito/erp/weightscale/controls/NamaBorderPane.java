/*
 * BorderPane whose children are laid out right-to-left from construction.
 */
package com.alrito.erp.weightscale.controls;

import javafx.geometry.NodeOrientation;
import javafx.scene.layout.BorderPane;

public class NamaBorderPane extends BorderPane {
    public NamaBorderPane() {
        setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
    }
}

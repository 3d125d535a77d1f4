/*
 * Horizontal box with 5-pixel spacing and padding, right-to-left orientation, and the given nodes
 * as children in order.
 */
package com.alrito.erp.weightscale.controls;

import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

public class NamaHBox extends HBox {
    public NamaHBox() {
        // An empty array is passed so the no-argument form still gets the same spacing, padding
        // and orientation.
        this(new Node[0]);
    }

    public NamaHBox(Node... nodes) {
        setSpacing(5);
        setPadding(new Insets(5));
        setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        getChildren().addAll(nodes);
    }
}

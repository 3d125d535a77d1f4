/*
 * Vertical box with 5-pixel spacing and padding, right-to-left orientation, and the given nodes
 * stacked in order.
 */
package com.alrito.erp.weightscale.controls;

import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class NamaVBox extends VBox {
	public NamaVBox(Node... nodes) {
		setSpacing(5);
		setPadding(new Insets(5));
		setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
		getChildren().addAll(nodes);
	}
}

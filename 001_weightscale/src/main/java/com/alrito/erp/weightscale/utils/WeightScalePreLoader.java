/*
 * A JavaFX preloader that shows a centered progress bar in a window a quarter the size of the
 * screen while the application starts. It reports startup failures in an error dialog. The
 * constructor stores the instance in a static field, so closeIfNeeded can hide the splash window
 * later from anywhere.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.ResultDTO;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;

import java.util.stream.Collectors;

import javafx.application.Preloader;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class WeightScalePreLoader extends Preloader {

	private Stage stage;

	/**
	 * Points at the most recently built preloader. Until then it is null, and closeIfNeeded does
	 * nothing.
	 */
	public static WeightScalePreLoader instance;

	public WeightScalePreLoader() {
		instance = this;
	}

	/**
	 * Returning true tells JavaFX the preloader has handled the error. showAndWait blocks until
	 * the user closes the dialog.
	 */
	public boolean handleErrorNotification(ErrorNotification info) {
		NaMaLogger.error(info.getCause());
		Alert alert = new Alert(Alert.AlertType.ERROR);
		alert.setHeaderText("Error: ");
		Label errorHeaderLabel = new Label(
				info.getDetails().concat(": ").concat(" Please check log file for more details"));
		String errorMessage = info.getCause().getMessage();
		// For service exceptions, the messages from the leaf failures are joined with commas,
		// Arabic first and then English, separated by a blank line. For example, Arabic A1,A2 and
		// English E1,E2 give "A1,A2\n\nE1,E2". This replaces the cause's message only if at least
		// one of the two is not empty.
		if (info.getCause() instanceof NaMaServiceExcepption) {
			String arabicErrorMessage = ResultDTO
					.findLeafFailureResults((((NaMaServiceExcepption) info.getCause()).getFaultInfo())).stream()
					.map(ResultDTO::getArabicMessage).collect(Collectors.joining(","));
			String englishErrorMessage = ResultDTO
					.findLeafFailureResults((((NaMaServiceExcepption) info.getCause()).getFaultInfo())).stream()
					.map(ResultDTO::getEnglishMessage).collect(Collectors.joining(","));
			if (ObjectChecker.isAnyNotEmptyOrNull(arabicErrorMessage, englishErrorMessage))
				errorMessage = arabicErrorMessage.concat("\n\n").concat(englishErrorMessage);
		}
		Label errorMessageLabel = new Label(errorMessage);
		VBox box = new VBox();
		box.getChildren().addAll(errorHeaderLabel, errorMessageLabel);
		errorMessageLabel.setStyle("-fx-font-family: TimesNewRoman; -fx-font-weight:Bold;-fx-font-size: 18;-fx-text-fill: RED");
		alert.getDialogPane().setContent(box);
		alert.showAndWait();
		return true;
	}

	/**
	 * Sizes everything from the primary screen's visible area. On a 1920-pixel-wide screen the
	 * scene is 480 wide and the bar about 427, on a scene a quarter of the screen high. The stage
	 * is kept so closeIfNeeded can hide it.
	 */
	@Override
	public void start(Stage primaryStage) throws Exception {
		Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
		ProgressBar progressBar = new ProgressBar();
		VBox root = new VBox(progressBar);
		progressBar.setPrefWidth(visualBounds.getWidth() / 4.5);
		progressBar.setPrefHeight(50.0);
		root.setAlignment(Pos.CENTER);
		root.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
		primaryStage.setScene(new Scene(root, visualBounds.getWidth() / 4.0, visualBounds.getHeight() / 4.0));
		primaryStage.setTitle(WeightScaleTranslator.translate("weightScale"));
		primaryStage.show();
		stage = primaryStage;
	}

	/**
	 * Hides the splash window if the preloader ran and its start method stored a stage. Otherwise
	 * it does nothing.
	 */
	public static void closeIfNeeded() {
		if (instance != null && instance.stage != null) {
			instance.stage.hide();
		}
	}

}

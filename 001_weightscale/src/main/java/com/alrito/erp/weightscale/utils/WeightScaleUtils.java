/*
 * Holds the weight-scale client's shared static state and the steps that connect it. setup must
 * run first: it fetches the configuration, opens the local outbox store, starts its worker, links
 * the scale's serial-number report to an observable property and connects to the scale. Port and
 * printer names come from local general settings when those are set, and otherwise from that
 * configuration. Screens are built once, cached and swapped into the stage given to cacheStage,
 * which drawScreen needs beforehand. Sticker printing and error display report through
 * WeightScaleResult.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.Pair;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utils.ServerStringUtils;
import com.alrito.erp.weightscale.application.WeightScaleLoginScreen;
import com.alrito.erp.weightscale.application.WeightScaleMainScreen;
import com.alrito.erp.weightscale.outbox.WeightScaleOutbox;
import com.alrito.erp.weightscale.outbox.WeightScaleOutboxWorker;
import com.alrito.modules.supplychain.contracts.DTOFetchWeightScaleConfigResult;
import com.alrito.printingcommon.utils.NamaPDFPrintUtil;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class WeightScaleUtils {
	/**
	 * Read once, when the class loads, from the primary screen's visual bounds: a 1920x1040 area
	 * gives a width of about 1129 (1920/1.7) and a height of 650 (1040/1.6).
	 */
	public static double screenWidth = Screen.getPrimary().getVisualBounds().getWidth() / 1.7;
	public static double screenHeight = Screen.getPrimary().getVisualBounds().getHeight() / 1.6;
	public static Stage stage;
	public static String username;
	public static String password;
	public static String user;
	public static boolean isStableWeightFlag = false;
	public static DTOFetchWeightScaleConfigResult config;
	public static SimpleStringProperty serialNumber = new SimpleStringProperty();
	public static String DISCONNECTED = "disconnected";
	/**
	 * Filled on the first drawScreen call; from then on each screen instance is reused rather than
	 * rebuilt.
	 */
	private static Map<WeightScaleScreen, Pane> cachedScreensMap = null;

	public static void setup() throws NaMaServiceExcepption {
		config = ServiceProvider.getInstance().fetchConfiguration();
		WeightScaleOutbox.getInstance().init("weight-scale-outbox.db");
		WeightScaleOutboxWorker.getInstance().start();
		// Reported on the serial port's thread; the number is bound to a label, so it is set on the
		// FX thread.
		ScaleAPIImpl.getInstance().setSerialNumberCallback(no -> javafx.application.Platform.runLater(() -> {
			NaMaLogger.info("Serial number is: " + no);
			try {
				// String concatenation turns a null number into "null"; if setting the value
				// throws, the property is set to an empty string instead.
				serialNumber.setValue("" + no);
			} catch (Exception e) {
				serialNumber.set("");
			}
		}));
		ScaleAPIImpl.getInstance().connect();
	}

	public static String fetchPortNumber() {
		// The fallback to config only works after setup has loaded it.
		return ObjectChecker.getFirstNotEmptyObj(WeightScaleGeneralSettings.getWeightScalePort(),
				config.getPortNumber());
	}

	public static String fetchPrinterName() {
		return ObjectChecker.getFirstNotEmptyObj(WeightScaleGeneralSettings.getPrinterName(),
				config.getPrinterName());
	}

	public static void printSticker(Pair<String, String> lastLineTempPrintIdPair, WeightScaleResult result) {

		// Nothing is printed, and result is left untouched, unless both the line code (X) and the
		// print id (Y) are present.
		if (ObjectChecker.isEmptyOrNull(lastLineTempPrintIdPair)
				|| ObjectChecker.isAnyEmptyOrNull(lastLineTempPrintIdPair.getX(), lastLineTempPrintIdPair.getY()))
			return;
		Map<String, Object> body = new HashMap<>();
		body.put("url", WeightScaleGeneralSettings.getGuiServerURL());
		Map<String, String> params = new HashMap<>();

		// Credentials come from the values kept in this class when those are set, and otherwise
		// from the saved login settings.
		params.put("user",
				ObjectChecker.getFirstNotEmptyObj(WeightScaleUtils.username,
						WeightScaleGeneralSettings.getLoginID()));
		params.put("pass",
				ObjectChecker.getFirstNotEmptyObj(WeightScaleUtils.password,
						WeightScaleGeneralSettings.getLoginPassword()));
		params.put("tem",
				ObjectChecker.getFirstNotEmptyObj(WeightScaleUtils.password,
						WeightScaleGeneralSettings.getLoginPassword()));

		List<Pair<String, String>> tempPrintIdsWithPrinterName = new ArrayList<>();
		// A single report is sent: the pair's print id, paired with the chosen printer name.
		tempPrintIdsWithPrinterName.add(new Pair<>(lastLineTempPrintIdPair.getY(), fetchPrinterName()));

		List<String> errors = new ArrayList<>();
		try {
			NamaPDFPrintUtil.instance().printReports(body, params, tempPrintIdsWithPrinterName, errors);
			// Printing counts as done only when the print util added no error. The line code is
			// then passed to the service together with result.
			if(ObjectChecker.isEmptyOrNull(errors)){
				String lineCode = lastLineTempPrintIdPair.getX();
				NaMaLogger.info("Line with lineCode: " + lineCode + " successfully printed");
				ServiceProvider.getInstance().fillPrintedField(lineCode, result);
			} else {
				// Each printing error becomes its own failure line, and the error text is used as
				// a translation key.
				for (String error : errors) {
					result.failure(error);
				}
			}
		} catch (RuntimeException | IOException | PrinterException e) {
			// Runtime, I/O and printer exceptions all produce one generic failure message; the
			// exception itself is only logged.
			result.failure("Printing sticker failed");
			NaMaLogger.error(e);
		}
	}

	public static void drawScreen(WeightScaleScreen screen) {
		if(cachedScreensMap == null){
            initScreensMap();
        }
		Pane root = cachedScreensMap.get(screen);
		// The cached main screen is told that it is being shown again before it becomes the scene
		// root.
		if(root instanceof WeightScaleMainScreen){
			((WeightScaleMainScreen)root).afterCachedScreenRedrew();
		}
		// The stage must already have been given through cacheStage and must have a scene.
		stage.getScene().setRoot(root);
	}

    private static void initScreensMap() {
        cachedScreensMap = new HashMap<>();
        cachedScreensMap.put(WeightScaleScreen.LoginScreen, new WeightScaleLoginScreen());
        cachedScreensMap.put(WeightScaleScreen.WeightScaleScreen, new WeightScaleMainScreen(screenWidth));
    }

    public static void cacheStage(Stage primaryStage) {
		stage = primaryStage;
	}

	public static void showError(String message) {
		WeightScaleResult result = new WeightScaleResult();
		// The translated key becomes the Arabic text, and the raw key is kept as the English text.
		result.failure(WeightScaleTranslator.translate(message), message);
		showError(result);
	}

	public static void showError(WeightScaleResult result) {
		WeightScaleErrorAndInfoMessagesUtil.showError(result, stage);
	}

    public static String calcAppVersion() {
		// The string is built from constant numbers, each left-padded to width 4 or 2 and joined
		// with dots and one dash, so the value is the same on every run.
		return pad(2026, 4) + "." + pad(10, 2) + "." + pad(19, 2)
				+ "-" + pad(23, 2)
				+ "." + pad(3, 2);
    }
    public static String describeJavaRuntime() {
		return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"
			+ " at " + System.getProperty("java.home");
	}

	private static String pad(int i, int len) {
		return ServerStringUtils.leftPad(i, len);
	}
}

/*
 * Drives WeightScaleHandler the way the serial reader does: each reply line, with CR LF appended,
 * is pushed through metosi_read one character at a time. After each line an empty task is queued
 * on the JavaFX thread and waited for. Platform.runLater runs tasks in order, so anything queued
 * earlier has run before the assertions. The callbacks installed before each test append to the
 * seen list, so one ordered list of strings checks both what arrived and in what order. A stage is
 * shown once for the whole class because error replies come back as a Tooltip window, found
 * through Window.getWindows.
 */
package com.alrito.erp.weightscale.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Feeds scale reply lines character by character, as the serial reader does, and waits for the
 * JavaFX thread to run what they hand over. Error replies are read from the error tooltip.
 */
class WeightScaleHandlerTest {

	/**
	 * JUnit's default lifecycle creates a new test instance for each test method, so this list
	 * starts empty in every test.
	 */
	private final List<String> seen = new ArrayList<>();

	@BeforeAll
	static void startToolkit() throws Exception {
		// Platform.startup throws IllegalStateException when the toolkit is already running, for
		// example after another test class started it in the same JVM. Swallowing it lets the
		// running toolkit be reused.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
		}
		// A Stage may only be created and shown on the JavaFX thread, so it is built inside
		// onFxThread and then handed to WeightScaleUtils.cacheStage.
		onFxThread(() -> {
			Stage stage = new Stage();
			stage.setScene(new Scene(new Pane(), 200, 100));
			stage.show();
			WeightScaleUtils.cacheStage(stage);
		});
	}

	@BeforeEach
	void resetCallbacks() {
		// Records the weight, the parsed unit and the stability flag as they are at callback time,
		// for example "12.34|KG|true".
		WeightScaleHandler.weightScaleMeasurementCB = (weight, unit) -> seen.add(weight + "|" + WeightScaleUOM.parse(unit)
				+ "|" + WeightScaleUtils.isStableWeightFlag);
		WeightScaleHandler.weightScaleTareCB = o -> seen.add("tare");
		WeightScaleHandler.weightScaleZeroCB = o -> seen.add("zero");
		WeightScaleHandler.serialNumberCallBack = no -> seen.add("serial " + no);
	}

	/**
	 * Blocks until r has run on the JavaFX thread, and fails the test if that takes more than 10
	 * seconds. Passing an empty r turns it into a barrier.
	 */
	private static void onFxThread(Runnable r) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			r.run();
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private void feed(String line) throws InterruptedException {
		for (char c : (line + "\r\n").toCharArray())
			WeightScaleHandler.metosi_read(c);
		onFxThread(() -> {
		});
	}

	@Test
	void measurementRepliesGiveSignedDecimalWeightUnitAndStability() throws Exception {
		// A stable "S S" reply gives true, while "S D" gives false. "-0.500" arrives as the double
		// -0.5, and "1500" as 1500.0.
		feed("S S      12.34 kg");
		feed("S D     -0.500 g");
		feed("S S    1500 g");
		assertEquals(List.of("12.34|KG|true", "-0.5|G|false", "1500.0|G|true"), seen);
	}

	@Test
	void tareZeroAndSerialNumberRepliesReachTheirCallbacks() throws Exception {
		feed("T S       0.000 kg");
		feed("Z A");
		feed("I4 A \"8123456\"");
		assertEquals(List.of("tare", "zero", "serial 8123456"), seen);
	}

	@Test
	void errorRepliesShowTheirMessages() throws Exception {
		String[][] replies = { { "S +", "Scale weight is too high" }, { "S -", "Please press zero button" },
				{ "S I", "Scale reports busy/off" }, { "ES", "Scale communication error" },
				{ "T I", "Scale tare error" }, { "T -", "Scale weight is too low to tare" },
				{ "T +", "Scale weight is too high to tare" }, { "Z +", "Please press zero button" } };
		for (String[] reply : replies) {
			feed(reply[0]);
			String[] text = { "" };
			// The one-element array lets the lambda write a result out. If several tooltips are
			// open, the last one visited wins.
			onFxThread(() -> Window.getWindows().stream().filter(w -> w instanceof Tooltip)
					.forEach(w -> text[0] = ((Tooltip) w).getText()));
			// a still-showing tooltip keeps its old text in front of the new message
			assertTrue(text[0].endsWith(reply[1]), reply[0] + " gave " + text[0]);
		}
		// None of the error replies may reach a measurement, tare, zero or serial callback.
		assertTrue(seen.isEmpty());
	}
}

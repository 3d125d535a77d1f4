package com.alrito.erp.weightscale.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import com.alrito.erp.weightscale.utils.WeightScaleEntryPoint;
import com.alrito.erp.weightscale.utils.WeightScaleTranslator;
import com.alrito.erp.weightscale.utils.WeightScaleUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import stubs.erpserver.ErpServerStandIn;
import stubs.scalesim.ScaleSimulator;

/**
 * The weight scale program as an operator runs it, for the tests of its jobs: the ERP server
 * stand-in on a free port, the scale simulator on a socat pty pair, weight-scale.properties in the
 * working folder pointing at both, then WeightScaleEntryPoint.main. The tests act on its screens on
 * the FX thread, as clicks and keys would.
 */
class ScaleProgram {

	static final Path DIR = Path.of("").toAbsolutePath();
	static ScaleSimulator scale;
	private static Process socat;

	/**
	 * Starts the stand-ins and writes the settings; the outbox and stickers of earlier runs go.
	 */
	static void prepare(String dataFile, Path dir) throws Exception {
		ErpServerStandIn.start(0, dataFile);
		plugScale();
		Files.writeString(dir.resolve("weight-scale.properties"), "namaServerURL=" + ErpServerStandIn.baseUrl()
				+ "\nguiserver=" + ErpServerStandIn.baseUrl() + "\nweightScalePort=" + DIR.resolve("scale")
				+ "\nloginid=weigher\nloginpassword=weigh123\ncanReprint=1\n");
		Files.deleteIfExists(dir.resolve("weight-scale-outbox.db"));
		Files.deleteIfExists(dir.resolve("printers/sticker-printer/TP-1.txt"));
	}

	/**
	 * Starts the program here; lines are first typed into the scale simulator.
	 */
	static void start(String dataFile, String... typed) throws Exception {
		prepare(dataFile, DIR);
		for (String line : typed)
			scale.type(line);
		Thread program = new Thread(() -> WeightScaleEntryPoint.main(new String[0]));
		program.setDaemon(true);
		program.start();
		until(() -> {
			try {
				return fx(() -> WeightScaleUtils.stage != null && WeightScaleUtils.stage.isShowing());
			} catch (IllegalStateException toolkitNotStarted) {
				return false;
			}
		});
	}

	/**
	 * A new pty pair under the same names, with a new simulator on it: the scale plugged in again.
	 */
	static void plugScale() throws Exception {
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + DIR.resolve("scale"),
				"pty,raw,echo=0,link=" + DIR.resolve("scale-sim")).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		until(() -> Files.exists(DIR.resolve("scale")) && Files.exists(DIR.resolve("scale-sim")));
		String sim = DIR.resolve("scale-sim").toString();
		scale = new ScaleSimulator(new FileInputStream(sim), new FileOutputStream(sim));
		Thread serve = new Thread(() -> {
			try {
				scale.serve();
			} catch (Exception ended) {
			}
		});
		serve.setDaemon(true);
		serve.start();
	}

	static void unplugScale() throws Exception {
		socat.destroy();
		socat.waitFor();
		until(() -> !Files.exists(DIR.resolve("scale")));
	}

	static <T> T fx(Callable<T> call) {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		try {
			return result.get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs an action on the FX thread and waits until it is done or has opened a dialog.
	 */
	static void act(Runnable action) {
		Platform.runLater(action);
		fx(() -> null);
	}

	static void restartServer() throws Exception {
		ErpServerStandIn.start(java.net.URI.create(ErpServerStandIn.baseUrl()).getPort(), null);
	}

	/**
	 * Nothing on the scale, zeroed by the zero button (which also starts measuring).
	 */
	static void emptyScale() {
		scale.type("0");
		click("zero");
		until(() -> fx(() -> main().getScaleScreen().getPackageWeight()) == 0);
	}

	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Parent root() {
		return WeightScaleUtils.stage.getScene().getRoot();
	}

	static WeightScaleMainScreen main() {
		return (WeightScaleMainScreen) root();
	}

	/**
	 * The button labelled with the translation of key (or key), or null when none is shown. The
	 * finders run on the FX thread.
	 */
	static Button button(String key) {
		return Window.getWindows().stream().flatMap(w -> w.getScene().getRoot().lookupAll(".button").stream())
				.map(Button.class::cast).filter(b -> b.isVisible() && (b.getText().equals(t(key)) || b.getText().equals(key)))
				.findFirst().orElse(null);
	}

	static void click(String key) {
		Button button = fx(() -> button(key));
		assertFalse(fx(button::isDisabled), key);
		act(() -> {
			button.fire();
			Event.fireEvent(button, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, true, false, true, null));
		});
	}

	/**
	 * Types into the n-th text field of the screen and presses Enter.
	 */
	static void enter(int n, String text) {
		TextField field = fx(() -> (TextField) List.copyOf(root().lookupAll(".text-field")).get(n));
		act(() -> {
			field.setText(text);
			Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
		});
	}

	static void logIn(String user, String password) {
		if (fx(() -> root() instanceof WeightScaleMainScreen)) {
			if (!fx(() -> button("reset").isDisabled()))
				click("reset");
			click("logout");
		}
		enter(0, user);
		enter(1, password);
	}

	/**
	 * Scans the barcode, types the rack code and waits for the measure phase.
	 */
	static void scan(String barcode, String rackCode) {
		enter(0, barcode);
		enter(1, rackCode);
		until(() -> !fx(() -> button("packageWeight").isDisabled() && button("reset").isDisabled()));
	}

	/**
	 * Sets the load on the scale (kg) and waits until the program shows the stable net weight.
	 */
	static void load(String kg, double net) {
		scale.type(kg);
		// the scale reports a new load as moving first, so an older stable reading is not taken for it
		until(() -> !WeightScaleUtils.isStableWeightFlag);
		until(() -> Math.abs(fx(() -> main().getScaleScreen().getNetWeight()) - net) < 1e-6 && WeightScaleUtils.isStableWeightFlag);
	}

	/**
	 * Presses the package weight (tare) button and waits for the scale's answer.
	 */
	static void tare(double expectedPackage) {
		click("packageWeight");
		until(() -> Math.abs(fx(() -> main().getScaleScreen().getPackageWeight()) - expectedPackage) < 1e-6);
	}

	/**
	 * The error message shown now (then hidden), or fails when none shows.
	 */
	static String error() {
		until(() -> fx(() -> errorTooltip() != null));
		return fx(() -> {
			Tooltip tooltip = errorTooltip();
			tooltip.hide();
			return tooltip.getText();
		});
	}

	private static Tooltip errorTooltip() {
		return Window.getWindows().stream().filter(w -> w instanceof Tooltip && w.isShowing()).map(Tooltip.class::cast)
				.filter(t -> t.getStyleClass().contains("error-tooltip")).findFirst().orElse(null);
	}

	static DialogPane dialog() {
		until(() -> fx(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane)));
		return fx(() -> (DialogPane) Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane)
				.findFirst().get().getScene().getRoot());
	}

	static String t(String key) {
		return WeightScaleTranslator.translate(key);
	}

	static String log(Path dir) {
		try {
			return Files.readString(dir.resolve("weightscale.log"));
		} catch (Exception notYet) {
			return "";
		}
	}

	/**
	 * What a launch of the program from a shell runs (a main class that is not the Application, so
	 * JavaFX on the class path is accepted).
	 */
	public static void main(String[] args) {
		WeightScaleEntryPoint.main(args);
	}
}

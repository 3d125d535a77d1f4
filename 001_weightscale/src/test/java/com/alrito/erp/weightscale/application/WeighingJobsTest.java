package com.alrito.erp.weightscale.application;

import static com.alrito.erp.weightscale.application.ScaleProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.erp.weightscale.controls.NamaWeightGauge;
import com.alrito.erp.weightscale.outbox.PendingSave;
import com.alrito.erp.weightscale.outbox.WeightScaleOutbox;
import com.alrito.erp.weightscale.utils.WeightScaleTranslator;
import com.alrito.erp.weightscale.utils.WeightScaleUtils;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.erpserver.ErpServerStandIn;

/**
 * The operator's jobs on the running program (ScaleProgram): log in, scan, verify, weigh,
 * tare, zero, manual weight, print and force print, the outbox worker and its window, reprint,
 * reset, reconnect and log out.
 */
class WeighingJobsTest {

	/**
	 * prepare deletes this file before the run, so its appearing is the sign that a sticker was
	 * printed.
	 */
	private static final Path STICKER = DIR.resolve("printers/sticker-printer/TP-1.txt");

	@BeforeAll
	static void startProgram() throws Exception {
		start(null);
	}

	@Test
	void logInIsCheckedByTheServerAndLogOutReturns() throws Exception {
		logIn("weigher", "wrong");
		assertEquals(t("Login failed"), error());
		ErpServerStandIn.stop();
		logIn("weigher", "weigh123");
		assertEquals(t("Can not connect to server"), error());
		restartServer();
		logIn("weigher", "weigh123");
		// The user held after login is the display name from the server, not the login id.
		assertEquals("Scale Operator", WeightScaleUtils.user);
		// this user may neither type a weight nor force a print
		assertNull(fx(() -> button("manualWeight")));
		assertNull(fx(() -> button("forcePrintSticker")));
		click("logout");
		assertTrue(fx(() -> root() instanceof WeightScaleLoginScreen));
	}

	@Test
	void theReusedScreensHeaderNamesTheUserOfEachLogin() {
		logIn("weigher", "weigh123");
		assertTrue(shown("Scale Operator"));
		// The second login reuses the main screen, so the header must swap the old name for the
		// new one.
		logIn("admin", "admin123");
		assertTrue(shown("Admin") && !shown("Scale Operator"));
	}

	@Test
	void aBarcodeShowsItsLineAndOnlyItsRackCodeStartsMeasuring() {
		logIn("weigher", "weigh123");
		enter(0, "PKG-9999");
		// The message comes back untranslated, as the server built it with the barcode in it.
		assertEquals("Barcode PKG-9999 is not found", error());
		enter(0, "PKG-1001");
		assertTrue(shown("L-1001") && shown("SIR-0001") && shown("ITM-001") && shown("12.5/KG") && shown("0.5/KG"));
		// The maximum of 13.0 is also the top of the net weight range reported in the print test:
		// 12.5 KG to 13.0 KG.
		assertEquals(13.0, fx(() -> main().getScaleScreen().getMaxWeight().getQty()));
		enter(1, "R-99");
		assertEquals(t("Invalid rack code"), error());
		// A rejected rack code leaves the package weight button disabled, so measuring does not
		// start.
		assertTrue(fx(() -> button("packageWeight").isDisabled()));
		enter(1, "R-01");
		until(() -> !fx(() -> button("packageWeight").isDisabled()));
	}

	@Test
	void theScaleShowsLiveWeightTaresZeroesAndReportsErrors() {
		logIn("weigher", "weigh123");
		// emptyScale zeroes the scale and starts measuring, so the loads below begin from 0.
		emptyScale();
		scan("PKG-1001", "R-01");
		load("0.4", 0.4);
		// The 0.4 kg load becomes the package weight. After this, net equals the load minus 0.4.
		tare(0.4);
		assertFalse(fx(() -> button("printSticker").isDisabled()));
		// grams from the scale are shown in the item's kilograms; the gauge turns green in range, red above
		scale.type("g");
		load("13.0", 12.6);
		assertEquals(Color.valueOf("#04fb7a"), gauge().getBarColor());
		load("13.6", 13.2);
		assertEquals(Color.valueOf("#df2c2c"), gauge().getBarColor());
		scale.type("kg");
		// After the simulator reports this error line, the program shows the too-high message.
		// Pressing zero afterwards resets the package weight to 0 and leaves the button usable.
		scale.type("err S +");
		assertEquals(t("Scale weight is too high"), error());
		click("zero");
		until(() -> fx(() -> main().getScaleScreen().getPackageWeight()) == 0);
		assertFalse(fx(() -> button("packageWeight").isDisabled()));
	}

	@Test
	void printQueuesTheSaveAndTheWorkerSavesPrintsAndMarksItAndReprints() throws Exception {
		ErpServerStandIn.received().saves.clear();
		int printed = ErpServerStandIn.received().printed.size();
		logIn("weigher", "weigh123");
		emptyScale();
		scan("PKG-1001", "R-01");
		load("0.4", 0.4);
		tare(0.4);
		scale.type("12.4");
		// Waiting for the unstable flag before pressing print makes sure the program still sees
		// the 12.4 load as moving.
		until(() -> !WeightScaleUtils.isStableWeightFlag);
		click("printSticker");
		assertEquals(t("Unstable weight"), error());
		// 12.4 − 0.4 gives a net of 12.0, below the 12.5 minimum, so a range error is expected.
		// 13.0 then gives 12.6, which is accepted.
		load("12.4", 12.0);
		click("printSticker");
		assertEquals(WeightScaleTranslator.translate("Net weight must be between {0} {1} and {2} {3}", 12.5, "KG", 13.0, "KG"), error());
		load("13.0", 12.6);
		click("printSticker");
		// the screen is ready for the next barcode
		assertEquals("", fx(() -> ((TextField) List.copyOf(root().lookupAll(".text-field")).get(0)).getText()));
		// Saving and printing happen later in the outbox worker, so the test polls for the sticker
		// file and the printed mark.
		until(() -> Files.exists(STICKER) && ErpServerStandIn.received().printed.size() == printed + 1);
		Map<String, Object> save = ErpServerStandIn.received().saves.get(0);
		assertEquals("L-1001", save.get("lineCode"));
		// compareTo ignores the BigDecimal scale, so 12.6 and 12.60 both match.
		assertEquals(0, new BigDecimal("12.6").compareTo((BigDecimal) save.get("weightedQty")));
		assertEquals(0, new BigDecimal("0.4").compareTo((BigDecimal) save.get("packageWeight")));
		assertEquals(Boolean.TRUE, save.get("sentByDevice"));

		Files.delete(STICKER);
		click("reprint");
		until(() -> Files.exists(STICKER) && ErpServerStandIn.received().printed.size() == printed + 2);

		// the same line again: the server says it was weighted before and the worker drops it
		scan("PKG-1001", "R-01");
		load("13.0", 12.6);
		click("printSticker");
		until(() -> log(DIR).contains("was weighted before") && WeightScaleOutbox.getInstance().countPending() == 0);
		assertEquals(1, ErpServerStandIn.received().saves.size());
	}

	@Test
	void anAllowedUserTypesTheWeightAndForcesAPrintBelowTheRequired() {
		ErpServerStandIn.received().saves.clear();
		int printed = ErpServerStandIn.received().printed.size();
		logIn("admin", "admin123");
		// Force print stays disabled until a line is being measured.
		assertTrue(fx(() -> button("forcePrintSticker").isDisabled()));
		emptyScale();
		scan("PKG-1002", "R-02");
		// PKG-1002 is a gram line, so a 0.1 kg load shows as 100.
		load("0.1", 100);
		tare(100);
		typeWeight("abc");
		assertEquals(t("Invalid weight value"), error());
		typeWeight("800");
		click("forcePrintSticker");
		// The range shown is 750 G to 750 G, so a typed 800 is refused even by force print. Only
		// the smaller 700 is accepted below it.
		assertEquals(WeightScaleTranslator.translate("Net weight must be between {0} {1} and {2} {3}", 750.0, "G", 750.0, "G"), error());
		typeWeight("700");
		click("forcePrintSticker");
		// the sticker's printed mark ends the job, so none arrives during the next test
		until(() -> ErpServerStandIn.received().saves.size() == 1 && ErpServerStandIn.received().printed.size() == printed + 1);
		Map<String, Object> save = ErpServerStandIn.received().saves.get(0);
		assertEquals("L-1002", save.get("lineCode"));
		assertEquals(0, new BigDecimal("700").compareTo((BigDecimal) save.get("weightedQty")));
		// A weight typed by hand is saved with sentByDevice false, under the login id of the user
		// who typed it.
		assertEquals(Boolean.FALSE, save.get("sentByDevice"));
		assertEquals("admin", save.get("loginId"));
	}

	@Test
	void theWorkerRetriesWhileTheServerIsDownAndTheQueueWindowRetriesFailedOnes() throws Exception {
		ErpServerStandIn.received().saves.clear();
		int printed = ErpServerStandIn.received().printed.size();
		logIn("weigher", "weigh123");
		emptyScale();
		scan("PKG-1001", "R-01");
		load("0.4", 0.4);
		tare(0.4);
		load("13.0", 12.6);
		// Stopping the server before printing makes the worker's first send fail.
		ErpServerStandIn.stop();
		click("printSticker");
		WeightScaleOutbox outbox = WeightScaleOutbox.getInstance();
		// After one failed send, the row is still there with attempts 1 and a recorded error, and
		// it still counts as pending.
		until(() -> outbox.listAll().size() == 1 && outbox.listAll().get(0).getAttempts() == 1);
		PendingSave row = outbox.listAll().get(0);
		assertTrue(row.getLastError() != null && !row.getLastError().isEmpty());
		assertEquals(1, (int) fx(() -> outbox.pendingCountProperty().get()));
		// Setting 10 attempts marks the row FAILED right away, so the queue window can be tried
		// without waiting through the retries.
		outbox.markFailed(row.getId(), 10, "refused");

		click("pendingSavesQueue");
		// The queue window is found as the open window whose scene holds a table view.
		TableView<?> table = fx(() -> (TableView<?>) Window.getWindows().stream()
				.filter(w -> w.getScene().getRoot().lookup(".table-view") != null).findFirst().get().getScene().getRoot()
				.lookup(".table-view"));
		assertEquals(1, (int) fx(() -> table.getItems().size()));
		assertEquals(1, (int) fx(() -> outbox.failedCountProperty().get()));
		click("retryAllFailed");
		// retryAllFailed puts the row back to PENDING, which the table shows without a reload.
		assertEquals("PENDING", fx(() -> ((PendingSave) table.getItems().get(0)).getStatus().name()));
		click("refresh");
		click("close");
		assertFalse(fx(table.getScene().getWindow()::isShowing));

		// Once the server is back, the worker sends the retried row. Both the save and its printed
		// mark must arrive before the queue is empty.
		restartServer();
		until(() -> ErpServerStandIn.received().saves.size() == 1 && outbox.countPending() == 0
				&& ErpServerStandIn.received().printed.size() == printed + 1);
	}

	@Test
	void resetGoesBackToTheBarcodeAndReconnectReopensAReplugedScale() throws Exception {
		logIn("weigher", "weigh123");
		emptyScale();
		scan("PKG-1001", "R-01");
		click("reset");
		// Reset goes back to waiting for a barcode: the package weight button is disabled while
		// reconnect stays available.
		assertTrue(fx(() -> button("packageWeight").isDisabled() && !button("reconnect").isDisabled()));
		// Reconnecting while the pty is gone, and then again after a new pair appears under the
		// same names, checks that the program reopens a replugged scale.
		unplugScale();
		click("reconnect");
		plugScale();
		click("reconnect");
		// the scale zeroes on the reconnect's Z: let it answer before the load goes on
		Thread.sleep(1000);
		load("1.0", 1.0);
	}

	/**
	 * Opens the manual weight dialog, fills its single text field and presses OK in one FX action.
	 */
	private static void typeWeight(String text) {
		click("manualWeight");
		DialogPane dialog = dialog();
		act(() -> {
			((TextField) dialog.lookup(".text-field")).setText(text);
			((javafx.scene.control.Button) dialog.lookupButton(ButtonType.OK)).fire();
		});
	}

	/**
	 * Matches the exact text of any label under the current root.
	 */
	private static boolean shown(String text) {
		return fx(() -> root().lookupAll(".label").stream().anyMatch(l -> text.equals(((Labeled) l).getText())));
	}

	/**
	 * Depends on the scale screen's layout: its second child is a StackPane whose first child is
	 * the gauge.
	 */
	private static NamaWeightGauge gauge() {
		return fx(() -> (NamaWeightGauge) ((javafx.scene.layout.StackPane) main().getScaleScreen().getChildren().get(1))
				.getChildren().get(0));
	}
}

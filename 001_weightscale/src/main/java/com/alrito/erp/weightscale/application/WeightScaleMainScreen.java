/*
 * Runs the weighing workflow: a header on top, the scale display with a hidden progress overlay in
 * the center, and a column of buttons on the right. The constructor builds the buttons, starts in
 * the barcode-waiting phase and registers ScaleAPIImpl callbacks that feed device weight, tare and
 * zero events into the scale display. measurePhase and waitingForBarcodePhase switch which button
 * groups are usable. Printing a sticker checks that the weight is stable and within range, queues
 * a PendingSave on the WeightScaleOutbox singleton, then resets for the next item.
 * afterCachedScreenRedrew shows or hides permission-based buttons for the logged-in user, using
 * WeightScaleUtils.config.
 */
package com.alrito.erp.weightscale.application;

import com.alrito.common.Pair;
import com.alrito.common.utilities.LoggingConfigurator;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.erp.guiserver.ServiceLoginProvider;
import com.alrito.erp.weightscale.controls.NamaBorderPane;
import com.alrito.erp.weightscale.controls.NamaButton;
import com.alrito.erp.weightscale.controls.NamaLabel;
import com.alrito.erp.weightscale.controls.NamaVBox;
import com.alrito.erp.weightscale.outbox.PendingSave;
import com.alrito.erp.weightscale.outbox.WeightScaleOutbox;
import com.alrito.erp.weightscale.utils.ScaleAPIImpl;
import com.alrito.erp.weightscale.utils.WeightScaleGeneralSettings;
import com.alrito.erp.weightscale.utils.WeightScaleHandler;
import com.alrito.erp.weightscale.utils.WeightScaleMediaUtil;
import com.alrito.erp.weightscale.utils.WeightScaleResult;
import com.alrito.erp.weightscale.utils.WeightScaleScreen;
import com.alrito.erp.weightscale.utils.WeightScaleTranslator;
import com.alrito.erp.weightscale.utils.WeightScaleUtils;
import com.alrito.modules.supplychain.contracts.DTOWeightScaleAuthorityLine;
import com.alrito.upgrader.Platform;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.beans.binding.Bindings;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class WeightScaleMainScreen extends NamaBorderPane {
    private ScaleScreen scaleScreen;
    private ProgressIndicator progressIndicator;
    private WeightScaleHeader scaleHeader;
    private NamaVBox buttonsBox;

    private NamaButton tareBtn;
    private NamaButton manualWeightBtn;
    private NamaButton printStickerBtn;
    private NamaButton forcePrintStickerBtn;
    private NamaButton zeroBtn;
    private NamaButton resetBtn;
    private NamaButton reprintBtn;
    private NamaButton reconnectBtn;
    private NamaButton logoutBtn;

    /**
     * Uses a single daemon thread, so reprints run one at a time off the JavaFX thread and do not
     * keep the JVM alive at exit.
     */
    private final ExecutorService reprintExecutor =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "weight-scale-reprint");
                t.setDaemon(true);
                return t;
            });

    private NamaVBox basicBtns;
    private NamaVBox extraBtns;

    public ScaleScreen getScaleScreen() {
        return scaleScreen;
    }

    public WeightScaleMainScreen(double screenWidth) {

        // In debug mode, a separate window with ±50 "G" buttons stands in for weight readings from
        // a device. The net weight is taken in grams, so each click is 50 g on a KG line too.
        if (Platform.isInDebugMode()) {
            VBox root = new VBox();
            Button increase = new Button("Increase");
            // scaleScreen is assigned further down. Stage creation requires the JavaFX thread, so
            // clicks cannot be handled until this constructor returns and the field is set.
            increase.setOnMouseClicked(event ->
                    scaleScreen.updateNetWeight(scaleScreen.getNetWeightInGrams() + 50.0, "G")
            );
            Button decrease = new Button("Decrease");
            decrease.setOnMouseClicked(event ->
                    scaleScreen.updateNetWeight(scaleScreen.getNetWeightInGrams() - 50.0, "G")
            );
            root.getChildren().addAll(increase, decrease);
            Scene scene = new Scene(root, 320, 240);
            Stage debugStage = new Stage();
            debugStage.setTitle("Scale");
            debugStage.setScene(scene);
            debugStage.show();
        }
        scaleScreen = new ScaleScreen(screenWidth);
        progressIndicator = new ProgressIndicator();
        progressIndicator.setVisible(false);
        scaleHeader = new WeightScaleHeader(screenWidth, this);
        buildButtonsBox();
        // This must come after buildButtonsBox and scaleScreen are created, because it disables
        // basicBtns, forcePrintStickerBtn and scaleScreen.
        waitingForBarcodePhase();
        setTop(scaleHeader);
        setCenter(new StackPane(scaleScreen, progressIndicator));
        setRight(buttonsBox);
        // Each device reading replaces the displayed net weight; the weight is narrowed to float
        // before it is passed on.
        ScaleAPIImpl.getInstance().setMeasureCallback((weight, unit) -> {
            scaleScreen.updateNetWeight(weight.floatValue(), unit);
        });
        ScaleAPIImpl.getInstance().setTareCallback(o -> {
            scaleScreen.tareAction();
        });
        // zero() clears the display and re-enables tare, then measure() starts reading again after
        // the device has zeroed.
        ScaleAPIImpl.getInstance().setZeroCallback(o -> {
            zero();
            ScaleAPIImpl.getInstance().measure();
        });
    }

    private void buildButtonsBox() {
        buttonsBox = new NamaVBox();
        defineTareBtn();
        defineManualWeightBtn();
        definePrintStickerBtn();
        defineForcePrintStickerBtn();
        defineResetBtn();
        defineZeroBtn();
        // These four buttons form one group so the phase methods can disable them together. Zero,
        // force print and the extras are kept outside the group and toggled separately.
        basicBtns = new NamaVBox(tareBtn, printStickerBtn, manualWeightBtn, resetBtn);
        basicBtns.getChildren().forEach(x -> VBox.setVgrow(x, Priority.ALWAYS));
        buttonsBox.getChildren().addAll(basicBtns, zeroBtn);
        // The screen is built once for every user who logs in; afterCachedScreenRedrew shows this
        // button only to users allowed to force a print.
        buttonsBox.getChildren().add(forcePrintStickerBtn);
        extraBtns = new NamaVBox();
        // The setting is read once, when the box is built; if it is false, reprintBtn is never
        // created and no reprint button exists for this screen.
        if (WeightScaleGeneralSettings.getCanReprint()) {
            defineReprintBtn();
            extraBtns.getChildren().add(reprintBtn);
        }
        defineReconnectBtn();
        defineLogoutBtn();
        extraBtns.getChildren().addAll(reconnectBtn, logoutBtn);
        extraBtns.getChildren().forEach(x -> VBox.setVgrow(x, Priority.ALWAYS));
        buttonsBox.getChildren().addAll(extraBtns);
        // Growth is set only on the direct children present at this point: basicBtns, zeroBtn,
        // forcePrintStickerBtn and extraBtns. The outbox box added next does not stretch.
        buttonsBox.getChildren().forEach(x -> VBox.setVgrow(x, Priority.ALWAYS));

        buttonsBox.getChildren().add(buildOutboxStatusBox());
    }

    private NamaVBox buildOutboxStatusBox() {
        WeightScaleOutbox outbox = WeightScaleOutbox.getInstance();

        NamaLabel unsentLabel = new NamaLabel("");
        unsentLabel.setId("outboxUnsentLabel");
        // The count part updates whenever the outbox's pending count changes, for example "Unsent:
        // 3". The translated prefix is fixed when the screen is built.
        unsentLabel.textProperty().bind(
                Bindings.concat(
                        WeightScaleTranslator.translate("unsentLabel"), ": ",
                        outbox.pendingCountProperty().asString()));

        NamaLabel failedLabel = new NamaLabel("");
        failedLabel.setId("outboxFailedLabel");
        failedLabel.textProperty().bind(
                Bindings.concat(
                        WeightScaleTranslator.translate("failedLabel"), ": ",
                        outbox.failedCountProperty().asString()));
        // The failed label appears only while the failed count is above 0. Because managed follows
        // visible, it takes no space when the count is 0.
        failedLabel.visibleProperty().bind(outbox.failedCountProperty().greaterThan(0));
        failedLabel.managedProperty().bind(failedLabel.visibleProperty());

        NamaButton queueBtn = new NamaButton("pendingSavesQueue");
        queueBtn.setId("outboxQueueBtn");
        queueBtn.setOnAction(event -> WeightScaleOutboxDialog.show());

        NamaVBox box = new NamaVBox(unsentLabel, failedLabel, queueBtn);
        box.setId("outboxStatusBox");
        return box;
    }

    private static DTOWeightScaleAuthorityLine findMyAuthorityLine() {
        // Matches authority lines against the logged-in user's id and takes the first match, or
        // null if the user has no line.
        return WeightScaleUtils.config.getAuthorities().stream()
                .filter(l -> ObjectChecker.areEqual(l.getUserId(), ServiceLoginProvider.getDTOUser().getId()))
                .findFirst().orElse(null);
    }

    private static boolean canForcePrintSticker() {
        DTOWeightScaleAuthorityLine authorityLine = findMyAuthorityLine();
        // Requires a matching authority line whose allow-less-than-required flag is true.
        return authorityLine != null && ObjectChecker.isTrue(authorityLine.getAllowLessThanRequiredQty());
    }

    private static boolean canEnterWeightManually() {
        DTOWeightScaleAuthorityLine authorityLine = findMyAuthorityLine();
        return authorityLine != null && ObjectChecker.isTrue(authorityLine.getAllowManualWeightEntry());
    }

    private void defineTareBtn() {
        tareBtn = new NamaButton("packageWeight");
        // After the device tares and measuring restarts, the print buttons are enabled and tare is
        // disabled. Tare can be used again only after zero() re-enables it.
        tareBtn.setOnMouseClicked(event -> {
            // In debug mode there is no device, so the tare callback is invoked directly (simulation).
            if (Platform.isInDebugMode()) {
                WeightScaleHandler.weightScaleTareCB.done(null);
            }
            ScaleAPIImpl.getInstance().cancel();
            ScaleAPIImpl.getInstance().cancel();
            ScaleAPIImpl.getInstance().tare();
            ScaleAPIImpl.getInstance().measure();

            printStickerBtn.setDisable(false);
            forcePrintStickerBtn.setDisable(false);
            tareBtn.setDisable(true);
        });
    }

    private void defineManualWeightBtn() {
        manualWeightBtn = new NamaButton("manualWeight");
        manualWeightBtn.setId("manualWeightBtn");
        manualWeightBtn.setOnAction(event -> askForWeightManually());
    }

    private void askForWeightManually() {
        ScaleAPIImpl.getInstance().cancel();
        // The dialog opens pre-filled with the current net weight. Device reading is cancelled
        // first so the value does not change while the dialog is open.
        TextInputDialog dialog = new TextInputDialog(ObjectChecker.toStringOrEmpty(scaleScreen.getNetWeight()));
        dialog.setTitle(WeightScaleTranslator.translate("manualWeight"));
        dialog.setHeaderText(WeightScaleTranslator.translate("enterNetWeightManually"));
        Optional<String> typed = dialog.showAndWait();
        // Cancelling the dialog gives an empty Optional and null with no error. Text such as "
        // 12.5 " is trimmed and parsed to 12.5; unparsable text gives null and an error. Either
        // way, measuring resumes.
        Double weight = typed.map(WeightScaleMainScreen::parseWeightOrNull).orElse(null);
        if (weight == null) {
            if (typed.isPresent()) WeightScaleUtils.showError("Invalid weight value");
            ScaleAPIImpl.getInstance().measure();
            return;
        }
        // Measuring is restarted only on the failure path above, so a valid typed weight is not
        // followed by a measure() call here.
        scaleScreen.updateNetWeightManually(weight);
    }

    private static Double parseWeightOrNull(String typed) {
        try {
            return Double.valueOf(typed.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private void definePrintStickerBtn() {
        printStickerBtn = new NamaButton("printSticker");
        printStickerBtn.setOnMouseClicked(event -> {
            if (!isWeightStable()) {
                WeightScaleUtils.showError("Unstable weight");
                return;
            }
            // The net weight must lie between the required quantity and the required quantity plus
            // deviation. For example, with required 10 and deviation 0.5: 9.9 and 10.6 are
            // rejected, and 10.3 is accepted.
            if (scaleScreen.getNetWeight() < WeightScaleHeader.getRequiredQtyVal() || scaleScreen.getNetWeight() > WeightScaleHeader.fetchReqQtyPlusQtyDeviation()) {
                showWeightOutOfRangeError();
                return;
            }
            enqueueWeighingAndPrepareForNext();
        });
    }

    private void defineForcePrintStickerBtn() {
        forcePrintStickerBtn = new NamaButton("forcePrintSticker");
        forcePrintStickerBtn.setStyle("-fx-background-color: #c0392b; -fx-text-fill: white;");
        forcePrintStickerBtn.setOnMouseClicked(event -> {
            if (!isWeightStable()) {
                WeightScaleUtils.showError("Unstable weight");
                return;
            }
            // Only the upper bound is checked here, so a weight below the required quantity can be
            // printed. This is the difference from the normal print button.
            if (scaleScreen.getNetWeight() > WeightScaleHeader.fetchReqQtyPlusQtyDeviation()) {
                showWeightOutOfRangeError();
                return;
            }
            enqueueWeighingAndPrepareForNext();
        });
    }

    private boolean isWeightStable() {
        // A weight counts as stable in debug mode, or when it was not sent by the device (for
        // example, a manual entry), or when the shared device stability flag is true.
        return LoggingConfigurator.isInDebugMode()
                || !scaleScreen.isNetWeightSentByDevice()
                || ObjectChecker.isTrue(WeightScaleUtils.isStableWeightFlag);
    }

    private void showWeightOutOfRangeError() {
        WeightScaleResult r = new WeightScaleResult();
        // Placeholders {0} to {3} are filled with the minimum quantity and unit name, then the
        // maximum quantity and unit name, taken from the scale display.
        r.failure("Net weight must be between {0} {1} and {2} {3}",
                scaleScreen.getMinWeight().getQty(),
                scaleScreen.getMinWeight().getUom().name(),
                scaleScreen.getMaxWeight().getQty(),
                scaleScreen.getMaxWeight().getUom().name());
        WeightScaleUtils.showError(r);
    }

    private void enqueueWeighingAndPrepareForNext() {
        ScaleAPIImpl.getInstance().cancel();
        // Device reading is cancelled above before the weights are read into the save.
        // BigDecimal.valueOf uses the double's decimal string, so 12.3 is stored as 12.3. The save
        // records the header's entity, line and item, the user, whether the device supplied the
        // weight, and the current time.
        PendingSave save = PendingSave.create(
                scaleHeader.getRequestEntityType(),
                scaleHeader.getLineCode(),
                scaleHeader.getItemCode(),
                BigDecimal.valueOf(scaleScreen.getNetWeight().doubleValue()),
                BigDecimal.valueOf(scaleScreen.getPackageWeight().doubleValue()),
                WeightScaleUtils.user,
                scaleScreen.isNetWeightSentByDevice(),
                System.currentTimeMillis());
        WeightScaleOutbox.getInstance().enqueue(save);
        // Sending the save is left to the outbox; the screen returns straight to waiting for the
        // next barcode.
        reset();
    }

    private void defineZeroBtn() {
        zeroBtn = new NamaButton("zero");
        zeroBtn.setId("zeroBtn");
        zeroBtn.setOnMouseClicked(event -> {
            ScaleAPIImpl.getInstance().zero();
            // The zero callback normally comes from the device; in debug mode it is invoked directly
            // to simulate it, so real behaviour is unaffected.
            if (Platform.isInDebugMode()) {
                WeightScaleHandler.weightScaleZeroCB.done(null);
            }
        });
    }

    private void defineResetBtn() {
        resetBtn = new NamaButton("reset");
        resetBtn.setId("resetBtn");
        resetBtn.setOnAction(event -> reset());
    }

    private void defineReprintBtn() {
        reprintBtn = new NamaButton("reprint");
        reprintBtn.setId("reprintBtn");
        reprintBtn.setOnAction(e1 -> {
            // The last printed line is captured on the JavaFX thread at click time. The button
            // stays disabled until the background print finishes, and the finally block re-enables
            // it even if printing throws. UI updates go through runLater because the executor
            // thread is not the JavaFX thread.
            Pair<String, String> lastPrinted = WeightScaleOutbox.getInstance().getLastPrintedLineAndTempId();
            reprintBtn.setDisable(true);
            reprintExecutor.execute(() -> {
                WeightScaleResult result = new WeightScaleResult();
                try {
                    WeightScaleUtils.printSticker(lastPrinted, result);
                } finally {
                    javafx.application.Platform.runLater(() -> {
                        reprintBtn.setDisable(false);
                        if (result.isFailed()) {
                            WeightScaleUtils.showError(result.getArMessage());
                        }
                    });
                }
            });
        });
    }

    private void defineReconnectBtn() {
        reconnectBtn = new NamaButton("reconnect");
        reconnectBtn.setId("reconnectBtn");
        reconnectBtn.setOnAction(event -> {
            ScaleAPIImpl.getInstance().reconnect();
        });
    }

    private void defineLogoutBtn() {
        logoutBtn = new NamaButton("logout");
        logoutBtn.setId("exit");
        logoutBtn.setOnAction(event -> {
            logoutAction();
        });
    }

    /**
     * Static, so it can run without a screen instance: it stops media playback, cancels device
     * reading and draws the login screen.
     */
    public static void logoutAction() {
        WeightScaleMediaUtil.stopPlayer();
        ScaleAPIImpl.getInstance().cancel();
        WeightScaleUtils.drawScreen(WeightScaleScreen.LoginScreen);
    }

    private void reset() {
        ScaleAPIImpl.getInstance().cancel();
        // Asks the device for its serial number before the header and display are cleared and the
        // barcode phase is restored.
        ScaleAPIImpl.getInstance().serialNumber();
        scaleHeader.reset();
        scaleScreen.reset();
        waitingForBarcodePhase();
    }

    private void zero() {
        scaleScreen.zero();
        // Zeroing re-enables tare, so a new package weight can be taken.
        tareBtn.setDisable(false);
    }

    /**
     * While waiting for a barcode, only the extra buttons (reprint if present, reconnect, logout)
     * can be used, and the scale display is disabled.
     */
    public void waitingForBarcodePhase() {
        basicBtns.setDisable(true);
        forcePrintStickerBtn.setDisable(true);
        extraBtns.setDisable(false);
        scaleScreen.setDisable(true);
    }

    public void measurePhase() {
        scaleScreen.setDisable(false);
        // A null or non-positive package weight means tare is still needed: print is disabled and
        // tare is enabled. Otherwise tare is done: print is enabled and tare is disabled. The
        // extra buttons, including logout, are disabled in both cases while measuring.
        if (scaleScreen.getPackageWeight() == null || scaleScreen.getPackageWeight() <= 0) {
            basicBtns.setDisable(false);
            printStickerBtn.setDisable(true);
            forcePrintStickerBtn.setDisable(true);
            tareBtn.setDisable(false);
            extraBtns.setDisable(true);
        } else {
            basicBtns.setDisable(false);
            printStickerBtn.setDisable(false);
            forcePrintStickerBtn.setDisable(false);
            tareBtn.setDisable(true);
            extraBtns.setDisable(true);
        }
    }

    /**
     * Recomputed on each redraw because a different user may have logged in, whose name the header
     * shows. Managed follows visible so hidden buttons leave no gap.
     */
    public void afterCachedScreenRedrew() {
        scaleHeader.updateUser();
        // A user with no matching authority line gets neither the force-print button nor the
        // manual-weight button.
        boolean canForceWeighting = canForcePrintSticker();
        forcePrintStickerBtn.setVisible(canForceWeighting);
        forcePrintStickerBtn.setManaged(canForceWeighting);

        boolean canWeightManually = canEnterWeightManually();
        manualWeightBtn.setVisible(canWeightManually);
        manualWeightBtn.setManaged(canWeightManually);
    }
}

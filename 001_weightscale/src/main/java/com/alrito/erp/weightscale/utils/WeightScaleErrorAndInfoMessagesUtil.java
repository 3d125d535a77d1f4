/*
 * Shows short-lived error and info messages as tooltips over a stage and hides them again after
 * five seconds. Each public method first creates the shared tooltips and timer if they do not
 * exist yet, then passes a result to show, which takes the result's Arabic message text. If a
 * tooltip is still visible, its current text is kept in front of the new message, so messages pile
 * up until it hides. Every show restarts the one shared timer, so both tooltips close five seconds
 * after the most recent message.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.utilities.NaMaLogger;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.util.Duration;

public class WeightScaleErrorAndInfoMessagesUtil {

    private static Tooltip errorTooltip;

    private static Tooltip infoTooltip;

    /**
     * A single timer is shared by both tooltips, so showing an info message also pushes back the
     * hiding of a visible error, and the reverse.
     */
    private static Timeline timer;

    public static void showError(WeightScaleResult result, Stage stage) {
        initTooltipAndTimerIfNeeded();
        show(errorTooltip, result, stage);
    }

    public static void showError(String message, Stage stage) {
        initTooltipAndTimerIfNeeded();
        WeightScaleResult result = new WeightScaleResult();
        result.failure(message);
        show(errorTooltip, result, stage);
    }

    public static void showInfo(WeightScaleResult result, Stage stage) {
        initTooltipAndTimerIfNeeded();
        show(infoTooltip, result, stage);
    }

    private static void show(Tooltip toolTip, WeightScaleResult result, Stage stage) {
        StringBuilder message = new StringBuilder(resultToMessage(result));
        if (stage == null) {
            // With no stage, the message is only logged, and the tooltip and timer are left as
            // they were.
            NaMaLogger.error("Can not show error because stage not yet initialized: {0}", message);
            return;
        }
        if (toolTip.isShowing()) {
            message.insert(0, toolTip.getText());
        }
        toolTip.setText(message.toString());
        toolTip.show(stage);
        timer.playFromStart();
    }

    private static void initTooltipAndTimerIfNeeded() {
        // All three fields are set together below, so checking errorTooltip alone is enough to
        // know all of them exist.
        if(errorTooltip != null) {
            return;
        }
        errorTooltip = createTooltip("error-tooltip");
        infoTooltip = createTooltip("info-tooltip");
        timer = new Timeline(new KeyFrame(Duration.seconds(5), e -> {
            errorTooltip.hide();
            infoTooltip.hide();
        }));
    }

    private static Tooltip createTooltip(String styleClass) {
        Tooltip tooltip = new Tooltip("");
        tooltip.setAutoFix(true);
        tooltip.setAutoHide(true);
        tooltip.setHideOnEscape(true);
        tooltip.getStyleClass().add(styleClass);
        // Any key pressed while the tooltip has focus closes it, in addition to Escape and
        // auto-hide.
        tooltip.addEventHandler(KeyEvent.KEY_PRESSED, e -> tooltip.hide());
        return tooltip;
    }

    private static String resultToMessage(WeightScaleResult result) {
        return new StringBuilder(result.getArMessage()).toString();
    }

}

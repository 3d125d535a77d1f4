/*
 * Builds a modal, right-to-left window that lists every pending save held by the outbox singleton
 * in a five-column table. The table is filled from a fresh snapshot of the outbox each time it is
 * refreshed. That happens when the window opens, when the refresh button is pressed, and after the
 * retry button asks the outbox to retry failed saves. The window is owned by the main stage and
 * copies its stylesheets, and show does not return until the user closes it.
 */
package com.alrito.erp.weightscale.application;

import com.alrito.erp.weightscale.controls.NamaButton;
import com.alrito.erp.weightscale.controls.NamaHBox;
import com.alrito.erp.weightscale.outbox.PendingSave;
import com.alrito.erp.weightscale.outbox.WeightScaleOutbox;
import com.alrito.erp.weightscale.utils.WeightScaleTranslator;
import com.alrito.erp.weightscale.utils.WeightScaleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class WeightScaleOutboxDialog {

    /**
     * Because it uses showAndWait, this blocks the caller until the window closes and must run on
     * the JavaFX application thread.
     */
    public static void show() {
        TableView<PendingSave> table = buildTable();
        refresh(table);

        NamaButton refreshBtn = new NamaButton("refresh");
        refreshBtn.setOnAction(e -> refresh(table));
        NamaButton retryFailedBtn = new NamaButton("retryAllFailed");
        // Refreshing after the retry call makes the table show whatever statuses retryFailed left
        // behind; the rows themselves never update on their own.
        retryFailedBtn.setOnAction(e -> {
            WeightScaleOutbox.getInstance().retryFailed();
            refresh(table);
        });
        NamaButton closeBtn = new NamaButton("close");

        NamaHBox buttons = new NamaHBox(refreshBtn, retryFailedBtn, closeBtn);
        buttons.setAlignment(Pos.CENTER);
        buttons.setPadding(new Insets(10));

        VBox root = new VBox(table, buttons);
        root.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        VBox.setVgrow(table, Priority.ALWAYS);

        Stage stage = new Stage();
        // WINDOW_MODAL blocks input only to the owner window set on the next line, not to other
        // application windows.
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(WeightScaleUtils.stage);
        stage.setTitle(WeightScaleTranslator.translate("pendingSavesQueue"));
        Scene scene = new Scene(root, 720, 480);
        // Reuse the main window's stylesheets when available
        if (WeightScaleUtils.stage != null && WeightScaleUtils.stage.getScene() != null) {
            scene.getStylesheets().addAll(WeightScaleUtils.stage.getScene().getStylesheets());
        }
        stage.setScene(scene);
        // This handler is attached only here because the lambda needs the stage, which does not
        // exist when the button is created.
        closeBtn.setOnAction(e -> stage.close());
        stage.showAndWait();
    }

    private static TableView<PendingSave> buildTable() {
        TableView<PendingSave> table = new TableView<>();
        // The constrained policy shares the dialog width among the five columns, so no horizontal
        // scrollbar appears.
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        table.getColumns().add(column("lineCodeColumn", PendingSave::getLineCode));
        table.getColumns().add(column("operatorColumn", PendingSave::getOperator));
        table.getColumns().add(column("timeColumn", p -> formatTime(p.getCreatedAt())));
        table.getColumns().add(column("errorColumn", PendingSave::getLastError));
        // The enum constant name of the status is used as a translation key, so each status value
        // needs a matching translator entry.
        table.getColumns().add(column("statusColumn", p -> WeightScaleTranslator.translate(p.getStatus().name())));
        return table;
    }

    /**
     * The header text is the translated key. Each cell gets a new, unbound property holding value
     * applied to its row, so a later change to a PendingSave shows only after refresh.
     */
    private static TableColumn<PendingSave, String> column(String titleKey,
            Function<PendingSave, String> value) {
        TableColumn<PendingSave, String> col = new TableColumn<>(WeightScaleTranslator.translate(titleKey));
        col.setCellValueFactory(c -> new SimpleStringProperty(value.apply(c.getValue())));
        return col;
    }

    private static void refresh(TableView<PendingSave> table) {
        // This replaces the whole item list with a new snapshot from listAll, so any current
        // selection and scroll position are lost.
        table.setItems(FXCollections.observableArrayList(WeightScaleOutbox.getInstance().listAll()));
    }

    private static String formatTime(long epochMillis) {
        // A new SimpleDateFormat is created on every call because the class is not thread-safe. It
        // formats in the JVM default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochMillis));
    }
}

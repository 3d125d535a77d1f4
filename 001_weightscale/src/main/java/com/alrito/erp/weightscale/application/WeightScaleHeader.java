/*
 * Builds the top panel of the weighing screen and drives the two scans that start a weighing.
 * Pressing Enter in the barcode field asks ServiceProvider to parse the code, fills the item
 * labels from the response, stores the rack code and quantities, and passes range, unit, decimals
 * and locator to the shared ScaleScreen. Pressing Enter in the verifying field compares the typed
 * code with the stored rack code and, when a scale serial number is known, moves the main screen
 * to its measuring phase, locks both fields and starts measurement. Required quantity and
 * deviation live in static fields so the static getters can read them; reset clears the panel for
 * the next barcode.
 */
package com.alrito.erp.weightscale.application;

import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.NaMaMath;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.erp.weightscale.controls.NamaControlType;
import com.alrito.erp.weightscale.controls.NamaHBox;
import com.alrito.erp.weightscale.controls.NamaLabeledControl;
import com.alrito.erp.weightscale.controls.NamaVBox;
import com.alrito.erp.weightscale.utils.ScaleAPIImpl;
import com.alrito.erp.weightscale.utils.ServiceProvider;
import com.alrito.erp.weightscale.utils.WeightScaleResult;
import com.alrito.erp.weightscale.utils.WeightScaleTranslator;
import com.alrito.erp.weightscale.utils.WeightScaleUtils;
import com.alrito.modules.supplychain.contracts.DTOParseWeightBarcodeResponse;

import java.math.BigDecimal;
import java.util.Optional;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Priority;
import javafx.scene.layout.TilePane;
import javafx.util.Duration;

public class WeightScaleHeader extends NamaVBox {

	private NamaLabeledControl<String> barcodeField;
	private NamaLabeledControl<String> verifyingCodeField;
	private NamaLabeledControl<String> lineCode;
	private NamaLabeledControl<String> stockIssueReqCode;
	private NamaLabeledControl<String> itemCode;
	private NamaLabeledControl<String> requiredQty;
	private NamaLabeledControl<String> weightPackage;
	private NamaLabeledControl<String> allowedQtyDeviation;
	private NamaLabeledControl<String> computedField1;
	private NamaLabeledControl<String> computedField2;
	/**
	 * Static and shared by every instance: set by the last parsed barcode and read by the static
	 * getters; the deviation may be absent.
	 */
	private static BigDecimal qtyDeviationVal;
	private static BigDecimal requiredQtyVal;
	/**
	 * Source of the ScaleScreen and target of measurePhase once the rack code matches.
	 */
	private WeightScaleMainScreen mainScreen;
	private ScaleScreen scaleScreen;

	private NamaLabeledControl<String> scalePortNumber;

	private NamaLabeledControl<String> printerName;

	private NamaLabeledControl<String> user;

	private NamaLabeledControl<String> scaleSerialNum;
	/**
	 * Set from each parsed barcode and compared with the verifying code when Enter is pressed.
	 */
	private String rackCode;
	private String requestEntityType;

	public WeightScaleHeader(double width, WeightScaleMainScreen mainScreen) {
		super();
		setId("mainContainer");
		setSpacing(0.0);
		this.mainScreen = mainScreen;
		this.scaleScreen = mainScreen.getScaleScreen();
		buildHeader(width);
		showAppVersionOnHover();
	}
	
	private void showAppVersionOnHover() {
		Tooltip versionTooltip = new Tooltip(WeightScaleUtils.calcAppVersion() + "\n" + WeightScaleUtils.describeJavaRuntime());
		versionTooltip.setAutoFix(true);
		versionTooltip.getStyleClass().add("version-tooltip");

		// Lets the mouse-entered handler fire over empty areas of the box, not only over its
		// children.
		setPickOnBounds(true);
		setOnMouseEntered(e -> {
			versionTooltip.show(this, e.getScreenX(), e.getScreenY());
			// Each entry shows the tooltip at the pointer and starts a separate four-second
			// timeline that hides it.
			Timeline timeline = new Timeline(new KeyFrame(Duration.seconds(4),event -> versionTooltip.hide()));
			Platform.runLater(timeline::play);
		});
	}

	private void buildHeader(double width) {
		defineBarcodeField();
		defineRackCodeField();
		NamaHBox barcodesBox = new NamaHBox(barcodeField, verifyingCodeField);
		barcodesBox.setSpacing(100);
		barcodesBox.setPadding(new Insets(30, 0, 0, 5));
		NamaVBox generalInfoBox = defineGeneralInfoBox();
		NamaHBox namaHBox = new NamaHBox(barcodesBox, generalInfoBox);
		// The barcode box and the general info box both grow to share the row width.
		namaHBox.getChildren().forEach(child -> NamaHBox.setHgrow(child, Priority.ALWAYS));
		barcodesBox.setAlignment(Pos.TOP_LEFT);
		namaHBox.setPadding(new Insets(0, 0, 0, 0));
		getChildren().addAll(namaHBox, itemInfoBox(width));
	}

	private void defineBarcodeField() {
		barcodeField = new NamaLabeledControl<>(WeightScaleTranslator.translate("barcode"), NamaControlType.TextField);
		barcodeField.requestFocus();
		barcodeField.setOnKeyPressed(e -> {
			// Any key other than Enter is ignored, so the barcode is parsed only on Enter.
			if (ObjectChecker.areNotEqual(e.getCode(), KeyCode.ENTER))
				return;
			WeightScaleResult result = new WeightScaleResult();
			// Problems come back through result rather than the return value, so result is checked
			// before the response is used.
			DTOParseWeightBarcodeResponse response = ServiceProvider.getInstance().parseBarcode(barcodeField.fetchValue(), result);
			if (result.isFailed()) {
				WeightScaleUtils.showError(result);
				return;
			}
			lineCode.insertValue(response.getLineCode());
			stockIssueReqCode.insertValue(response.getStockIssueReqCode());
			requestEntityType = ObjectChecker.toStringOrEmpty(response.getRequestEntityType());
			itemCode.insertValue(response.getItemCode());
			requiredQtyVal = response.getRequiredQty();
			// Shown as quantity/unit code, e.g. 10/KG; the value also stays in the static field
			// for the getters.
			requiredQty.insertValue(requiredQtyVal.toString() + "/" + response.getUom().getCode());
			weightPackage.insertValue(response.getWeightPackage());
			rackCode = response.getRackCode();
			qtyDeviationVal = response.getQtyDeviationValue();
			// A missing deviation shows as a bare 0 with no unit.
			allowedQtyDeviation
					.insertValue(ObjectChecker.isEmptyOrNull(qtyDeviationVal) ? "0"
							: qtyDeviationVal.toString() + "/" + response.getUom().getCode());
			computedField1.insertValue(ObjectChecker.toStringOrEmpty(response.getComputedField1()));
			computedField2.insertValue(ObjectChecker.toStringOrEmpty(response.getComputedField2()));
			// The same missing deviation becomes 0.0, so the ScaleScreen range narrows to the
			// required quantity alone, e.g. 10 to 10.
			double deviation = ObjectChecker.isEmptyOrNull(qtyDeviationVal) ? 0.0 : qtyDeviationVal.doubleValue();
			scaleScreen.settings(requiredQtyVal.doubleValue(), deviation, response.getUom(), response.getUomFractionDecimalPlaces(), response.getLocator());
			verifyingCodeField.requestFocus();
			// Focus is requested again after the current key event is handled, so it lands on the
			// verifying field once the handler returns.
			Platform.runLater(() -> verifyingCodeField.requestFocus());
			// Re-enables the verifying field, which disable(true) locks.
			disable(false);
		});

	}

	private void defineRackCodeField() {
		verifyingCodeField = new NamaLabeledControl<>(WeightScaleTranslator.translate("verifyingCode"),
				NamaControlType.PasswordField);
		verifyingCodeField.setOnKeyPressed(e -> {
			if (ObjectChecker.areNotEqual(e.getCode(), KeyCode.ENTER)) {
				return;
			}
			// The typed code must equal the rack code stored from the last parsed barcode.
			if (ObjectChecker.areEqual(verifyingCodeField.fetchValue(), rackCode)) {
				// An empty serial number means no scale is connected; OK on the alert asks the
				// scale to power on, and either button returns without measuring, so Enter must be
				// pressed again.
				if (ObjectChecker.isEmptyOrNull(WeightScaleUtils.serialNumber.get())) {
					Optional<ButtonType> result = new Alert(Alert.AlertType.ERROR, WeightScaleTranslator.translate("There is no connection between the app and scale. Please connect them"), ButtonType.OK, ButtonType.CLOSE).showAndWait();
					if (result.isPresent() && ObjectChecker.areEqual(result.get(), ButtonType.OK)) {
						ScaleAPIImpl.getInstance().powerOn();
					}
					return;
				}
				// The main screen phase changes first, then both inputs are locked so no new scan
				// starts during the weighing, and only then does measuring begin.
				mainScreen.measurePhase();
				barcodeField.setDisable(true);
				verifyingCodeField.setDisable(true);
				ScaleAPIImpl.getInstance().measure();
			} else {
				WeightScaleUtils.showError("Invalid rack code");
			}

		});
	}

	private NamaVBox defineGeneralInfoBox() {
		user = createGeneralInfoField("user", WeightScaleUtils.user);
		scalePortNumber = createGeneralInfoField("portNumber", WeightScaleUtils.fetchPortNumber());
		printerName = createGeneralInfoField("printerName", WeightScaleUtils.fetchPrinterName());
		scaleSerialNum = createGeneralInfoField("serialNumber", WeightScaleUtils.serialNumber);
		// The cast expects the Label control type passed in createGeneralInfoField to yield a
		// Label.
		Label control = (Label) scaleSerialNum.getControl();

		// Binding makes this label follow every later change to the shared serial number, which
		// updateSerialNum sets.
		control.textProperty().bind(WeightScaleUtils.serialNumber);
		return new NamaVBox(user, scalePortNumber, printerName, scaleSerialNum);
	}

	private NamaLabeledControl<String> createGeneralInfoField(String fieldId, Object fieldVal) {
		NamaLabeledControl<String> field = new NamaLabeledControl<String>(fieldId, NamaControlType.Label);
		// Empty values show the DISCONNECTED text instead of a blank label.
		field.insertValue(ObjectChecker.getFirstNotEmptyObj(ObjectChecker.toStringOrEmpty(fieldVal), WeightScaleUtils.DISCONNECTED));
		return field;
	}


	/**
	 * The main screen is built once, so the user field is filled again for each login.
	 */
	public void updateUser() {
		user.insertValue(ObjectChecker.getFirstNotEmptyObj(ObjectChecker.toStringOrEmpty(WeightScaleUtils.user), WeightScaleUtils.DISCONNECTED));
	}

	/**
	 * Null is turned into empty text before it reaches the shared property, so the verifying check
	 * sees an empty serial number rather than null.
	 */
	public void updateSerialNum(String serialNo) {
		NaMaLogger.info("updateSerialNum: " + serialNo);
		// The label is bound to WeightScaleUtils.serialNumber, so the number is set there.
		WeightScaleUtils.serialNumber.set(ObjectChecker.toStringOrEmpty(serialNo));
	}

	private NamaHBox itemInfoBox(double screenWidth) {
		TilePane pane = new TilePane();
		// Right-to-left orientation fills each row from the right; with three preferred columns
		// the six fields form two rows.
		pane.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
		pane.setPrefColumns(3);
		pane.setTileAlignment(Pos.BASELINE_LEFT);
		pane.setPadding(new Insets(10));
		// At least two thirds of the screen width, e.g. 800 for a screen 1200 wide.
		pane.setMinWidth(screenWidth / 1.5);
		pane.setHgap(10);
		lineCode = createHeaderField("lineCode");
		stockIssueReqCode = createHeaderField("stockIssueReqCode");
		itemCode = createHeaderField("itemCode");
		requiredQty = createHeaderField("requiredQty");
		weightPackage = createHeaderField("weightPackage");
		allowedQtyDeviation = createHeaderField("allowedQtyDeviation");
		computedField1 = createHeaderField("computedField1");
		computedField2 = createHeaderField("computedField2");
		pane.getChildren().addAll(lineCode, stockIssueReqCode, itemCode, requiredQty, weightPackage, allowedQtyDeviation);
		// The two computed fields stack beside the tile pane rather than inside it.
		NamaVBox computedFields = new NamaVBox(computedField1, computedField2);
		return new NamaHBox(pane, computedFields);
	}

	private NamaLabeledControl<String> createHeaderField(String title) {
		return new NamaLabeledControl<>(title, NamaControlType.Label);
	}

	/**
	 * Required plus deviation from the last parsed barcode, e.g. 10 and 0.5 give 10.5.
	 */
	public static double fetchReqQtyPlusQtyDeviation() {
		return NaMaMath.sum(requiredQtyVal, qtyDeviationVal).doubleValue();
	}

	/**
	 * Valid only after a barcode has been parsed, because the static field starts as null.
	 */
	public static double getRequiredQtyVal() {
		return requiredQtyVal.doubleValue();
	}

	public String getStockIssueReqCode() {
		// Reads the text shown in the label, so it reflects the last parsed barcode until reset
		// clears it.
		return stockIssueReqCode.fetchValue();
	}

	public String getLineCode() {
		return lineCode.fetchValue();
	}

	public String getRequestEntityType() {
		// Empty text rather than null when the response has no entity type.
		return requestEntityType;
	}
	
	public String getItemCode() {
		return itemCode.fetchValue();
	}

	public void reset() {
		// Re-enables the panel and both inputs, clears every entry and item label and puts focus
		// back on the barcode field; the rack code, entity type and static quantities stay until
		// the next barcode replaces them.
		setDisable(false);
		barcodeField.setDisable(false);
		verifyingCodeField.setDisable(false);
		barcodeField.reset();
		barcodeField.requestFocus();
		verifyingCodeField.reset();
		lineCode.reset();
		stockIssueReqCode.reset();
		itemCode.reset();
		requiredQty.reset();
		weightPackage.reset();
		allowedQtyDeviation.reset();
		computedField1.reset();
		computedField2.reset();
	}

	public void disable(boolean disable) {
		// Only the verifying field changes; the barcode field keeps its state.
		verifyingCodeField.setDisable(disable);
	}
}

/*
 * Shows one weighing on screen as a column of gross, tare, net and locator labels beside a gauge.
 * settings() loads a line's target range, unit and decimals into the shared WeightProcessInfo and
 * the gauge. Device readings and manual entries both pass through the private updateNetWeight,
 * which stores the weight, moves the gauge and repaints the net and gross labels. tareAction, zero
 * and reset first change the stored weights and then repaint the labels from that same state.
 */
package com.alrito.erp.weightscale.application;

import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.erp.weightscale.controls.NamaControlType;
import com.alrito.erp.weightscale.controls.NamaHBox;
import com.alrito.erp.weightscale.controls.NamaLabeledControl;
import com.alrito.erp.weightscale.controls.NamaVBox;
import com.alrito.erp.weightscale.controls.NamaWeightGauge;
import com.alrito.erp.weightscale.utils.WeightProcessInfo;
import com.alrito.erp.weightscale.utils.WeightScaleMediaUtil;
import com.alrito.erp.weightscale.utils.WeightScaleQuantity;
import com.alrito.erp.weightscale.utils.WeightScaleUOM;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

public class ScaleScreen extends NamaHBox {

	private static final double ZERO = 0.0;
	private NamaLabeledControl<String> grossWeightLabel;

	private NamaLabeledControl<String> netWeightLabel;

	private NamaLabeledControl<String> tareLabel;

	private NamaLabeledControl<String> locatorLabel;

	/**
	 * Holds the gross, tare and net quantities with their unit; the weight labels and weight
	 * getters all read from it.
	 */
	private WeightProcessInfo weightProcessInfo = new WeightProcessInfo();

	/**
	 * Its bounds are set in settings(); getMinWeight and getMaxWeight read them back from here.
	 */
	private NamaWeightGauge gauge = new NamaWeightGauge();

	/**
	 * True after updateNetWeight(double, String) and false after updateNetWeightManually;
	 * tareAction and reset set it back to true because they use the device path.
	 */
	private boolean netWeightSentByDevice = true;

	public void settings(Double requiredQtyVal, Double deviationVal, EntityReferenceData unit,
			Integer fractionDecimalPlaces, String locator) {
		WeightScaleUOM uom = WeightScaleUOM.parse(unit);
		// The second argument, 2, is the fallback when the given count is empty or zero, and the
		// result feeds both the weight info and the gauge.
		fractionDecimalPlaces = ObjectChecker.getFirstNotEmptyOrZero(fractionDecimalPlaces, 2);
		weightProcessInfo.init(uom, fractionDecimalPlaces);
		// The accepted range runs from the required quantity to required plus deviation, e.g. 10
		// and 0.5 give 10 to 10.5; both values are unboxed for the sum, so neither may be null.
		gauge.updateMinAndMaxWeight(requiredQtyVal, requiredQtyVal + deviationVal, uom);
		gauge.setDecimals(fractionDecimalPlaces);
		gauge.setUnit(unit.getCode());
		// Refreshes the tare label and switches gauge validation on or off for the new line.
		updatePackageWeight();
		locatorLabel.insertValue(locator);
	}

	public void updateGrossWeightAction() {
		grossWeightLabel.insertValue(weightProcessInfo.getGrossWeight().toString());
	}

	public void updateNetWeightAction() {
		netWeightLabel.insertValue(weightProcessInfo.getNetWeight().toString());
		// Gross is repainted as well, so both labels show the same update.
		updateGrossWeightAction();
	}

	public void tareAction() {
		weightProcessInfo.tare();
		// The tared net weight goes back through the device path, which moves the gauge and marks
		// the reading as sent by the device.
		updateNetWeight(weightProcessInfo.getNetWeight().getQty().doubleValue(),
				ObjectChecker.toStringOrEmpty(weightProcessInfo.getNetWeight().getUom()));
		updatePackageWeight();
	}

	public void updatePackageWeight() {
		// Validation is switched on only when a package weight exists and is not zero; otherwise
		// it stays off.
		if (ObjectChecker.isObjectNotEmptyOrZero(weightProcessInfo.getPackageWeight().getQty())) {
			gauge.setActivateValidation(true);
		} else {
			gauge.setActivateValidation(false);
		}

		tareLabel.insertValue(weightProcessInfo.getPackageWeight().toString());
	}

	public ScaleScreen(double width) {

		setId("mainContainer");
		netWeightLabel = createScaleScreenLabel("netWeight");
		grossWeightLabel = createScaleScreenLabel("grossWeight");
		tareLabel = createScaleScreenLabel("tare");
		locatorLabel = createScaleScreenLabel("locator");

		NamaVBox weightSubBox = new NamaVBox();
		weightSubBox.setId("weightInputSection");
		// The display order (gross, tare, net, locator) differs from the order the labels were
		// created in.
		weightSubBox.getChildren().addAll(grossWeightLabel, tareLabel, netWeightLabel, locatorLabel);
		// Each label grows vertically to share the column's spare height.
		weightSubBox.getChildren().forEach(child -> NamaVBox.setVgrow(child, Priority.ALWAYS));

		StackPane stackPane = new StackPane(gauge);
		stackPane.setAlignment(Pos.CENTER);
		stackPane.getStyleClass().add("gauge-container");
		// The gauge pane takes the row's spare width.
		NamaHBox.setHgrow(stackPane, Priority.ALWAYS);
		getChildren().addAll(weightSubBox, stackPane);
	}


	private NamaLabeledControl<String> createScaleScreenLabel(String labelKey) {
		NamaLabeledControl<String> labeledControl = new NamaLabeledControl<>(labelKey, NamaControlType.Label);
		labeledControl.getStyleClass().add("weight-label");
		labeledControl.cssId("weightDisplay");
		return labeledControl;

	}

	public void updateNetWeight(double weight, String unit) {
		updateNetWeight(weight, unit, true);
	}

	public void updateNetWeightManually(double weight) {
		// Only a number is supplied, so the current net unit is reused.
		updateNetWeight(weight, ObjectChecker.toStringOrEmpty(weightProcessInfo.getNetWeight().getUom()), false);
	}

	private void updateNetWeight(double weight, String unit, boolean sentByDevice) {
		// Set first, so isNetWeightSentByDevice describes this call.
		this.netWeightSentByDevice = sentByDevice;
		weightProcessInfo.updateNetWeight(weight, unit);
		gauge.update(weightProcessInfo.getNetWeight());
		updateNetWeightAction();
	}
	
	public boolean isNetWeightSentByDevice() {
		return netWeightSentByDevice;
	}

	public void zero() {
		// Clears the stored weights, then repaints the tare label and validation state before
		// zeroing the net reading and locator and stopping the media player.
		weightProcessInfo.zero();
		updatePackageWeight();
		reset();
		WeightScaleMediaUtil.stopPlayer();
	}

	public void reset() {
		// Uses the device path with an empty unit, so the gauge and the net and gross labels show
		// zero.
		updateNetWeight(ZERO, "");
		locatorLabel.insertValue("");
		WeightScaleMediaUtil.stopPlayer();
	}

	public WeightScaleQuantity getMinWeight() {
		return gauge.getMinWeight();
	}
	public WeightScaleQuantity getMaxWeight() {
		return gauge.getMaxWeight();
	}

	public Double getNetWeight() {
		return weightProcessInfo.getNetWeight().getQty();
	}

	/**
	 * The net weight in grams whatever the line's unit, for example 250.0 for 0.25 kg.
	 */
	public Double getNetWeightInGrams() {
		return new WeightScaleQuantity().plus(weightProcessInfo.getNetWeight());
	}

	public Double getPackageWeight() {
		return weightProcessInfo.getPackageWeight().getQty();
	}

	public Double getGrossWeight() {
		return weightProcessInfo.getGrossWeight().getQty();
	}
}

/*
 * Keeps the net, package and gross weight of one weighing in a shared unit. Gross is kept as net
 * plus package, rounded to fractionDecimalPlaces. Readings enter through updateNetWeight, which
 * converts units when needed. tare moves the current net into the package weight, and zero clears
 * the package weight. init should run before any reading, so the three quantities share the unit
 * that readings are converted to.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.utilities.NaMaMath;
import com.alrito.common.utilities.ObjectChecker;

import java.math.BigDecimal;

public class WeightProcessInfo {

	private static final double ZERO = 0.0;
	private WeightScaleQuantity netWeight = new WeightScaleQuantity();
	private WeightScaleQuantity packageWeight = new WeightScaleQuantity();
	private WeightScaleQuantity grossWeight = new WeightScaleQuantity();
	private int fractionDecimalPlaces = 2;

	public void init(WeightScaleUOM uom, int fractionDecimalPlaces) {
		this.fractionDecimalPlaces = fractionDecimalPlaces;
		netWeight.setUomAndConvert(uom);
		packageWeight.setUomAndConvert(uom);
		grossWeight.setUomAndConvert(uom);
	}

	public void updateNetWeight(Double weight, String uom) {
		Double weightValue = NaMaMath.round(BigDecimal.valueOf(weight), fractionDecimalPlaces).doubleValue();
		// When the reading's unit differs, the value is converted and the method calls itself with
		// the target unit, so the second call takes this branch. For example, 1500 with a KG
		// target becomes 1.5.
		if (ObjectChecker.areEqual(netWeight.getUom(), WeightScaleUOM.parse(uom))) {
			netWeight.setQty(weightValue);
			updateGrossWeight();
		} else {
			updateNetWeight(convertWeightToRequiredUom(weight, netWeight.getUom()), netWeight.getUom().toString());
		}
	}

	private Double convertWeightToRequiredUom(Double weight, WeightScaleUOM uom) {
		// Only two cases are handled: a KG target divides by 1000, and any other target multiplies
		// by 1000.
		if (ObjectChecker.areEqual(uom, WeightScaleUOM.KG)) {
			return weight / 1000;
		} else {
			return weight * 1000;
		}
	}

	private void updateGrossWeight() {
		grossWeight.setQty(NaMaMath.round(BigDecimal.valueOf(netWeight.plus(packageWeight)), fractionDecimalPlaces).doubleValue());
	}

	/**
	 * Gross is not recomputed here; it changes only on the next net update.
	 */
	public void zero() {
		packageWeight.setQty(ZERO);
	}

	public void tare() {
		// Net is added to the package weight and net resets to zero, so gross is unchanged. For
		// example, net 1.2 gives package 1.2, net 0 and gross 1.2.
		packageWeight.setQty(packageWeight.plus(netWeight));
		updateNetWeight(ZERO, netWeight.getUom().toString());
	}

	public WeightScaleQuantity getNetWeight() {
		return netWeight;
	}

	public WeightScaleQuantity getPackageWeight() {
		return packageWeight;
	}

	public WeightScaleQuantity getGrossWeight() {
		return grossWeight;
	}

}

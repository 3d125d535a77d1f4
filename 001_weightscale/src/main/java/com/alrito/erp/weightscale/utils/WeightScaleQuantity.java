/*
 * Holds a weight amount with a unit of grams or kilograms and converts between the two by
 * multiplying or dividing by 1000. Comparing and adding change the other amount's scale to match
 * this one's unit. The unit on its own is never changed by them.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.common.utilities.ObjectChecker;

public class WeightScaleQuantity {

	private Double qty = 0.0;

	private WeightScaleUOM uom = WeightScaleUOM.G;

	public WeightScaleQuantity() {

	}

	public WeightScaleQuantity(Double qty, EntityReferenceData uom) {
		// A null amount becomes 0. The unit comes from WeightScaleUOM.parse.
		this.qty = (qty == null) ? 0 : qty;
		this.uom = WeightScaleUOM.parse(uom);
	}

	public Double getQty() {
		return qty;
	}

	public void setQty(Double qty) {
		this.qty = qty;
	}

	public WeightScaleUOM getUom() {
		return uom;
	}

	public void setUom(WeightScaleUOM uom) {
		this.uom = uom;
	}

	public void setUomAndConvert(WeightScaleUOM uom) {
		// Does nothing when the current unit is null or already matches the target. Any target
		// other than KG converts to grams.
		if ((this.uom == null) || ObjectChecker.areEqual(uom, this.uom)) {
			return;
		}

		if (ObjectChecker.areEqual(uom, WeightScaleUOM.KG)) {
			toKG();
		} else {
			toGram();
		}
		this.uom = uom;
	}

	public void toGram() {
		if (ObjectChecker.areEqual(uom, WeightScaleUOM.G)) {
			return;
		}
		qty = qty * 1000;
		uom = WeightScaleUOM.G;
	}

	public void toKG() {
		if (ObjectChecker.areEqual(uom, WeightScaleUOM.KG)) {
			return;
		}
		qty = qty / 1000;
		uom = WeightScaleUOM.KG;
	}

	public int compareTo(WeightScaleQuantity another) {
		return compareTo(another.qty, another.uom.toString());
	}

	/**
	 * Compares this amount with another amount given in the named unit. If the units differ and
	 * the target is "kg" (in any case), this amount is divided by 1000. Otherwise it is multiplied
	 * by 1000. For example, 1500 G against 1.2 "kg" compares 1.5 with 1.2 and gives a positive
	 * result.
	 */
	public int compareTo(Double qty, String uom) {
		int retval = -1;
		if (ObjectChecker.areEqual(this.uom.toString(), uom)) {
			retval = this.qty.compareTo(qty);
		} else if (uom.equalsIgnoreCase("kg")) {
			Double v = this.qty / 1000;
			retval = v.compareTo(qty);
		} else {
			Double v = this.qty * 1000;
			retval = v.compareTo(qty);
		}
		return retval;
	}

	/**
	 * Returns the sum in this quantity's unit and leaves both quantities unchanged. For example, 2
	 * KG plus 500 G gives 2.5.
	 */
	public Double plus(WeightScaleQuantity another) {
		if (ObjectChecker.areEqual(uom, another.uom)) {
			return this.qty + another.qty;
		} else {
			if (ObjectChecker.areEqual(uom, WeightScaleUOM.KG)) {
				return this.qty + (another.qty / 1000);
			} else {
				return this.qty + (another.qty * 1000);
			}
		}
	}

	@Override
	public String toString() {
		return qty + " " + uom;
	}

}

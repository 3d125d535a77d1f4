/*
 * Checks how WeightProcessInfo rounds readings to the line's unit and decimal count, and how tare
 * and zero move weight between net and package. Gross always comes out as package plus net. Also
 * checks how WeightScaleQuantity compares, adds and converts between kilograms and grams.
 */
package com.alrito.erp.weightscale.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.common.flatobjects.EntityReferenceData;

import org.junit.jupiter.api.Test;

/**
 * Net, package and gross weights as the scale screen keeps them, and the unit rules the gauge
 * compares by.
 */
class WeightScaleQuantityTest {

	@Test
	void tareMovesNetIntoPackageAndGrossFollowsNet() {
		WeightProcessInfo info = new WeightProcessInfo();
		info.init(WeightScaleUOM.KG, 2);
		// With 2 decimals, 1.234 is kept as 1.23. The unit "kg\r" still reads as kilograms despite
		// the trailing carriage return.
		info.updateNetWeight(1.234, "kg\r");
		assertEquals(1.23, info.getNetWeight().getQty());
		info.tare();
		assertEquals(1.23, info.getPackageWeight().getQty());
		assertEquals(0.0, info.getNetWeight().getQty());
		assertEquals(1.23, info.getGrossWeight().getQty());
		// Gross is package plus net: 1.23 + 0.5 = 1.73.
		info.updateNetWeight(0.5, "kg");
		assertEquals(1.73, info.getGrossWeight().getQty());
		// A second tare adds the current net to the package: 1.23 + 0.5. The delta allows for the
		// floating-point sum.
		info.tare();
		assertEquals(1.73, info.getPackageWeight().getQty(), 1e-9);
		assertEquals(1.73, info.getGrossWeight().getQty());
		// After zero, gross equals the new net of 0.5 alone, so zero cleared the package weight.
		info.zero();
		info.updateNetWeight(0.5, "kg");
		assertEquals(0.5, info.getGrossWeight().getQty());
	}

	@Test
	void readingsInTheOtherUnitAreConvertedToTheLineUnit() {
		WeightProcessInfo kg = new WeightProcessInfo();
		kg.init(WeightScaleUOM.KG, 3);
		// 1234.4 g becomes 1.2344 kg, and with 3 decimals that is kept as 1.234.
		kg.updateNetWeight(1234.4, "g");
		assertEquals(1.234, kg.getNetWeight().getQty());
		assertEquals(WeightScaleUOM.KG, kg.getNetWeight().getUom());

		WeightProcessInfo g = new WeightProcessInfo();
		g.init(WeightScaleUOM.G, 2);
		g.updateNetWeight(2.5, "KG");
		assertEquals(2500.0, g.getNetWeight().getQty());
	}

	@Test
	void quantitiesCompareAndAddAcrossUnits() {
		EntityReferenceData kgUnit = new EntityReferenceData("UOM", "KILO");
		// The unit is taken from the reference data's alt code, so "kg" maps to KG.
		kgUnit.setAltCode("kg");
		WeightScaleQuantity max = new WeightScaleQuantity(1.2, kgUnit);
		assertEquals(WeightScaleUOM.KG, max.getUom());
		WeightScaleQuantity grams = new WeightScaleQuantity();
		grams.setQty(1500.0);
		// A new quantity counts as grams here: 1500 g is 1.5 kg, which is greater than 1.2 kg.
		assertTrue(grams.compareTo(max) > 0);
		assertTrue(max.compareTo(grams) < 0);
		assertEquals(0, max.compareTo(1.2, "KG"));
		// plus converts grams into the receiver's kilograms: 1.2 + 1.5 = 2.7.
		assertEquals(2.7, max.plus(grams), 1e-9);

		grams.setUomAndConvert(WeightScaleUOM.KG);
		assertEquals(1.5, grams.getQty());
		grams.setUomAndConvert(WeightScaleUOM.G);
		assertEquals(1500.0, grams.getQty());
	}
}

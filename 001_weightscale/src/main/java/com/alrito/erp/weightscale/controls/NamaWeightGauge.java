/*
 * Medusa flat gauge that shows a weight in kilograms on a scale from zero to the configured
 * maximum. update always sets the displayed value. When validation is switched on, it first
 * classifies the quantity against the minimum and maximum bounds as Less, Exact or Exceed. The bar
 * colour and sound change only when that classification changes, so applyEffects keeps the last
 * status as state between calls. updateMinAndMaxWeight sets the bounds and the scale maximum, so
 * it should run before validated updates.
 */
package com.alrito.erp.weightscale.controls;

import com.alrito.common.utilities.ObjectChecker;
import com.alrito.erp.weightscale.utils.WeightScaleMediaUtil;
import com.alrito.erp.weightscale.utils.WeightScaleQuantity;
import com.alrito.erp.weightscale.utils.WeightScaleTranslator;
import com.alrito.erp.weightscale.utils.WeightScaleUOM;

import eu.hansolo.medusa.Gauge;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class NamaWeightGauge extends Gauge {

    private static final double ZERO = 0d;
    /**
     * The status starts at Less to match the initial yellow bar, so a first Less result changes
     * nothing and does not stop the player.
     */
    private WeightGaugeStatus status = WeightGaugeStatus.Less;
    private WeightScaleQuantity minWeight = new WeightScaleQuantity();
    private WeightScaleQuantity maxWeight = new WeightScaleQuantity();
    private boolean activateValidation = false;

    public NamaWeightGauge() {
        setKnobPosition(Pos.CENTER);
        setBarColor(Color.CYAN);
        setBackgroundPaint(Color.TRANSPARENT);
        setTitleColor(Gauge.DARK_COLOR);
        setValueColor(Gauge.DARK_COLOR);
        setUnitColor(Gauge.DARK_COLOR);
        setBorderPaint(Color.rgb(208, 208, 208));
        setDecimals(0);
        setStartFromZero(true);
        setTitle(WeightScaleTranslator.translate("Weight"));
        setUnit("kg");
        setMinValue(ZERO);
        setSkinType(SkinType.FLAT);
        setMinSize(200.0, 200.0);
        // This overrides the cyan set earlier; yellow is the same colour applyEffects uses for
        // Less.
        setBarColor(Color.valueOf("#F8FF00"));
        setValueVisible(true);
    }

    /**
     * Validation runs before setValue. For example, with a minimum of 10 and a maximum of 12, a
     * reading of 11 turns the bar green and plays the reach sound, 13 turns it red with an alert,
     * and 9 turns it yellow and stops the player.
     */
    public void update(WeightScaleQuantity quantity) {
        if (activateValidation) {
            validateQty(quantity);
        }
        setValue(quantity.getQty());
    }

    private void validateQty(WeightScaleQuantity quantity) {
        // Exact is tested first and is inclusive at both ends. With a minimum of 0, a reading of 0
        // is therefore Exact, not Less, and if no branch matches the status is left unchanged.
        if (isExact(quantity)) {
            applyEffects(WeightGaugeStatus.Exact);
        } else if (isExceed(quantity)) {
            applyEffects(WeightGaugeStatus.Exceed);
        } else if (isLess(quantity) || quantity.getQty() <= 0) {
            applyEffects(WeightGaugeStatus.Less);
        }
    }

    private boolean isExact(WeightScaleQuantity quantity) {
        return quantity.compareTo(minWeight) >= 0 && quantity.compareTo(maxWeight) <= 0;
    }

    private boolean isExceed(WeightScaleQuantity quantity) {
        return quantity.compareTo(maxWeight) > 0;
    }

    private boolean isLess(WeightScaleQuantity quantity) {
        return quantity.compareTo(minWeight) < 0;
    }

    // Changes the bar colour and sound only when the status actually changes
    private void applyEffects(WeightGaugeStatus newStatus) {
        // Returning early for a repeated status stops the sound from restarting on every weight
        // update within the same band.
        if (ObjectChecker.areEqual(status, newStatus))
            return;
        status = newStatus;
        if (ObjectChecker.areEqual(newStatus, WeightGaugeStatus.Exact)) {
            setBarColor(Color.valueOf("#04fb7a"));
            WeightScaleMediaUtil.playReachWeightSound();
        } else if (ObjectChecker.areEqual(newStatus, WeightGaugeStatus.Exceed)) {
            setBarColor(Color.valueOf("#df2c2c"));
            WeightScaleMediaUtil.playAlert();
        } else if (ObjectChecker.areEqual(newStatus, WeightGaugeStatus.Less)) {
            setBarColor(Color.valueOf("#F8FF00"));
            WeightScaleMediaUtil.stopPlayer();
        }
    }

    private static enum WeightGaugeStatus {
        Less, Exact, Exceed
    }

    public void updateMinAndMaxWeight(Double minWeight, Double maxWeight, WeightScaleUOM uom) {
        // These mutate the existing quantity objects, so references returned earlier by
        // getMinWeight and getMaxWeight see the new bounds.
        this.minWeight.setQty(minWeight);
        this.minWeight.setUom(uom);
        this.maxWeight.setQty(maxWeight);
        this.maxWeight.setUom(uom);
        setMaxValue(maxWeight);
    }

    public WeightScaleQuantity getMinWeight() {
        return minWeight;
    }

    public WeightScaleQuantity getMaxWeight() {
        return maxWeight;
    }

    public void setActivateValidation(boolean activateValidation) {
        this.activateValidation = activateValidation;
    }

    @Override
    public String getUserAgentStylesheet() {
        // The stylesheet is looked up at the classpath root; if gauge.css is absent, getResource
        // returns null and this throws a NullPointerException.
        return getClass().getClassLoader().getResource("gauge.css").toExternalForm();
    }
}

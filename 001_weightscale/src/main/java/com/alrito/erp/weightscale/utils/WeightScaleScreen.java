/*
 * Names the two screens that WeightScaleUtils.drawScreen can show.
 */
package com.alrito.erp.weightscale.utils;

public enum WeightScaleScreen {
    LoginScreen,
    WeightScaleScreen
}

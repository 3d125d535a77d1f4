/*
 * Maps a unit, given as text or as an entity reference, to kilograms or grams.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utilities.StringUtils;

public enum WeightScaleUOM {
    KG,
    G;

    public static WeightScaleUOM parse(String unit) {
        if(ObjectChecker.isEmptyOrNull(unit)){
            return null;
        }
        // Any trimmed text other than "kg" in any letter case counts as grams, so "Kg " gives KG
        // and "lb" gives G.
        return unit.trim().equalsIgnoreCase("kg") ? KG : G;
    }

    public static WeightScaleUOM parse(EntityReferenceData unit) {
        if(ObjectChecker.isEmptyOrNull(unit)){
            return null;
        }
        String taxAuthCode = ObjectChecker.toStringOrEmpty(unit.get("taxAuthorityCode"));
        NaMaLogger.info(unit.getCode() + "--" + unit.getAltCode() + "--" + taxAuthCode);
        // The trimmed code, alt code and tax authority code are compared with "kg" by
        // StringUtils.isAnyEqualIgnoreCaseToFirst. A negative answer means grams.
        boolean isKG = StringUtils.isAnyEqualIgnoreCaseToFirst("kg", unit.getCode().trim(), unit.getAltCode().trim(), taxAuthCode.trim());
        NaMaLogger.info("Is KG? " + isKG);
        return isKG ? KG : G;
    }
}

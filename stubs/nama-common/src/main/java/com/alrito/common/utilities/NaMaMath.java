// Stand-in for the maker's nama.common library (not served): NaMaMath.
package com.alrito.common.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NaMaMath {

	/**
	 * Rounds half up to the given number of decimal places; null stays null.
	 */
	public static BigDecimal round(BigDecimal value, int scale) {
		return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
	}

	/**
	 * The sum, with null counted as 0.
	 */
	public static BigDecimal sum(BigDecimal... values) {
		BigDecimal total = BigDecimal.ZERO;
		if (values != null) {
			for (BigDecimal value : values) {
				if (value != null)
					total = total.add(value);
			}
		}
		return total;
	}
}

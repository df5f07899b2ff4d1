/*
 * Subtraction of doubles carried out in decimal.
 */
package com.privivio.juba.tools;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for money amounts.
 */
public class Arith {

	/**
	 * v1 - v2 worked out in decimal, so 55 - 54.99 gives 0.01.
	 */
	public static double sub(double v1, double v2) {
		// Double.toString rather than new BigDecimal(double) keeps 54.99 as 54.99 instead of its
		// long binary expansion.
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}

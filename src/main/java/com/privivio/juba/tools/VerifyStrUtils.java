/*
 * Phone-number check by one regular expression; matches requires the whole string to fit the
 * pattern.
 */
package com.privivio.juba.tools;

public class VerifyStrUtils {

	/**
	 * An 11-digit mainland mobile number: 1, then 3 to 9, then 9 digits. Null gives false.
	 */
	public static boolean isCellphone(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}
}

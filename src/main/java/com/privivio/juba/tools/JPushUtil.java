/*
 * trim drops every char up to space, so tabs and newlines count as blank too.
 */
package com.privivio.juba.tools;

public class JPushUtil {

	/**
	 * Null, empty or whitespace only.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}

/*
 * Parses the payment SDK's answer once in the constructor and keeps only resultStatus and result;
 * memo is not kept.
 */
package com.privivio.juba.tools;

import org.apache.commons.lang3.StringUtils;

/**
 * The payment SDK's answer "resultStatus={..};memo={..};result={..}" split into its parts.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * The text between "key={" and the next "};" (or the closing "}" at the end); "" when absent.
	 */
	private static String getValue(String rawResult, String key) {
		String value = StringUtils.substringAfter(rawResult, key + "={");
		// Example: for resultStatus={x};memo={};result={y} the status stops at the first "};" and
		// gives x. The result has no "};" after it, so only its closing brace is dropped, giving
		// y.
		int end = value.indexOf("};");
		return end < 0 ? StringUtils.removeEnd(value, "}") : value.substring(0, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

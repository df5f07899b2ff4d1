// Stand-in for the payment SDK's PayTask: no payment happens here, every call answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores the order and always returns one fixed unpaid result; the real PayTask runs the
	 * payment and returns its outcome.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={not paid};result={}";
	}
}

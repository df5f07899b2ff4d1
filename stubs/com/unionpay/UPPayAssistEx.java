// Stand-in for the card payment plug-in's UPPayAssistEx: no plug-in here, so nothing is paid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return -1;
	}

	/**
	 * Installs nothing, whereas the library starts the plug-in's installation.
	 */
	public static void installUPPayPlugin(Context context) {
	}
}

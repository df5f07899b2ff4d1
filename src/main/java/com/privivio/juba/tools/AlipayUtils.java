/*
 * Joins amount, trade number and notify URL into an order string and passes it to the SDK's
 * PayTask on a new thread. The raw answer is posted back through the caller's handler, where
 * PayResult can split it.
 */
package com.privivio.juba.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through the payment SDK. The order string is not signed here.
 */
public class AlipayUtils {

	/**
	 * Runs the payment on a worker thread; the SDK's answer string reaches handler as msg.obj
	 * with msg.what = handleWhat.
	 */
	public static void pay(final Activity activity, final Handler handler, final int handleWhat, String amount, String tradeNo, String notifyUrl) {
		final String orderInfo = "partner=\"\"&seller_id=\"\"&out_trade_no=\"" + tradeNo
				+ "\"&subject=\"代驾\"&total_fee=\"" + amount + "\"&notify_url=\"" + notifyUrl + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment flow ends, which is why it runs off the UI
				// thread.
				String result = new PayTask(activity).pay(orderInfo);
				Message msg = new Message();
				msg.what = handleWhat;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
}

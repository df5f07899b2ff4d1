/*
 * Runnable that performs the trade-create GET request on whatever thread runs it, so it belongs on
 * a worker thread; the caller's handler then receives the parsed TradeCreateAlipayResponse under
 * handleWhat, and an expired token also opens the login screen.
 */
package com.privivio.juba.thread;

import android.content.Context;
import android.os.Handler;

import com.privivio.juba.model.TradeCreateAlipayResponse;
import com.privivio.juba.tools.CustomHttpClient;

import java.util.Map;

public class TradeCreateThread implements Runnable {
	
	private Map<String, String> params;
	
	private Context context;
	
	private Handler handler;
	
	private int handleWhat;

	public TradeCreateThread(Context context, Map<String, String> params, Handler handler, int handleWhat) {
		super();
		this.params = params;
		this.context = context;
		this.handler = handler;
		this.handleWhat = handleWhat;
	}

	@Override
	public void run() {
		CustomHttpClient.sendGet(context, "/account/ju8user/trade/create", params, handler, handleWhat, TradeCreateAlipayResponse.class, true);
	}
}

package net.sourceforge.gallarel;

import com.privivio.juba.model.TradeCreateAlipayResponse;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Provides an API to the WXAPi.
 */
public class Wxpay{

	/**
	 * Sends a payment request to the WXApi.
	 *
	 * @param order the created trade holding the payment parameters
	 * @param iwxapi an instance of WXApi
	 */
	public static void sendPayReq(TradeCreateAlipayResponse order, IWXAPI iwxapi) {
		// Values come unchanged from the order, because the server computed the sign from them.
		PayReq req = new PayReq();
		req.appId = order.getAppid();
		req.partnerId = order.getPartnerid();
		req.prepayId = order.getPrepay_id();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = order.getNoncestr();
		req.timeStamp = order.getTimestamp();
		req.sign = order.getSign();

		// Registers the app before every request.
		iwxapi.registerApp("YOUR_WX_APP_ID");
		iwxapi.sendReq(req);
	}

}

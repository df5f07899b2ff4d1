/*
 * Shares a reward web page to WeChat, either to the timeline or to a single chat. A tap on either
 * image starts a background thread that calls the coupon share endpoint through CustomHttpClient,
 * passing myHandler and a message code for the chosen target. The handler, on the main thread,
 * turns a successful response's order id into a web page message and sends it through the IWXAPI
 * created in bindData, so bindData must have run before a response arrives.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.model.CouponShareResponse;
import com.privivio.juba.tools.CustomHttpClient;
import com.privivio.juba.tools.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class RedPacketsActivity extends BaseActivity {
	/**
	 * These codes travel through sendGet and come back as msg.what, which is how the handler knows
	 * which scene was tapped.
	 */
	private static final int HANDLE_COUPON_SHARE = 0x100;
	private static final int HANDLE_COUPON_SHARE_TIMELINE = 0x101;
	private IWXAPI api;
	private View imageViewShareFriendCircle;
	private View imageViewShareFriend;
	Intent intent;
	private MyHandler myHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_packets);
		buildActivity(this, "推荐有奖");
	}

	@Override
	protected void initView() {
		imageViewShareFriendCircle = findViewById(R.id.imageViewShareFriendCircle);
		imageViewShareFriend = findViewById(R.id.imageViewShareFriend);
	}

	@Override
	protected void bindAction() {
		// 分享到朋友圈
		imageViewShareFriendCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createCoupon(HANDLE_COUPON_SHARE_TIMELINE);
			}
		});

		// 分享给朋友
		imageViewShareFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createCoupon(HANDLE_COUPON_SHARE);
			}
		});
	}

	/**
	 * 请求分享连接
	 */
	private void createCoupon(final int handleWhat) {

		// The request runs off the main thread; its result returns only through myHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomHttpClient.sendGet(RedPacketsActivity.this, "/ju8user/coupon/share", null, myHandler, handleWhat,
						CouponShareResponse.class, true);
			}
		}).start();
	}

	private void share(boolean meTimeline, String orderId) {
		WXWebpageObject wxWebpageObject = new WXWebpageObject();
		// The link path is built from the user's phone number followed by the returned order id.
		wxWebpageObject.webpageUrl = "http://203.0.113.10:8080/coupongrad/" + application.getAppUser().getPhoneNumber() + "/"
				+ orderId;
		// http://203.0.113.10:8080/coupongrad/{phone}/{orderid}

		WXMediaMessage webpage = new WXMediaMessage(wxWebpageObject);
		webpage.title = "聚8代驾在线支付22点前10公里最多才20多块钱，并且经常免费，抢疯了！";
		webpage.description = "红包可抵扣在线支付金额。聚8代驾，酒后行天下！";

		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_hongbao);

		webpage.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current milliseconds gives each request its own transaction tag.
		req.transaction = buildTransaction("webpage");
		req.message = webpage;
		if (meTimeline) {
			// 发送到朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			// 发送给朋友
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}

	@Override
	protected void bindData() {
		intent = getIntent();
		regToWx();
	}

	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// 将应用的appid注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	private String buildTransaction(final String type) {
		// A null type yields just the milliseconds as the tag.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private static class MyHandler extends Handler {
		WeakReference<RedPacketsActivity> weakReference;

		MyHandler(RedPacketsActivity redPacketsActivity) {
			weakReference = new WeakReference<RedPacketsActivity>(redPacketsActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The response may arrive after the activity is gone; it is then dropped.
			RedPacketsActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			// Any other message code is ignored.
			switch (msg.what) {
			case HANDLE_COUPON_SHARE:
				CouponShareResponse couponShareResponse = (CouponShareResponse) msg.obj;
				if (couponShareResponse.isApiSuccess()) {
					String orderId = couponShareResponse.getOrder_id();
					activity.share(false, orderId);
				} else {
					Toast.makeText(activity, "加载数据失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case HANDLE_COUPON_SHARE_TIMELINE:
				CouponShareResponse timelineShareResponse = (CouponShareResponse) msg.obj;
				if (timelineShareResponse.isApiSuccess()) {
					String orderId = timelineShareResponse.getOrder_id();
					activity.share(true, orderId);
				} else {
					Toast.makeText(activity, "加载数据失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}

/*
 * Shows an order's fare after its coupon, the user's balance and the remainder left to pay. It
 * settles the order either from the balance alone or through an outside payment followed by a
 * balance settlement. bindData reads the order extras and registers the WeChat API, and onResume
 * refreshes the balance. The HANDLE_INFO case of MyHandler splits the fare into a balance part and
 * otherAmount. On confirm, a zero otherAmount calls payByBalance directly, while a positive one
 * creates a trade on a worker thread whose reply launches Alipay, WeChat or UnionPay. Alipay or
 * UnionPay success, or a wxpayStatus of 0 seen in onResume, then calls payByBalance, and a
 * successful order payment opens sharing popups that end at the evaluation screen.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.custom.CustomProgressDialog;
import com.privivio.juba.model.BaseResponse;
import com.privivio.juba.model.OrderPayResponse;
import com.privivio.juba.model.TradeCreateAlipayResponse;
import com.privivio.juba.model.UserInfoResponse;
import com.privivio.juba.thread.TradeCreateThread;
import com.privivio.juba.tools.AlipayUtils;
import com.privivio.juba.tools.Arith;
import com.privivio.juba.tools.CustomHttpClient;
import com.privivio.juba.tools.PayResult;
import com.privivio.juba.tools.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.gallarel.Wxpay;

/**
 * 路线订单支付
 *
 */
public class OrderPayActivity extends BaseActivity {

	/**
	 * Bundle keys the caller must put in the starting Intent; bindData reads the coupon amount as
	 * an int, the cost as a double and the coupon id as a long, so the extras must use those
	 * types.
	 */
	public static final String ARGS_COUPON_ID = "coupon_id";
	public static final String ARGS_COUPON_AMOUNT = "coupon_amount";
    public static final String ARGS_DRIVER_NAME = "driver_name";
    public static final String ARGS_DRIVER_PHONE = "driver_phone";
    public static final String ARGS_COST = "cost";
    public static final String ARGS_ORDER_ID = "order_id";
    
	/**
	 * Message codes for MyHandler; each worker is given one, and the switch in handleMessage picks
	 * its branch by it, so they must stay distinct from SDK_PAY_FLAG and SDK_CHECK_FLAG, which
	 * share the same handler.
	 */
	private static final int HANDLE_ACCOUNT_USER_TRADE_CREATE_UNION_PAY = 0X102;
	private static final int HANDLE_ACCOUNT_USER_TRADE_CREATE_ALIPAY = 0X100;
	private static final int HANDLE_ACCOUNT_USER_TRADE_CREATE_WEIXIN_PAY = 0X101;
	private static final int HANDLE_INFO = 0X103;
	private static final int HANDLE_ORDER_PAY = 0x104;
	Intent intent;
	
	private View rlAlipay;
	private View rlWeixinPay;
	private View rlUnionPay;
	private CheckBox checkBoxUseBalance;
	private CheckBox checkBoxAlipay;
	private CheckBox checkBoxWeixinPay;
	private CheckBox checkBoxUnionPay;
	private Button btnConfirm;
	private Button btnCharge;
	private TextView textViewCost;
	private TextView textViewBalance;
	private TextView textViewOtherAmount;
	private TextView textViewNameAndPhone;
	
	/**
	 * Read with Bundle.getLong, so a missing extra gives 0, which payByBalance still sends as
	 * coupon_id.
	 */
	private Long couponId;
	/**
	 * Full fare before the coupon; payByBalance sends this as fee, not discountAmount.
	 */
	private double driveCost;
	private double discountAmount;
	private double balance;
	/**
	 * Part of discountAmount not covered by the balance, paid through the chosen channel; its sign
	 * picks the branch in the confirm button.
	 */
	private double otherAmount;
	
	private String orderId;

	// 支付方式：3 银联，6 支付宝，7 微信
	private int payType = 7;
	
	/**
	 * Created during construction on the main thread, so every worker reply is handled on the UI
	 * thread, where views may be touched.
	 */
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Set only from the UnionPay trade reply and sent back in the paymentNotify call in
	 * onActivityResult.
	 */
	private String innerTradeNo;
	
	// -------------------------------------------------------------------------支付宝
	private static final int SDK_PAY_FLAG = 1;   
    
    private static final int SDK_CHECK_FLAG = 2;
    //--------------------------------------------------------------------------------微信
	
	private IWXAPI api;
    /**
     * Used both to create and to register the WeChat API in regToWx.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay);
		buildActivity(OrderPayActivity.this, "支付订单");
	}
	
	/**
	 * Set only when the order payment reply succeeds; until then the back key does nothing here.
	 */
	private boolean isPaySuccess; 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on every resume so the balance is current after returning from ChargeActivity
		// or a payment app; the reply arrives as HANDLE_INFO and recomputes otherAmount.
		findUserInfo();
		// A wxpayStatus of 0 settles the order through payByBalance; resetting it to -9 right
		// after keeps the next resume from settling again.
		switch (application.wxpayStatus){
		case 0:
			payByBalance();
			break;
		default:
			break;
		}
		application.wxpayStatus=-9;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// super.onKeyDown is never called, so the default back handling does not run from here;
		// after a successful payment, back closes the popup and opens the evaluation screen
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isPaySuccess){
				popupWindow.dismiss();
				goStrokeEvaluate();
			}
			return false;
		}
		else {
			return false;
		}

	}
	
	/**
	 * Dismisses popupWindow, so it needs one already shown; every caller runs after isPaySuccess
	 * is set and a share popup exists. finish removes this screen so back cannot return to a paid
	 * order.
	 */
	private void goStrokeEvaluate(){
		Intent intent = new Intent(this, StrokeEvaluateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("order_id", orderId);
		bundle.putInt("from", 1);
		intent.putExtras(bundle);
		startActivity(intent);
		popupWindow.dismiss();
		finish();
	}

	@Override
	protected void initView() {
		rlAlipay = findViewById(R.id.rlAlipay);
		rlWeixinPay = findViewById(R.id.rlWeixinPay);
		rlUnionPay = findViewById(R.id.rlUnionPay);
		
		checkBoxUseBalance = (CheckBox)findViewById(R.id.checkBoxUseBalance);
		checkBoxAlipay = (CheckBox)findViewById(R.id.checkBoxAlipay);
		checkBoxWeixinPay = (CheckBox)findViewById(R.id.checkBoxWeixinPay);
		checkBoxUnionPay = (CheckBox)findViewById(R.id.checkBoxUnionPay);
		
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnCharge = (Button)findViewById(R.id.btnCharge);
		
		textViewCost = (TextView)findViewById(R.id.textViewCost);
		textViewBalance = (TextView)findViewById(R.id.textViewBalance);
		textViewOtherAmount = (TextView)findViewById(R.id.textViewOtherAmount);
		textViewNameAndPhone = (TextView)findViewById(R.id.textViewNameAndPhone);

	}

	@Override
	protected void bindAction() {

		// A row and its checkbox call the same selector, so tapping either leaves one checked
		// channel and the matching payType.
		rlAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAlipay();
			}
		});
		
		rlWeixinPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkWeixinPay();
			}
		});
		
		rlUnionPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUnionPay();
			}
		});
		
		checkBoxAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAlipay();
			}
		});
		
		checkBoxWeixinPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkWeixinPay();
			}
		});
		
		checkBoxUnionPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUnionPay();
			}
		});
		
		btnCharge.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(OrderPayActivity.this, ChargeActivity.class);
				startActivity(intent);
			}
		});
		
		// Recomputes only otherAmount and its label, using the balance last stored by HANDLE_INFO;
		// e.g. balance 20 and fare 25.5 gives 5.5, balance 30 gives 0.
		checkBoxUseBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//如果选中
				if(isChecked){
					//如果本次打车金额小于用户余额，直接使用余额即可，否则要存在其他支付方式
					if(balance >= discountAmount){
						otherAmount = 0;
					}
					//本次打车金额大于余额，只能使用部分余额，剩下的金额要存在其他支付方式才能支付本次打车
					else{
						otherAmount = discountAmount - balance;//浮点型运算存在问题
						//精确浮点型
						otherAmount = Arith.sub(discountAmount, balance);
					}
				}
				//如果不选择
				else{
					//其他支付方式应该支付的金额为【所需支付金额不变】
					otherAmount = discountAmount;
				}
				
				textViewOtherAmount.setText(otherAmount +"元");
			}
		});
		
		
		
		// Uses the otherAmount last set by the balance checkbox or HANDLE_INFO: zero settles from
		// balance, a positive remainder first creates a trade for just that amount, and a negative
		// one only shows an error.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(otherAmount == 0){
					loadingDialog.show();
                    payByBalance();
				}
				else if(otherAmount > 0){
					//创建交易ID，调用支付的相关方法
					Map<String, String> params = new HashMap<String, String>();
					params.put("fee", String.valueOf(otherAmount));
					params.put("type", String.valueOf(payType));
					
					// The reply code routes the trade response to the branch that launches the
					// matching payment SDK; an unknown payType goes to the Alipay branch.
					int handleWhat;
					switch (payType) {
					case 6: // 支付宝
						handleWhat = HANDLE_ACCOUNT_USER_TRADE_CREATE_ALIPAY;
						break;
					case 7: // 微信
						handleWhat = HANDLE_ACCOUNT_USER_TRADE_CREATE_WEIXIN_PAY;
						break;
					case 3: // 银联
						handleWhat = HANDLE_ACCOUNT_USER_TRADE_CREATE_UNION_PAY;
						break;
					default:
						handleWhat = HANDLE_ACCOUNT_USER_TRADE_CREATE_ALIPAY;
						break;
					}
					
					@SuppressWarnings({ "unchecked", "rawtypes" })
					TradeCreateThread tradeCreateThread = new TradeCreateThread(OrderPayActivity.this, 
							params, myHandler, handleWhat);
					// Runs off the UI thread; the handler cases for these codes read msg.obj as a
					// TradeCreateAlipayResponse.
					new Thread(tradeCreateThread).start();
				}
				else{
					Toast.makeText(OrderPayActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/**
	 * Each selector clears all three boxes first so only one channel stays checked, then sets the
	 * payType code sent as type.
	 */
	private void checkUnionPay(){
		clearAllChecked();
		checkBoxUnionPay.setChecked(true);
		payType = 3;
	}
	
	private void checkWeixinPay(){
		clearAllChecked();
		checkBoxWeixinPay.setChecked(true);
		payType = 7;
	}
	
	private void checkAlipay(){
		clearAllChecked();
		checkBoxAlipay.setChecked(true);
		payType = 6;
	}
	
	private void clearAllChecked(){
		checkBoxAlipay.setChecked(false);
		checkBoxWeixinPay.setChecked(false);
		checkBoxUnionPay.setChecked(false);
	}

	@Override
	protected void bindData() {
		// Shown here and dismissed when the HANDLE_INFO reply arrives.
		loadingDialog = CustomProgressDialog.create(OrderPayActivity.this, null, false, null);
		loadingDialog.show();
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		int couponAmount = bundle.getInt(OrderPayActivity.ARGS_COUPON_AMOUNT);
		driveCost = bundle.getDouble(OrderPayActivity.ARGS_COST);
		// Coupon is subtracted and the result floored at zero, e.g. cost 35.5 with coupon 10 gives
		// 25.5, with coupon 40 gives 0.0.
		discountAmount = driveCost - couponAmount;
		discountAmount = discountAmount < 0.0 ? 0.0 : discountAmount;
		textViewCost.setText(String.valueOf(discountAmount)+"元");
		
		String driverName = bundle.getString(OrderPayActivity.ARGS_DRIVER_NAME);
		String driverPhone = bundle.getString(OrderPayActivity.ARGS_DRIVER_PHONE);
		
		textViewNameAndPhone.setText(driverName+" "+driverPhone);
		
		couponId = bundle.getLong(OrderPayActivity.ARGS_COUPON_ID);
		
		orderId = bundle.getString(OrderPayActivity.ARGS_ORDER_ID);
		
		// Registers the WeChat API before any WeChat payment or share can use api.
		regToWx();
	}
	
	private void regToWx(){
		api = WXAPIFactory.createWXAPI(OrderPayActivity.this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	private void findUserInfo(){
		application.findUserInfo(myHandler, HANDLE_INFO, true);
	}
	
	/**
	 * Settles the order on the server with pay_type 0; called directly when the balance covers the
	 * fare and again after a successful outside payment. The reply comes back as HANDLE_ORDER_PAY.
	 */
	private void payByBalance(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("coupon_id", String.valueOf(couponId));
				params.put("fee", String.valueOf(driveCost));
				// 0：余额支付
				params.put("pay_type", String.valueOf(0));
				params.put("order_id", orderId);
				
				CustomHttpClient.sendGet(OrderPayActivity.this, 
						"/ju8user/order/pay", 
						params, 
						myHandler, 
						HANDLE_ORDER_PAY, 
						OrderPayResponse.class, 
						true);			
			}
		}).start();
	}
	
	private PopupWindow popupWindow;
	
	/**
	 * Full-screen popup anchored on checkBoxUnionPay only for its window; later goes to
	 * evaluation, share swaps in the WeChat share popup. popupWindow is reassigned so later
	 * dismiss calls reach the popup now on screen.
	 */
	private void displayShareCouponModal(){		
        View popupView = getLayoutInflater().inflate(R.layout.modal_share_coupon, null);
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(checkBoxUnionPay, Gravity.CENTER, 0, 0);
        
        View btnLater = popupView.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View view){
        		goStrokeEvaluate();
        	}
        });
        
        View btnShare = popupView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				popupWindow.dismiss();
				displayWxShareModal();
			}
		});
        
	}
	
	/**
	 * Builds one webpage message whose link carries the user's phone number and the order id, then
	 * offers it to the timeline or to a chat; every button ends at the evaluation screen whether
	 * or not sending worked.
	 */
	private void displayWxShareModal(){
        
        View popupView = getLayoutInflater().inflate(R.layout.modal_share_place, null);
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(checkBoxUnionPay, Gravity.CENTER, 0, 0);
        
        String url = "http://203.0.113.10:8080/coupongrad/"+application.getAppUser().getPhoneNumber()+"/"+orderId;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "安途出行在线支付22点前10公里最多才20多块钱，并且经常免费，抢疯了！";
		msg.description = "红包可抵扣在线支付金额。安途出行，酒后行天下！";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_hongbao);
		msg.thumbData = Util.bmpToByteArray(thumb, true);  // 设置缩略图
		
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Time-based tag for this request, e.g. webpage followed by the current milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
        
        // 发送到朋友圈
        View llSendTimeline = popupView.findViewById(R.id.llSendTimeline);
        llSendTimeline.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
				goStrokeEvaluate();
			}
		});
        
        View llSendFriend = popupView.findViewById(R.id.llSendFriend);
        llSendFriend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Leaves scene at the Req field default, unlike the timeline button.
				api.sendReq(req);
				goStrokeEvaluate();
			}
		});
        
        View btnCancel = popupView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View view){
        		
        		goStrokeEvaluate();
        	}
        });
        
        
	}

	/**
	 * A null type gives only the current millisecond count; otherwise the type is put in front of
	 * it.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Without an Intent there is no result to read, so the server is not notified in that
		// case.
		if( data == null ){
			return;
		}
		
		String msg="";
		
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str=data.getExtras().getString("pay_result");
		final String payStatus;
		
		// Success also settles the order through payByBalance; every outcome is then reported with
		// payStatus 1, 0 or 9, and an unknown string counts as 0 with an empty toast.
		if(str.equalsIgnoreCase("success")){
			msg="支付成功！";
			payStatus = "1";
			payByBalance();
		}
		else if(str.equalsIgnoreCase("fail")){
			msg = "支付失败！";
			payStatus = "0";
		}
		else if(str.equalsIgnoreCase("cancel")){
			msg = "用户取消了支付";
			payStatus = "9";
		}
		else{
			msg = "";
			payStatus = "0";
		}
		
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		
		// Reply code 0 matches no case in MyHandler, so this response falls to default and is
		// ignored.
		new Thread(new Runnable(){
			@Override
			public void run(){
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("inner_transaction_id", innerTradeNo);
				params.put("pay_status", payStatus);
				
				CustomHttpClient.sendGet(OrderPayActivity.this, 
						"/account/ju8user/sync/paymentNotify", 
						params, 
						myHandler, 
						0, 
						BaseResponse.class, 
						true);
			}
		}).start();
	}
	
	
	
	/*------------------------------------------Handler--------------------------------------------*/

	private static class MyHandler extends Handler {
		
		/**
		 * Weak so pending replies do not keep a finished activity alive; handleMessage returns
		 * early once it is collected.
		 */
		WeakReference<OrderPayActivity> weakReference;
		
		MyHandler(OrderPayActivity activity) {
			weakReference = new WeakReference<OrderPayActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final OrderPayActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					// The dialog stays up until HANDLE_ORDER_PAY dismisses it.
					activity.loadingDialog.show();
					activity.payByBalance();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			case HANDLE_ACCOUNT_USER_TRADE_CREATE_UNION_PAY: {
				activity.loadingDialog.dismiss();
				TradeCreateAlipayResponse objUnion = (TradeCreateAlipayResponse)msg.obj;
				if(objUnion.isApiSuccess()){
					// Kept for onActivityResult, where the UnionPay control's result is reported
					// with this id.
					activity.innerTradeNo = objUnion.getInner_transaction_id();
					int result = UPPayAssistEx.startPay(activity, null, null, 
							objUnion.getTransaction_id(), "00");
					// A return of -1 leads to installUPPayPlugin instead of a payment.
					if( result == -1){
						UPPayAssistEx.installUPPayPlugin(activity);
					}
				}
				else{
					Toast.makeText(activity, "创建订单失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case HANDLE_ACCOUNT_USER_TRADE_CREATE_ALIPAY: {
				activity.loadingDialog.dismiss();
				TradeCreateAlipayResponse resp = (TradeCreateAlipayResponse)msg.obj;
				if(resp.isApiSuccess()){
					// Pays only otherAmount; the result returns to this same handler under
					// SDK_PAY_FLAG.
					AlipayUtils.pay(activity, activity.myHandler, SDK_PAY_FLAG, 
							String.valueOf(activity.otherAmount), resp.getInner_transaction_id(), 
							resp.getNotify_url());
				}
				else{
					Toast.makeText(activity, "创建订单失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case HANDLE_ACCOUNT_USER_TRADE_CREATE_WEIXIN_PAY: {
				activity.loadingDialog.dismiss();
				TradeCreateAlipayResponse objWx = (TradeCreateAlipayResponse)msg.obj;
				if(objWx.isApiSuccess()){
					// Relies on the api registered in regToWx.
					Wxpay.sendPayReq(objWx, activity.api);
				}
				else{
					Toast.makeText(activity, "创建订单失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// The balance caps the amount taken from it: fare 25.5 with balance 20 takes 20 and
			// leaves 5.5, with balance 30 takes 25.5 and leaves 0. Unchecked, the whole fare
			// becomes otherAmount.
			case HANDLE_INFO: {
				UserInfoResponse info=(UserInfoResponse)msg.obj;
				if(info.isApiSuccess()){
					activity.balance = info.getBalanceDouble();
					activity.textViewBalance.setText(info.getBalance()+"元");
					double selectAmount;
					if(activity.discountAmount >= info.getBalanceDouble()){
						selectAmount = Double.valueOf(info.getBalance());
					}
					else{
						selectAmount = activity.discountAmount;
					}
					
					if(activity.checkBoxUseBalance.isChecked()){
						activity.otherAmount = Arith.sub(activity.discountAmount, selectAmount);
					}
					else{
						activity.otherAmount = activity.discountAmount;
					}
					activity.textViewOtherAmount.setText(String.valueOf(activity.otherAmount)+"元");
				}
				// Dismissed even when the reply fails, so the dialog from bindData does not stay
				// up.
				activity.loadingDialog.dismiss();
				break;
			}
			case HANDLE_ORDER_PAY:{
				activity.loadingDialog.dismiss();
				OrderPayResponse pay=(OrderPayResponse)msg.obj;
				if (pay.isApiSuccess()) {
					// Enables the back-key route to evaluation before the share popup appears.
					activity.isPaySuccess = true;
					activity.displayShareCouponModal();
					
				} else {
					Toast.makeText(activity,pay.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
			default:{
				break;
			}
			}
		}
		
	}
}

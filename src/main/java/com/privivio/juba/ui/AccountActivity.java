/*
 * Account screen with a balance tab and a coupon tab. Each onResume asks the application for user
 * info. MyHandler fills the balance and coupon list from the reply and only then requests the
 * trade list on a worker thread; that second reply fills the trade list. The starting tab comes
 * from the page intent extra, and the radio buttons switch tabs by showing one panel and hiding
 * the other.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.adapter.CouponAdapter;
import com.privivio.juba.adapter.TradeListAdapter;
import com.privivio.juba.custom.MyListView;
import com.privivio.juba.model.Coupon;
import com.privivio.juba.model.Trade;
import com.privivio.juba.model.TradeListResponse;
import com.privivio.juba.model.UserInfoResponse;
import com.privivio.juba.tools.CustomHttpClient;

import java.lang.ref.WeakReference;
import java.util.List;

public class AccountActivity extends BaseActivity {
	
	/**
	 * Message codes for MyHandler; they only need to differ from each other.
	 */
	public static final int HANDLE_INFO = 0X100;
	
	public static final int HANDLE_TRADE_LIST = 0X101;
	
	public static final String ARGS_PAGE = "page";
	
	/**
	 * Values for the page extra; any value other than PAGE_COUPON shows the balance tab.
	 */
	public static final int PAGE_BALANCE = 0X00;
	
	public static final int PAGE_COUPON = 0X01;
	
	private TextView textViewBalance;
	
	private Button btnTitle;
	
	private View llBalance;
	
	private View llCoupon;
	
	private RadioButton radioButtonBalance;
	
	private RadioButton radioButtonCoupon;
	
	private MyListView listCoupon;
	
	private MyListView listViewTradeList;
	
	private View llNoTrade;
	
	/**
	 * Created during construction on the main thread, so its messages are handled there; it holds
	 * the activity weakly so pending replies do not keep a finished screen alive.
	 */
	private MyHandler myHandler = new MyHandler(this);
	
	Intent intent;
	
	private List<Trade> tradeList;
	
	private int page;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.account);
        buildActivity(this, "我的账户");
    }

	/**
	 * Refreshing here reloads balance, coupons and trades each time the screen returns to the
	 * foreground, for example after ChargeActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		findUserInfo();
	}
    
	@Override
	protected void initView() {
		btnTitle = (Button) findViewById(R.id.btnTitle);
		
		textViewBalance = (TextView) findViewById(R.id.textViewBalance);
		
		llBalance = findViewById(R.id.llBalance);
		llCoupon = findViewById(R.id.llCoupon);
		
		radioButtonBalance = (RadioButton) findViewById(R.id.radioButtonBalance);
		
		radioButtonCoupon = (RadioButton) findViewById(R.id.radioButtonCoupon);
		
		listCoupon = (MyListView) findViewById(R.id.listCoupon);
		
		llNoTrade = findViewById(R.id.llNoTrade);
		
		listViewTradeList = (MyListView) findViewById(R.id.listViewTradeList);
	}

	@Override
	protected void bindAction() {
		btnTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountActivity.this, ChargeActivity.class);
				startActivity(intent);
			}
		});
		
		radioButtonBalance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radioButtonBalance.isChecked()) {
					selectTab(PAGE_BALANCE);
				}
			}
		});
		
		radioButtonCoupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radioButtonCoupon.isChecked()) {
					selectTab(PAGE_COUPON);
				}
			}
		});
	}

	@Override
	protected void bindData() {
		intent = getIntent();
		// Example: page 1 selects the coupon tab; a missing extra falls back to the balance tab.
		page = intent.getIntExtra(ARGS_PAGE, PAGE_BALANCE);
		selectTab(page);
		btnTitle.setText("充值");
	}
	
	/**
	 * Sets the radio state itself so that a tab chosen from the intent also shows as checked.
	 */
	private void selectTab(int page) {
		if (page == PAGE_COUPON) {
			radioButtonCoupon.setChecked(true);
			
			llBalance.setVisibility(View.GONE);
			llCoupon.setVisibility(View.VISIBLE);
		} else {
			radioButtonBalance.setChecked(true);
			
			llBalance.setVisibility(View.VISIBLE);
			llCoupon.setVisibility(View.GONE);
		}
	}
	
	private void findUserInfo() {
		application.findUserInfo(myHandler, HANDLE_INFO, true);
	}
	
	/**
	 * The blocking request runs off the main thread; the null map makes CustomHttpClient send only
	 * the stored phone number and token.
	 */
	private void findTradeList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomHttpClient.sendGet(AccountActivity.this, "/ju8user/trade/list", null, myHandler, HANDLE_TRADE_LIST, TradeListResponse.class, true);
			}
		}).start();
	}
	
	/**
	 * Builds a new adapter over tradeList on each call; llNoTrade is hidden only here, so it stays
	 * visible when the list is empty.
	 */
	private void displayTradeList() {
		llNoTrade.setVisibility(View.GONE);
		TradeListAdapter adapter = new TradeListAdapter(this, tradeList);
		listViewTradeList.setAdapter(adapter);
	}
	
	private static  class MyHandler extends Handler{
		WeakReference<AccountActivity> weakReference;
		MyHandler(AccountActivity activity) {
			this.weakReference = new WeakReference<AccountActivity>(activity); 
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null referent means the activity has been collected after it went away, so late
			// replies are dropped.
			AccountActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case HANDLE_INFO:
				UserInfoResponse obj = (UserInfoResponse) msg.obj;
				if (obj.isApiSuccess()) {
					activity.textViewBalance.setText(obj.getBalance());
					List<Coupon> coupon = obj.getCoupon();
					CouponAdapter adapter = new CouponAdapter(activity, coupon);
					activity.listCoupon.setAdapter(adapter);
					
					// Chaining the trade request here means trades are fetched only after the user
					// info request succeeds.
					activity.findTradeList();
				} else {
			        Toast.makeText(activity, "查询数据失败。", Toast.LENGTH_SHORT).show();
				}
				break;
			case HANDLE_TRADE_LIST:
				TradeListResponse tradeListRes = (TradeListResponse) msg.obj;
				if (tradeListRes.isApiSuccess()) {
					activity.tradeList = tradeListRes.getList();
					if (activity.tradeList.size() > 0) {
						activity.displayTradeList();
					}
				}
				break;
			default:
				break;
			}
		}
	}


}

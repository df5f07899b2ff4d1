/*
 * Side panel fragment that shows the signed-in user's name, phone, balance and coupon count, and
 * opens the screens listed in onClick. The view is inflated once and then reused. Every onResume
 * asks the application for fresh user info. The reply reaches MyHandler, which fills the fields on
 * success, or logs the user out and shows zero values on failure. Entries that need an account go
 * through openPageNeedLogin, which sends users without a token to the login screen instead.
 */
package com.privivio.juba.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privivio.juba.R;
import com.privivio.juba.app.Ju8Application;
import com.privivio.juba.model.UserInfoResponse;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

public class LeftBottomFragment extends Fragment implements View.OnClickListener {

	public static final int HANDLE_INFO = 0x0100;
	private static final String TAG = "LeftBottomFragment";

	private Ju8Application application;
	/**
	 * A single Intent is reused for every navigation; each click sets its target class before
	 * starting it.
	 */
	private Intent intent = new Intent();
	private View mView;

	private TextView textViewPhoneLogin;
	private TextView textViewSex;
	private TextView textViewPhone;
	private TextView textViewBalance;
	private TextView textViewCoupon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across onCreateView calls, so views and listeners are set up only once;
		// application is also fetched only on that first pass.
		if (mView == null) {
			Log.v(TAG, "[onCreateView] start...");
			application = (Ju8Application) getActivity().getApplication();
			mView = inflater.inflate(R.layout.fragment_left_bottom,
					container, false);
			initView();
		}
		return mView;
	}

	private void initView() {
		View rlMore = mView.findViewById(R.id.rlMore);
		rlMore.setOnClickListener(this);

		View rlHistoryOrder = mView.findViewById(R.id.rlHistoryOrder);
		rlHistoryOrder.setOnClickListener(this);

		View rlCharge = mView.findViewById(R.id.rlCharge);
		rlCharge.setOnClickListener(this);

		View rlMsgCenter = mView.findViewById(R.id.rlMsgCenter);
		rlMsgCenter.setOnClickListener(this);

		View rlRedPackets = mView.findViewById(R.id.rlRedPackets);
		rlRedPackets.setOnClickListener(this);

		View rlPrice = mView.findViewById(R.id.rlPrice);
		rlPrice.setOnClickListener(this);

		ImageButton imgBtnLogin = (ImageButton) mView
				.findViewById(R.id.imgBtnLogin);
		imgBtnLogin.setOnClickListener(this);

		View layoutHeader = mView.findViewById(R.id.layout_header);
		layoutHeader.setOnClickListener(this);

		textViewPhoneLogin = (TextView) mView.findViewById(R.id.textViewPhoneLogin);
		textViewSex = (TextView) mView.findViewById(R.id.textViewSex);
		textViewPhone = (TextView) mView.findViewById(R.id.textViewPhone);
		textViewBalance = (TextView) mView.findViewById(R.id.textViewBalance);
		// The balance and coupon texts are clickable and each opens its own account page.
		textViewBalance.setOnClickListener(this);
		textViewCoupon = (TextView) mView.findViewById(R.id.textViewCoupon);
		textViewCoupon.setOnClickListener(this);
	}

	/**
	 * A blank token id, including an empty one, counts as signed out and redirects to
	 * LoginActivity, so the requested page opens only for a user with a token.
	 */
	private void openPageNeedLogin(Class<?> cls) {
		if (StringUtils.isBlank(application.getAppUser()
				.getTokenId())) {
			intent.setClass(application.getApplicationContext(),
					LoginActivity.class);
		} else {
			intent.setClass(application.getApplicationContext(),
					cls);
		}
		startActivity(intent);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "[onResume]findUserInfo");
		// Refreshes on every resume, so returning from login or from any opened page updates the
		// panel.
		findUserInfo();
		super.onResume();
	}

	/**
	 * Field initializers run before onCreateView, so the handler exists before the first
	 * findUserInfo call and is bound to the main thread.
	 */
	MyHandler myHandler = new MyHandler(this);

	private void findUserInfo() {
		application.findUserInfo(
				myHandler, HANDLE_INFO, false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewBalance:
			// The balance entry and the coupon entry both open AccountActivity, each on its own page.
			intent.putExtra(AccountActivity.ARGS_PAGE, AccountActivity.PAGE_BALANCE);
			openPageNeedLogin(AccountActivity.class);
			break;
		case R.id.rlHistoryOrder:
			openPageNeedLogin(OrderHistoryActivity.class);
			break;
		case R.id.rlCharge:
			openPageNeedLogin(ChargeActivity.class);
			break;
		// These four entries open without the login check.
		case R.id.rlMsgCenter:
			intent.setClass(getActivity(), MsgCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.rlRedPackets:
			intent.setClass(getActivity(), RedPacketsActivity.class);
			startActivity(intent);
			break;
		case R.id.rlPrice:
			intent.setClass(getActivity(), PriceActivity.class);
			startActivity(intent);
			break;
		case R.id.rlMore:
			intent.setClass(getActivity(), MoreActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_header:
			openPageNeedLogin(UserInfoActivity.class);
			break;
		case R.id.imgBtnLogin:
			openPageNeedLogin(UserInfoActivity.class);
			break;
		case R.id.textViewCoupon:
			intent.putExtra(AccountActivity.ARGS_PAGE, AccountActivity.PAGE_COUPON);
			openPageNeedLogin(AccountActivity.class);
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private static class MyHandler extends Handler{
		
		WeakReference<LeftBottomFragment> weakReference;
		
		MyHandler(LeftBottomFragment leftBottomFragment){
			weakReference = new WeakReference<>(leftBottomFragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The weak reference is checked first, so a message arriving after the fragment is
			// gone does nothing.
			LeftBottomFragment fragment = weakReference.get();
			if (fragment == null) {
				return;
			}
			super.handleMessage(msg);
			Object obj = msg.obj;
			Log.v("LeftBottomFragment", "handler.obj:" + obj.toString());
			switch (msg.what) {
			case HANDLE_INFO:
				UserInfoResponse userInfoResponse = (UserInfoResponse) obj;
				if(userInfoResponse.isApiSuccess()){
					fragment.textViewPhoneLogin.setVisibility(View.GONE);
					String nickname = userInfoResponse.getNickname();
					// The nickname is followed by a male or female form of address, chosen by
					// isMale.
					fragment.textViewSex.setText(nickname + (userInfoResponse.isMale() ? "先生" : "女士"));
					fragment.textViewSex.setVisibility(View.VISIBLE);
					fragment.textViewPhone.setText(fragment.application.getAppUser().getPhoneNumber());
					fragment.textViewPhone.setVisibility(View.VISIBLE);
					fragment.textViewBalance.setText("余额 ￥ " + userInfoResponse.getBalance());
					fragment.textViewCoupon.setText("优惠券 " + userInfoResponse.getValidCouponCount() + " 张");
				}else{
					// A failed info call is treated as an invalid session. The application logs
					// out, and the panel returns to its signed-out look with zero balance and zero
					// coupons.
					fragment.application.logout();
					fragment.textViewPhoneLogin.setVisibility(View.VISIBLE);
					fragment.textViewSex.setVisibility(View.GONE);
					fragment.textViewPhone.setVisibility(View.GONE);
					fragment.textViewBalance.setText("余额 ￥ 0");
					fragment.textViewCoupon.setText("优惠券 0 张");
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	
}

/*
 * Owns the one AppUser and mirrors its login and profile fields into a private preferences file,
 * from which onCreate restores them on each start. Login, profile fetch and profile update each
 * run CustomHttpClient on a new thread and report to a caller's Handler. Login takes two steps:
 * login sends the request, and the caller then passes the LoginResponse to loginHandler, which
 * alone stores the number and token. Position, order flags and the call countdown live only in
 * memory.
 */
package com.privivio.juba.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privivio.juba.model.LoginResponse;
import com.privivio.juba.model.OrderHistoryDetailResponse;
import com.privivio.juba.model.UserInfoResponse;
import com.privivio.juba.tools.CustomHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the signed-in user (kept in the shared preferences) and state shared between screens.
 */
public class Ju8Application extends Application {
	/**
	 * Name of the private preferences file; each SP_ key written by loginHandler or
	 * updateLocalUserInfo is removed again by logout.
	 */
	private static final String SP_NAME = "ju8";
	private static final String SP_PHONE_NUMBER = "phone_number";
	private static final String SP_TOKEN_ID = "token_id";
	private static final String SP_NICKNAME = "nickname";
	private static final String SP_SEX = "sex";
	private static final String SP_URGENT_CONTACT_PHONE_NUMBER = "urgent_contact_phone_number";
	private static final String SP_COMMON_DESTINATION = "common_destination";

	private AppUser appUser;
	/** The phone number of the login in progress; kept once the server accepts it. */
	private String loginPhoneNumber;
	private boolean haveOrder;
	private long callDriverTime;
	private int callDriverCountdown;
	private OrderHistoryDetailResponse orderHistoryDetailResponse;
	/** Set by the weixin pay result screen; -9 means no result yet. */
	public int wxpayStatus = -9;

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader is set up here, before any screen can ask it to load a picture.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SharedPreferences sp = getSharedPreferences();
		appUser = new AppUser();
		// Unwritten keys read back as null, so a first launch starts with every profile field
		// null.
		appUser.setPhoneNumber(sp.getString(SP_PHONE_NUMBER, null));
		appUser.setTokenId(sp.getString(SP_TOKEN_ID, null));
		appUser.setNickname(sp.getString(SP_NICKNAME, null));
		appUser.setSex(sp.getString(SP_SEX, null));
		appUser.setUrgentContactPhoneNumber(sp.getString(SP_URGENT_CONTACT_PHONE_NUMBER, null));
		appUser.setCommonDestination(sp.getString(SP_COMMON_DESTINATION, null));
	}

	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(SP_NAME, MODE_PRIVATE);
	}

	public AppUser getAppUser() {
		return appUser;
	}

	/**
	 * The number is kept before the request starts so that loginHandler can store it once the
	 * answer comes back.
	 */
	public void login(final Handler handler, final int handleWhat, final String phoneNumber, final String verifyCode) {
		loginPhoneNumber = phoneNumber;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("phone_number", phoneNumber);
				paramsMap.put("verify_code", verifyCode);
				CustomHttpClient.sendGet("/ju8user/login", paramsMap, handler, handleWhat, LoginResponse.class);
			}
		}).start();
	}

	/**
	 * A failed API result changes nothing and returns false; on success the kept number and the
	 * returned token go into AppUser and the preferences.
	 */
	public boolean loginHandler(LoginResponse loginResponse) {
		if (!loginResponse.isApiSuccess()) {
			return false;
		}
		appUser.setPhoneNumber(loginPhoneNumber);
		appUser.setTokenId(loginResponse.getToken_id());
		getSharedPreferences().edit()
				.putString(SP_PHONE_NUMBER, loginPhoneNumber)
				.putString(SP_TOKEN_ID, loginResponse.getToken_id())
				.apply();
		return true;
	}

	/**
	 * Clears the same six fields in memory and in the preferences; position, order and countdown
	 * state are left as they are.
	 */
	public void logout() {
		appUser.setPhoneNumber(null);
		appUser.setTokenId(null);
		appUser.setNickname(null);
		appUser.setSex(null);
		appUser.setUrgentContactPhoneNumber(null);
		appUser.setCommonDestination(null);
		getSharedPreferences().edit()
				.remove(SP_PHONE_NUMBER)
				.remove(SP_TOKEN_ID)
				.remove(SP_NICKNAME)
				.remove(SP_SEX)
				.remove(SP_URGENT_CONTACT_PHONE_NUMBER)
				.remove(SP_COMMON_DESTINATION)
				.apply();
	}

	/**
	 * The answer goes to handler; on success AppUser takes the profile from it first.
	 */
	public void findUserInfo(final Handler handler, final int handleWhat, final boolean requiredLogin) {
		// Bound to the main looper, so the local update and the forward to the caller's handler
		// both run on the UI thread.
		final Handler infoHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				UserInfoResponse response = (UserInfoResponse) msg.obj;
				// AppUser is refreshed before the caller sees the response, so the caller may read
				// it directly; a failed response is still forwarded, unchanged.
				if (response.isApiSuccess()) {
					updateLocalUserInfo(response);
				}
				handler.sendMessage(Message.obtain(handler, handleWhat, response));
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomHttpClient.sendGet(Ju8Application.this, "/ju8user/info", null, infoHandler, handleWhat, UserInfoResponse.class, requiredLogin);
			}
		}).start();
	}

	public void updateUserInfo(final Handler handler, final int handleWhat) {
		// Values are read from AppUser now, on the calling thread, so callers set the new profile
		// on AppUser first; this method saves nothing to the preferences.
		final Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("nickname", appUser.getNickname());
		paramsMap.put("sex", appUser.getSex());
		paramsMap.put("urgent_contact_phone_number", appUser.getUrgentContactPhoneNumber());
		paramsMap.put("common_destination", appUser.getCommonDestination());
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomHttpClient.sendGet(Ju8Application.this, "/ju8user/update", paramsMap, handler, handleWhat, UserInfoResponse.class, true);
			}
		}).start();
	}

	/**
	 * A null field in the response becomes null in AppUser, and putString with null removes that
	 * key from the preferences.
	 */
	public void updateLocalUserInfo(UserInfoResponse userInfoResponse) {
		appUser.setNickname(userInfoResponse.getNickname());
		appUser.setSex(userInfoResponse.getSex());
		appUser.setUrgentContactPhoneNumber(userInfoResponse.getUrgent_contact_phone_number());
		appUser.setCommonDestination(userInfoResponse.getCommon_destination());
		getSharedPreferences().edit()
				.putString(SP_NICKNAME, appUser.getNickname())
				.putString(SP_SEX, appUser.getSex())
				.putString(SP_URGENT_CONTACT_PHONE_NUMBER, appUser.getUrgentContactPhoneNumber())
				.putString(SP_COMMON_DESTINATION, appUser.getCommonDestination())
				.apply();
	}

	public boolean isHaveOrder() {
		return haveOrder;
	}

	public void setHaveOrder(boolean haveOrder) {
		this.haveOrder = haveOrder;
	}

	public long getCallDriverTime() {
		return callDriverTime;
	}

	public void setCallDriverTime(long callDriverTime) {
		this.callDriverTime = callDriverTime;
	}

	public int getCallDriverCountdown() {
		return callDriverCountdown;
	}

	public void setCallDriverCountdown(int callDriverCountdown) {
		this.callDriverCountdown = callDriverCountdown;
	}

	public OrderHistoryDetailResponse getOrderHistoryDetailResponse() {
		return orderHistoryDetailResponse;
	}

	public void setOrderHistoryDetailResponse(OrderHistoryDetailResponse orderHistoryDetailResponse) {
		this.orderHistoryDetailResponse = orderHistoryDetailResponse;
	}
}

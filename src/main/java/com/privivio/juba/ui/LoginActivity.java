/*
 * Signs the user in with a phone number and a verification code. A TextWatcher enables the
 * get-code button only while the phone field holds a valid cellphone number. Pressing the button
 * records the request time in shared preferences, starts a 60-second countdown on mHandler and
 * requests a code in the background. If the stored time is less than a minute old, the request is
 * blocked and the countdown resumes for the remaining seconds. The login button validates both
 * fields, shows a progress dialog and hands the credentials to the application, whose reply
 * reaches MyHandler.
 */
package com.privivio.juba.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.custom.CustomProgressDialog;
import com.privivio.juba.model.BaseResponse;
import com.privivio.juba.model.LoginResponse;
import com.privivio.juba.tools.CustomHttpClient;
import com.privivio.juba.tools.VerifyStrUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity {
	
	public static final int HANDLE_LOGIN = 0x0100;
	public static final int HANDLE_GET_CODE = 0x0101;
	
	private EditText editTextPhone;
	private Button btnGetVerifyCode;
	private EditText editTextVerifyCode;
	private Button btnLogin;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Preference key holding the millisecond time of the last code request; the value survives
	 * leaving and reopening this screen.
	 */
	private static final String SP_KEY_GET_VERIFY_CODE_TIME = "get_verify_code_time";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		buildActivity(this, "登录");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer posts updates to the views of a destroyed activity.
		mHandler.removeCallbacks(runnable);
	}
	
	private MyHandler myHandler = new MyHandler(this);
	
	@Override
	protected void initView() {
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		btnGetVerifyCode = (Button) findViewById(R.id.btnGetVerifyCode);
		editTextVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
		btnLogin = (Button) findViewById(R.id.btnLogin);
	}
	
	/**
	 * Seconds left on the countdown; reset to 60 when it reaches zero.
	 */
	private int countDown = 60;
	
	/**
	 * Plain handler on the main thread that drives the once-per-second countdown ticks.
	 */
	Handler mHandler = new Handler();
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			Log.v("LoginActivity", "CountDown:" + countDown);
			// Each tick shows the current count as two digits, decrements it and schedules the
			// next tick one second later, so a full countdown takes about a minute before the
			// label is restored.
			if (countDown > 0) {
				btnGetVerifyCode.setText(String.format("获取中(%02d)",countDown));
				countDown--;
				mHandler.postDelayed(runnable, 1000);
			} else {
				btnGetVerifyCode.setText("获取验证码");
				String phoneNumber = editTextPhone.getText().toString();
				// The button is re-enabled only if the field still holds a valid number; otherwise
				// it stays disabled until the watcher sees one.
				boolean isCellPhone = VerifyStrUtils.isCellphone(phoneNumber);
				if (isCellPhone) {
					btnGetVerifyCode.setTextColor(Color.BLUE);
					btnGetVerifyCode.setEnabled(true);
				}
				countDown = 60;
				mHandler.removeCallbacks(runnable);
			}
		}
	};
	
	TextWatcher watcher = new TextWatcher() {
        // Holds the latest text from onTextChanged so that afterTextChanged can validate it.
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(VerifyStrUtils.isCellphone(String.valueOf(temp))){
            	btnGetVerifyCode.setEnabled(true);
            	btnGetVerifyCode.setTextColor(Color.BLUE);
            }else{
            	btnGetVerifyCode.setEnabled(false);
            	btnGetVerifyCode.setTextColor(Color.GRAY);
            }
        }
    };
	
	@Override
	protected void bindAction() {
		editTextPhone.addTextChangedListener(watcher);
		btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once, so repeated taps cannot start a second request or countdown.
				btnGetVerifyCode.setEnabled(false);
				btnGetVerifyCode.setTextColor(Color.GRAY);
				sharedPreferences = application.getSharedPreferences();
				editor = sharedPreferences.edit();
				long getVerifyCodeTime = sharedPreferences.getLong(SP_KEY_GET_VERIFY_CODE_TIME, 0);
				long now = new Date().getTime();
				// A stored value of 0 means no earlier request has been made. For example, a
				// request made 20000 ms ago fails the 60000 ms test and takes the else branch.
				if (getVerifyCodeTime == 0 || (now - getVerifyCodeTime) > 60 * 1000) {
					editor.putLong(SP_KEY_GET_VERIFY_CODE_TIME, now);
					editor.apply();
					mHandler.post(runnable);
					new Thread(new Runnable() {
						@Override
						public void run() {
							Map<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put("phone_number", editTextPhone.getText().toString());
							// The reply carries HANDLE_GET_CODE, which has no case in MyHandler,
							// so it reaches the default branch.
							CustomHttpClient.sendGet("/ju8user/getCode",
									paramsMap, myHandler, HANDLE_GET_CODE, BaseResponse.class);
						}
					}).start();
				} else {
					Toast.makeText(LoginActivity.this, "一分钟只能获取一次验证码",
							Toast.LENGTH_SHORT).show();
					// The countdown runs for the rest of the minute, then the button is ready again.
					countDown = (int) ((60 * 1000 - (now - getVerifyCodeTime)) / 1000);
					// Removing pending ticks first keeps a single chain of ticks running, even if
					// a countdown is already in progress.
					mHandler.removeCallbacks(runnable);
					mHandler.post(runnable);
				}
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editTextPhone.hasFocus()) {
					editTextPhone.clearFocus();
				}
				if (editTextVerifyCode.hasFocus()) {
					editTextVerifyCode.clearFocus();
				}

				String phoneNumber = editTextPhone.getText().toString();
				boolean isCellPhone = VerifyStrUtils.isCellphone(phoneNumber);
				Log.v("LoginActivity", "VerifyStrUtils.isCellphone(phoneNumber):" + isCellPhone);
				if (!isCellPhone) {
					Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				} else {
					// Only blankness of the code is checked here.
					if (StringUtils.isBlank(editTextVerifyCode.getText().toString())) {
						Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					} else {
						// A new dialog is created on every attempt and is dismissed when the
						// HANDLE_LOGIN reply arrives.
						loadingDialog = CustomProgressDialog.create(
								LoginActivity.this, "登录中...", false, null);
						loadingDialog.show();
						application.login(
								myHandler, HANDLE_LOGIN, 
								editTextPhone.getText().toString(), 
								editTextVerifyCode.getText().toString());
					}
				}
			}
		});
	}

	@Override
	protected void bindData() {
	}
	
	@SuppressLint("HandlerLeak")
	private static class MyHandler extends Handler{
		WeakReference<LoginActivity> weakReference;
		
		MyHandler(LoginActivity loginActivity){
			weakReference = new WeakReference<>(loginActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			Object obj = msg.obj;
			Log.v("LoginActivity", "handler.obj:" + obj.toString());
			switch (msg.what) {
			case HANDLE_LOGIN:
				activity.loadingDialog.dismiss();
				LoginResponse loginResponse = (LoginResponse) obj;
				// The application decides from the response whether login succeeded. The screen
				// closes only when it returns true; otherwise it stays open for another try.
				boolean isLogin = activity.application.loginHandler(loginResponse);
				if (isLogin) {
					Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
					activity.finish();
				}else{
					Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Profile screen that shows the phone number, nickname, salutation, emergency contact and common
 * destination from the application's user object. Tapping the title, contact or destination row
 * opens its own edit screen. initPageData reads the fields again in bindData, in every onResume
 * and after a successful HANDLE_INFO reply, so changes made in those screens appear on return.
 * Both logout controls log the application out and close the screen.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privivio.juba.R;
import com.privivio.juba.model.UserInfoResponse;

import org.apache.commons.lang3.StringUtils;

public class UserInfoActivity extends BaseActivity {
	public static final int HANDLE_INFO = 0x100;

	private ImageButton imageButtonLogout;
	private TextView textViewPhone;
	private TextView textViewNickname;
	private TextView textViewSex;
	private RelativeLayout rlUserTitle;
	private RelativeLayout rlUserContact;
	private RelativeLayout rlDestination;
	private TextView textViewCommonDestination;
	private TextView textViewUrgentContactPhoneNumber;
	private LinearLayout llLogout;

	/**
	 * For a HANDLE_INFO message it casts msg.obj to UserInfoResponse and, if the API reports
	 * success, refreshes the shown fields from the application's user; other codes are only
	 * logged.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object obj = msg.obj;
			// Logs every message's object before the switch.
			Log.v("UserInfoActivity", "handler.obj:" + obj.toString());
			switch (msg.what) {
			case HANDLE_INFO:
				UserInfoResponse resultObject = (UserInfoResponse) obj;
				if (resultObject.isApiSuccess()) {
					initPageData();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		buildActivity(this, "编辑我的资料");
	}

	@Override
	protected void initView() {
		textViewPhone = (TextView) findViewById(R.id.textViewPhone);
		textViewNickname = (TextView) findViewById(R.id.textViewNickname);
		textViewSex = (TextView) findViewById(R.id.textViewSex);
		imageButtonLogout = (ImageButton) findViewById(R.id.imageButtonLogout);
		rlUserTitle = (RelativeLayout) findViewById(R.id.rlUserTitle);
		rlUserContact = (RelativeLayout) findViewById(R.id.rlUserContact);
		rlDestination = (RelativeLayout) findViewById(R.id.rlDestination);
		textViewCommonDestination = (TextView) findViewById(R.id.textViewCommonDestination);
		textViewUrgentContactPhoneNumber = (TextView) findViewById(R.id.textViewUrgentContactPhoneNumber);
		llLogout = (LinearLayout) findViewById(R.id.llLogout);
	}

	@Override
	protected void bindAction() {
		imageButtonLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		llLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		rlUserTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, UserTitleActivity.class);
				startActivity(intent);
			}
		});

		rlUserContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, UserUrgentContactPhoneActivity.class);
				startActivity(intent);
			}
		});

		rlDestination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, UserCommonDestinationActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shared by the logout icon and the logout row so both behave the same.
	 */
	private void logout() {
		application.logout();
		finish();
	}

	@Override
	protected void bindData() {
		initPageData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here shows edits made in the title, contact and destination screens once the
		// user comes back.
		initPageData();
	}
	
	private void initPageData(){
		textViewPhone.setText(application.getAppUser().getPhoneNumber());
		textViewNickname.setText(application.getAppUser().getNickname());
		// StringUtils.equalsIgnoreCase is null-safe: "F" or "f" picks the female salutation, and
		// any other value, including null, picks the male one.
		textViewSex.setText(StringUtils.equalsIgnoreCase(application.getAppUser().getSex(), "F") ? "女士" : "先生");
		textViewUrgentContactPhoneNumber.setText(application.getAppUser().getUrgentContactPhoneNumber());
		textViewCommonDestination.setText(application.getAppUser().getCommonDestination());
	}

}

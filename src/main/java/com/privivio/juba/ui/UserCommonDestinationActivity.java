/*
 * Editing screen for the user's common destination: the field starts with the stored value. The
 * title button copies the text into the application's user object and asks the application to
 * update the user info, replying to `handler`. The handler saves a successful reply locally, then
 * closes the screen either way.
 */
package com.privivio.juba.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privivio.juba.R;
import com.privivio.juba.model.UserInfoResponse;

public class UserCommonDestinationActivity extends BaseActivity {

	public static final int HANDLE_USER_INFO_COMPLETE = 0x100;

	private EditText editTextCommonDestination;
	private Button btnTitle;

	/**
	 * Handles HANDLE_USER_INFO_COMPLETE replies, and any message ends with finish().
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLE_USER_INFO_COMPLETE) {
				UserInfoResponse obj = (UserInfoResponse) msg.obj;
				if (obj.isApiSuccess()) {
					application.updateLocalUserInfo(obj);
				}
			}
			// Runs for success, failure and any other message code, so the screen always closes
			// after the update reply.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_common_destination);
		buildActivity(this, "常用目的地");
	}

	@Override
	protected void initView() {
		editTextCommonDestination = (EditText) findViewById(R.id.editTextCommonDestination);
		btnTitle = (Button) findViewById(R.id.btnTitle);
	}

	@Override
	protected void bindAction() {
		btnTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commonDestination = editTextCommonDestination.getText().toString();
				// The local user object is changed before the request is sent, so the new value is
				// in memory even if the update fails.
				application.getAppUser().setCommonDestination(commonDestination);
				application.updateUserInfo(handler, HANDLE_USER_INFO_COMPLETE);
			}
		});
	}

	@Override
	protected void bindData() {
		editTextCommonDestination.setText(application.getAppUser().getCommonDestination());
	}

}

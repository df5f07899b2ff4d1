/*
 * Lets the user set a nickname and a gender, saves them through the shared application object and
 * then closes. initView finds the widgets that bindData fills from the app user and that the
 * bindAction listener reads, so it must run before both. The click hands the handler and
 * HANDLE_USER_INFO_COMPLETE to updateUserInfo, and the reply comes back to the handler as a
 * message with that code.
 */
package com.privivio.juba.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privivio.juba.R;
import com.privivio.juba.model.UserInfoResponse;

import org.apache.commons.lang3.StringUtils;

public class UserTitleActivity extends BaseActivity {
	public final static int HANDLE_USER_INFO_COMPLETE = 0x100;

	private EditText editTextNickname;
	private RadioGroup radioGroupSex;
	private RadioButton radioButtonChecked;
	private Button btnTitle;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_USER_INFO_COMPLETE:
				UserInfoResponse userInfoResponse = (UserInfoResponse) msg.obj;
				if (userInfoResponse.isApiSuccess()) {
					application.updateLocalUserInfo(userInfoResponse);
				}
				break;
			default:
				break;
			}
			// The screen closes after any message, so a failed update also ends it, with the new
			// values left set on the in-memory app user.
			finish();
		}
	};


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_title);
		buildActivity(this, "您的称谓");
	}

	@Override
	protected void initView() {
		editTextNickname = (EditText) findViewById(R.id.editTextNickname);
		radioGroupSex = (RadioGroup) findViewById(R.id.radioGroupSex);
		btnTitle = (Button) findViewById(R.id.btnTitle);
	}

	@Override
	protected void bindAction() {
		btnTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputed_nick_name = editTextNickname.getText().toString();
				int selectedId = radioGroupSex.getCheckedRadioButtonId();
				// A checked button exists here because bindData always checks one of the two.
				radioButtonChecked = (RadioButton) radioGroupSex.findViewById(selectedId);
				String inputed_gender = radioButtonChecked.getText().toString();

				application.getAppUser().setNickname(inputed_nick_name);
				application.getAppUser().setSex(inputed_gender);
				application.updateUserInfo(handler, HANDLE_USER_INFO_COMPLETE);
			}
		});
	}

	protected void bindData() {
		editTextNickname.setText(application.getAppUser().getNickname());
		// The comparison is null-safe and ignores case, so "f" selects female and a null sex
		// selects male.
		if (StringUtils.equalsIgnoreCase(application.getAppUser().getSex(), "F"))
			radioGroupSex.check(R.id.radioButtonFemale);
		else
			radioGroupSex.check(R.id.radioButtonMale);
	}
}

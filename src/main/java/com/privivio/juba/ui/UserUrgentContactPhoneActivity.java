/*
 * Edits the user's emergency contact number, typed by hand or taken from a contact picked in the
 * system contacts app. The pick button starts the picker with request code 0. onActivityResult
 * then queries every phone number of the chosen contact and fills the field directly when there is
 * one, or through a choice dialog when there are several. The save button writes the field into
 * the app user and passes the handler to updateUserInfo. The handler stores a successful response
 * locally and closes the screen.
 */
package com.privivio.juba.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.model.UserInfoResponse;

public class UserUrgentContactPhoneActivity extends BaseActivity {
	public final static int HANDLE_USER_INFO_COMPLETE = 0x100;

	private EditText editTextContactPhone;
	private Button btnTitle, btnFromContacts;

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
			// finish runs whatever the outcome, so a failed save also closes the screen.
			finish();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_urgent_contact_phone);
		buildActivity(this, "紧急联系电话");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the one used by the contacts button. A cancelled pick returns
		// another result code and leaves the field unchanged.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String phoneNumber = "";
				Uri uri = data.getData();
				// The picked contact URI ends in the contact's numeric id, which then filters the
				// phone rows by CONTACT_ID.
				Long contactId = Long.valueOf(uri.getLastPathSegment());
				ContentResolver cr = getContentResolver();
				Cursor phonesCursor = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = " + contactId, null, null);

				int phoneNumberCol = phonesCursor.getColumnIndex(Phone.NUMBER);
				int count = phonesCursor.getCount();
				int index = 0;
				// The array is sized from the cursor count before the loop, so it has one slot per
				// returned row.
				final String[] phoneNumbers = new String[count];
				if (phonesCursor.moveToFirst()) {
					// After the loop, phoneNumber holds the last row's number and phoneNumbers all of them.
					do {
						phoneNumber = phonesCursor.getString(phoneNumberCol);
						phoneNumbers[index] = phoneNumber;
						index++;
					} while (phonesCursor.moveToNext());
				}
				phonesCursor.close();

				// Two or more numbers open a list dialog, one number is used directly, and none
				// shows a toast. For example, a contact with only "555 0100" gets "5550100" in the
				// field without any dialog.
				if (count > 1) {
					// The chosen number goes into the field, spaces removed as below.
					new AlertDialog.Builder(this).setItems(phoneNumbers, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							editTextContactPhone.setText(phoneNumbers[which].replace(" ", ""));
						}
					}).show();
				} else if (count == 1) {
					// Only spaces are removed; other separators such as dashes stay in the number.
					phoneNumber = phoneNumber.replace(" ", "");
					editTextContactPhone.setText(phoneNumber);
				} else {
					Toast.makeText(this, "No phone number found", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void initView() {
		editTextContactPhone = (EditText) findViewById(R.id.editTextContactPhone);
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnFromContacts = (Button) findViewById(R.id.btnFromContacts);
	}

	@Override
	protected void bindAction() {
		btnTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputed_phone_number = editTextContactPhone.getText().toString();
				application.getAppUser().setUrgentContactPhoneNumber(inputed_phone_number);
				application.updateUserInfo(handler, HANDLE_USER_INFO_COMPLETE);
			}
		});
		btnFromContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				// This MIME type makes ACTION_PICK show the contact list rather than a list of
				// single phone rows.
				intent.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(intent, 0);
			}
		});
	}

	protected void bindData() {
		editTextContactPhone.setText(application.getAppUser().getUrgentContactPhoneNumber());
	}
}

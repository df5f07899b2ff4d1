/*
 * Edits a contact address received in the address extra. When the title button is pressed, it
 * returns the edited text with RESULT_OK in the same intent; leaving any other way returns
 * RESULT_CANCELED.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.privivio.juba.R;

public class AddressActivity extends BaseActivity {
	private EditText editTextAddress;
	private Button btnTitle;
	Intent intent;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		buildActivity(this, "联系地址");
	}
	
	@Override
	protected void initView() {
		btnTitle = (Button) findViewById(R.id.btnTitle);
		editTextAddress = (EditText) findViewById(R.id.editTextAddress);
	}

	@Override
	protected void bindAction() {
		btnTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reusing the launching intent as the result means every extra it carried goes
				// back to the caller, with address overwritten.
				intent.putExtra("address", editTextAddress.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void bindData() {
		intent = getIntent();
		address = intent.getStringExtra("address");
		editTextAddress.setText(address);
	}


}

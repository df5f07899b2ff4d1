/*
 * Sends the user's free-text feedback and closes the screen. The title-bar button is relabelled as
 * the submit button. Pressing it trims the text and finishes straight away when nothing is left;
 * otherwise it sends the content on a background thread. MyHandler receives the reply on the main
 * thread, shows the server message only when the call failed, and finishes the activity in either
 * case.
 */
package com.privivio.juba.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.model.BaseResponse;
import com.privivio.juba.tools.CustomHttpClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FeedbackActivity extends BaseActivity {
	
	public static final int HANDLE_FEEDBACK = 0x0100;

	private EditText editTextFeedback;
	
	private Button btnTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		buildActivity(this, "意见反馈");
	}
	
	private MyHandler myHandler = new MyHandler(this);
	
	@Override
	protected void initView() {
		editTextFeedback = (EditText) findViewById(R.id.editTextFeedback);
		
		// Reuses the shared title-bar button from the layout as the submit control.
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setText("提交");
	}

	@Override
	protected void bindAction() {
		btnTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String feedback = StringUtils.trim(editTextFeedback.getText().toString());
				// Blank or whitespace-only input closes the screen without sending a request.
				if (StringUtils.isBlank(feedback)) {
					finish();
				} else {
					// The network call runs off the main thread, and its reply is delivered
					// through myHandler with code HANDLE_FEEDBACK.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("content", feedback);
							CustomHttpClient.sendGet(FeedbackActivity.this, 
									"/ju8feedback/submit", 
									params, 
									myHandler, 
									HANDLE_FEEDBACK, 
									BaseResponse.class, true);
						}
					}).start();
				}
			}
		});
	}

	@Override
	protected void bindData() {
		
	}
	
	@SuppressLint("HandlerLeak")
	private static class MyHandler extends Handler{
		
		WeakReference<FeedbackActivity> weakReference;
		
		MyHandler(FeedbackActivity feedbackActivity){
			weakReference = new WeakReference<>(feedbackActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FeedbackActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case HANDLE_FEEDBACK:
				BaseResponse obj = (BaseResponse) msg.obj;
				// Only failures are reported to the user; a success closes the screen silently.
				if (!obj.isApiSuccess()) {
					Toast.makeText(activity, obj.getMsg(), Toast.LENGTH_SHORT).show();
				}
				activity.finish();
				break;
			default:
				break;
			}
		}
	}
}

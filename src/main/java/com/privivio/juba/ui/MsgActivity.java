/*
 * Shows one message's title, time and content, taken from the starting Intent's extras under the
 * keys title, time and content.
 */
package com.privivio.juba.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.privivio.juba.R;

/**
 * 消息详情
 */
public class MsgActivity extends BaseActivity {

	private TextView textViewTitle;
	private TextView textViewTime;
	private TextView textViewContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg);
		buildActivity(this, "消息详情");
	}

	@Override
	protected void initView() {
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		textViewContent = (TextView) findViewById(R.id.textViewContent);
	}

	@Override
	protected void bindAction() {

	}

	@Override
	protected void bindData() {
		Bundle extras = getIntent().getExtras();
		// A missing key gives null from getString, and setText with null leaves that field empty.
		textViewTitle.setText(extras.getString("title"));
		textViewTime.setText(extras.getString("time"));
		textViewContent.setText(extras.getString("content"));
	}
}

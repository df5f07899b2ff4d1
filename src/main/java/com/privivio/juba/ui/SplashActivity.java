/*
 * Picks the first real screen from a stored flag, then closes itself so Back does not return to
 * this screen.
 */
package com.privivio.juba.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privivio.juba.R;
import com.privivio.juba.app.Ju8Application;

/**
 * 启动页：已同意协议进入首页，否则进入协议页
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// An absent key reads as false, so a fresh install always lands on the agreement screen.
		boolean accept = ((Ju8Application) getApplication()).getSharedPreferences()
				.getBoolean("accept_agreement", false);
		Intent intent = new Intent(this, accept ? MainActivity.class : TrustAgreementActivity.class);
		startActivity(intent);
		finish();
	}
}

/*
 * Agreement screen: it lists the agreement paragraphs from a string array resource. Refusing just
 * closes the screen. Accepting saves "accept_agreement" as true in the application's shared
 * preferences and opens MainActivity.
 */
package com.privivio.juba.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.privivio.juba.R;
import com.privivio.juba.adapter.TrustAgreementAdapter;
import com.privivio.juba.app.Ju8Application;
import com.privivio.juba.custom.MyListView;

import java.util.Arrays;
import java.util.List;

public class TrustAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trust_agreement);

		// Each array entry becomes one row of the list through TrustAgreementAdapter.
		String[] stringArray = getResources().getStringArray(R.array.arrays_agreement);
		List<String> asList = Arrays.asList(stringArray);
		TrustAgreementAdapter adapter = new TrustAgreementAdapter(this, asList);
		MyListView listView = (MyListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

		View buttonRefuse = findViewById(R.id.buttonRefuse);
		buttonRefuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View buttonAccept = findViewById(R.id.buttonAccept);
		buttonAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ju8Application application = (Ju8Application) TrustAgreementActivity.this.getApplication();
				SharedPreferences sharedPreferences = application.getSharedPreferences();
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putBoolean("accept_agreement", true);
				// apply() writes the preference in the background, so the next screen starts
				// without waiting for the disk write.
				edit.apply();
				Intent intent = new Intent(TrustAgreementActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing here keeps the back button from returning to the agreement after it
				// was accepted.
				finish();
			}
		});
	}
}

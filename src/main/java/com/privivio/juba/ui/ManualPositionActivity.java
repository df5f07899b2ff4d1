/*
 * Lets the user type an address and geocodes it with the map SDK's GeoCoder when the title button
 * is pressed. On a hit it stores the coordinates, the typed text and the manual flag in the shared
 * AppUser, then closes. The GeoCoder is created in bindData and answers asynchronously through
 * this activity as its listener. A miss only shows a toast and leaves the screen open for another
 * try.
 */
package com.privivio.juba.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.privivio.juba.R;
import com.privivio.juba.app.AppUser;

/**
 * 手动定位：输入地址，查到坐标后作为当前位置
 */
public class ManualPositionActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	private Button btnTitle;
	private EditText searchKey;
	private GeoCoder mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_position);
		buildActivity(this, "手动定位");
	}

	@Override
	protected void initView() {
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setText("确定");
		searchKey = (EditText) findViewById(R.id.searchKey);
	}

	@Override
	protected void bindAction() {
		btnTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address text is read at click time; the answer arrives later in
				// onGetGeoCodeResult.
				mSearch.geocode(new GeoCodeOption().city("").address(searchKey.getText().toString()));
			}
		});
	}

	@Override
	protected void bindData() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// 首页下次定位时使用该坐标
		AppUser appUser = application.getAppUser();
		appUser.setIsManualPosition(true);
		appUser.setLl(result.getLocation());
		// The typed text, not an address returned by the search, becomes the displayed location.
		appUser.setLocationAddress(searchKey.getText().toString());
		finish();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
}

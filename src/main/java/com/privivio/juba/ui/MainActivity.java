/*
 * Main map screen of a driver-calling app. It tracks the user's position with the Baidu location
 * client and centres the map there, or on a manually chosen point. It reverse-geocodes that point
 * for the address bar and fetches nearby drivers, which it draws as map markers and list rows.
 * Network calls run on plain threads and report back through MyHandler, whose message codes decide
 * whether a reply updates the map, updates the order banner or opens a screen. Calling a driver
 * shows a confirmation popup whose five-second countdown opens the current-order screen when it
 * runs out.
 */
package com.privivio.juba.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.privivio.juba.R;
import com.privivio.juba.adapter.DriverListAdapter;
import com.privivio.juba.app.AppUser;
import com.privivio.juba.app.Ju8Application;
import com.privivio.juba.model.BaseResponse;
import com.privivio.juba.model.Driver;
import com.privivio.juba.model.MapNearbyDriversResponse;
import com.privivio.juba.model.OrderCurrentResponse;
import com.privivio.juba.model.OrderStatus;
import com.privivio.juba.tools.CustomHttpClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity is also the geocoder listener, so reverse-geocode results arrive in
 * onGetReverseGeoCodeResult on this activity.
 */
public class MainActivity extends SlidingFragmentActivity implements OnGetGeoCoderResultListener {

	private static final String TAG = "MainActivity";

	private Ju8Application application;

	private ImageView imgBtnDriverList;
	private Button imageButtonCallDriver;
	private Button imageButtonProxyCallDriver;
	private ImageView imageViewTopLeft;
	private ImageButton btnLocationRetry;
	private ImageButton imageButtonManualPosition;
	private RelativeLayout rlMsg;
	private FrameLayout layoutBaiduMap;
	private LinearLayout layoutDriverList;
	private RelativeLayout rlLocation;
	private TextView textCurLocation;
	private RelativeLayout rlPageContent;

	/**
	 * Time of the last back press that showed the exit toast. It is zero until then, so the first
	 * press never exits.
	 */
	private long exitTime;

	private SlidingMenu sm;
	
	private MapView mMapView = null;
	BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 定位相关
	LocationClient mLocClient;
	public BDLocationListener myListener = new MyLocationListener();
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * One geocoder serves every location fix, and its results come back to this activity.
	 */
	GeoCoder mSearch = null;

	/**
	 * Maps each driver marker on the map to its driver id so a marker click can open that driver's
	 * details. A new map replaces it on each successful nearby-drivers reply, and it fills only as
	 * each driver's head image finishes loading.
	 */
	private ConcurrentHashMap<Marker, String> markers;

	/**
	 * Set by the first marker click and cleared in onResume, so repeated taps open the driver
	 * detail screen at most once per visit to this screen.
	 */
	private boolean goneDriverDetail = false;
	
	/**
	 * True while the map is shown and false while the driver list replaces it; the top-right
	 * button flips it.
	 */
	private boolean isMapView = true;
	
	private PopupWindow popup;
	
	/**
	 * Guards popWindowShow, so a second tap on the call button while the popup is open neither
	 * inflates another popup nor starts a second countdown.
	 */
	private boolean isPopup;
	private Button imageButtonSubmit;
	
	private MyHandler myHandler = new MyHandler(this);
	
	private boolean placing = false;
	
	/**
	 * Seconds left on the confirm button. It goes back to 5 whenever the popup is hidden.
	 */
	private int countDown = 5; 
		
	/**
	 * With countDown at 5 the button reads 5, then 4, 3, 2 and 1 at one-second intervals. On the
	 * sixth run, five seconds after the popup opened, countDown is 0, so the popup closes and the
	 * order screen opens as if the user had confirmed. Reposting through myHandler keeps every
	 * step on the main thread.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			Log.v("ProxyCallDriverActivity", "CountDown:" + countDown);
			if (countDown > 0) {
				imageButtonSubmit.setText(String.format("确认订单(%s)", countDown));
				countDown--;
				myHandler.postDelayed(runnable, 1000);
			} else {
				popWindowHide();
				placeOrder();
				// Drops any other copy of this runnable still queued, so the countdown cannot
				// reach placeOrder twice.
				myHandler.removeCallbacks(runnable);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		this.application = (Ju8Application) getApplication();

		// Views are looked up before bindAction attaches listeners; in the other order the
		// listeners would be set on null fields.
		initView();
		bindAction();
		
		initSlidingMenu(savedInstanceState);
		
		// 地图初始化
		initBaiduMap();

		// GPS is checked only when the activity is created. The dialog links to the system
		// location settings.
		if (!isGpsEnabled()) {
			// 提示需要打开GPS设备
			showNoGPSTip();
		}
	}

	private void initView() {
		imgBtnDriverList = (ImageView) findViewById(R.id.imgbtn_top_right);
		imageButtonCallDriver = (Button) findViewById(R.id.imageButtonCallDriver);
		imageButtonProxyCallDriver = (Button) findViewById(R.id.imageButtonProxyCallDriver);
		imageViewTopLeft = (ImageView) findViewById(R.id.imageViewTopLeft);
		btnLocationRetry = (ImageButton) findViewById(R.id.btn_location_retry);
		imageButtonManualPosition = (ImageButton) findViewById(R.id.imageButtonManualPosition);
		rlMsg = (RelativeLayout) findViewById(R.id.rlMsg);
		rlPageContent = (RelativeLayout) findViewById(R.id.rlPageContent);
		layoutBaiduMap = (FrameLayout) findViewById(R.id.layoutBaiduMap);
		layoutDriverList = (LinearLayout) findViewById(R.id.layoutDriverList);
		rlLocation = (RelativeLayout) findViewById(R.id.rlLocation);
		textCurLocation = (TextView) findViewById(R.id.textCurLocation);
	}

	private void bindAction() {
		imgBtnDriverList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the map and the driver list in place, and switches the button icon to
				// match the view now shown.
				if (isMapView) {
					isMapView = false;
					
					layoutBaiduMap.setVisibility(View.GONE);
					layoutDriverList.setVisibility(View.VISIBLE);
					imgBtnDriverList.setImageResource(R.drawable.img_btn_go_back);
				} else {
					isMapView = true;
					
					layoutBaiduMap.setVisibility(View.VISIBLE);
					layoutDriverList.setVisibility(View.GONE);
					imgBtnDriverList.setImageResource(R.drawable.flipper_head_flip);
				}
			}
		});

		imageButtonCallDriver.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				// A user with no phone number on record is sent to login first; otherwise the
				// confirmation popup with its countdown appears.
				if (StringUtils.isBlank(application.getAppUser()
								.getPhoneNumber())) {
					intent.setClass(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					popWindowShow();
				}
			}
		});

		imageButtonProxyCallDriver.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				// Uses the same login gate as the call button, but a logged-in user goes to the
				// proxy-call screen instead of the popup.
				if (StringUtils.isBlank(application.getAppUser().getPhoneNumber())) {
					intent.setClass(MainActivity.this,
							LoginActivity.class);
				} else {
					intent.setClass(MainActivity.this, ProxyCallDriverActivity.class);
				}
				startActivity(intent);
			}
		});

		imageViewTopLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		btnLocationRetry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the manual flag makes the next fix centre the map on the device's real
				// position instead of the stored manual point, and FOLLOWING keeps the map
				// tracking it.
				application.getAppUser().setIsManualPosition(false);
				doPosition(MyLocationConfiguration.LocationMode.FOLLOWING);
			}
		});

		imageButtonManualPosition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goManualPosition();
			}
		});

		rlMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the jump code, so the reply opens a screen that suits the order's state
				// instead of only refreshing the banner.
				findCurrentOrder(HANDLE_ORDER_CURRENT_JUMP);
			}
		});

		rlLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goManualPosition();
			}
		});

	}

	private void initBaiduMap() {
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		// 屏蔽缩放控件
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);

		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mBaiduMap = mMapView.getMap();
		// The map starts at zoom level 14 in FOLLOWING mode with the default location icon (null
		// bitmap).
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(u);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, false, null));
		mBaiduMap
				.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
					
					@Override
					public void onTouch(MotionEvent motionEvent) {
						// Any touch on the map drops to NORMAL mode, so the map stops re-centring
						// on the user while they pan. The configuration is rebuilt only on the
						// first touch after a mode change.
						if (mCurrentMode != MyLocationConfiguration.LocationMode.NORMAL) {
							mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
							mBaiduMap
									.setMyLocationConfigeration(new MyLocationConfiguration(
											mCurrentMode, false, null));
						}
					}
				});
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 60000 ms, once a minute. Each fix triggers a reverse geocode and a
		// nearby-drivers request through MyLocationListener.
		option.setScanSpan(60000); // 每分钟发送一次定位请求
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

	}

	private void doPosition(MyLocationConfiguration.LocationMode mode) {
		// A fresh fix is requested only when the client has been started; otherwise the cause is
		// logged, and the mode change below still applies.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else if (mLocClient == null) {
			Log.d("LocSDK5", "locClient is null.");
		} else {
			Log.d("LocSDK5", "locClient is not started.");
		}
		mCurrentMode = mode;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, false, null));
		final Activity activity = this;
		// Each call installs a new marker listener in place of the previous one.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				// Locking on the activity makes the check and the set of goneDriverDetail one
				// step. A marker with no entry in markers, such as the user marker, gets a null id
				// and opens nothing.
				synchronized (activity) {
					if (!goneDriverDetail) {
						goneDriverDetail = true;
						String driverId = markers.get(marker);
						Log.d(TAG, "click:" + driverId);
						Log.d(TAG, "markers:" + markers);
						if (StringUtils.isNotBlank(driverId)) {
							Intent intent = new Intent();
							intent.setClass(activity, DriverDetailActivity.class);
							intent.putExtra("driver_id", driverId);
							startActivity(intent);
						}
					}
					// Returning true marks the click as consumed.
					return true;
				}
			}
		});
	}

	private void goManualPosition() {
		Intent intent = new Intent(this, ManualPositionActivity.class);
		startActivity(intent);
	}

	private void showNoGPSTip() {
		new AlertDialog.Builder(this)
				.setTitle("定位提示")
				.setMessage("请打开GPS，以便为您安排距离最近的司机")
				.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
	}

	private void showNoNetTip() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("网络连接失败，请确认开启移动网络或WiFi")
				.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		// The menu content is a LeftBottomFragment placed into menu_frame behind the page.
		setBehindContentView(R.layout.menu_frame);
	FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
	 LeftBottomFragment leftBottomFragment = new LeftBottomFragment();
	 t.replace(R.id.menu_frame, leftBottomFragment);
	 t.commit();

// customize the SlidingMenu
sm = getSlidingMenu();
sm.setShadowWidthRes(R.dimen.shadow_width);
sm.setShadowDrawable(R.drawable.shadow);
sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
sm.setFadeDegree(0.35f);
// TOUCHMODE_NONE turns off swiping the page aside, so the menu opens through toggle() from the
// top-left image.
sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Returns early once onDestroy has set mMapView to null, so a fix that arrives after
			// teardown does not touch the destroyed map.
			if (location == null || mMapView == null)
				return;
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// The location dot shows the device's real fix with its accuracy radius even when the
			// user has picked a manual position. The heading is a fixed 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(latitude).longitude(longitude)
					.build();
			mBaiduMap.setMyLocationData(locData);
				LatLng ll;
				// In manual mode the map centres on the stored manual point, so the address text
				// and the driver search follow that point rather than the device.
				if (application.getAppUser().isManualPosition()) {
					ll = application.getAppUser().getLl();
				} else {
					ll = new LatLng(latitude, longitude);
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ll));
				// Stores the point as the user's position, which the popup's address, the user
				// marker and other screens read later.
				application.getAppUser().setLl(ll);
				Log.d(TAG, "lng:" + ll.longitude + ",lat:" + ll.latitude);
				findNearbyDrivers(ll.latitude, ll.longitude);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
		if (!isNetConnected()) {
			showNoNetTip();
		}
		// Each return to this screen re-checks for an open order and requests a fresh fix in
		// NORMAL mode, so the map does not snap to follow the user. Clearing goneDriverDetail lets
		// marker clicks work again.
		findCurrentOrder(HANDLE_ORDER_CURRENT);
		doPosition(MyLocationConfiguration.LocationMode.NORMAL);
		goneDriverDetail = false;
	}

	private void findCurrentOrder(final int handleWhat) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs the GET off the main thread. The reply is expected on myHandler under
				// handleWhat, where handleMessage casts msg.obj to OrderCurrentResponse for both
				// order codes.
				CustomHttpClient.sendGet(MainActivity.this,
						"/order/current", null, myHandler,
						handleWhat, OrderCurrentResponse.class, false);
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	private void findNearbyDrivers(final double latitude,
			final double longitude) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				// Coordinates go out as decimal strings, and the reply is handled under
				// HANDLE_NEARBY_DRIVERS.
				paramsMap.put("longitude", String.valueOf(longitude));
				paramsMap.put("latitude", String.valueOf(latitude));
				CustomHttpClient.sendGet(MainActivity.this,
						"/map/nearbyDrivers", paramsMap,
						myHandler,
						HANDLE_NEARBY_DRIVERS, MapNearbyDriversResponse.class, false);
			}
		}).start();
	}

	private boolean isNetConnected() {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		// Returns true only when an active network exists and reports itself available; with no
		// active network it returns false.
		if (network != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	private boolean isGpsEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists only enabled providers, so GPS counts as on only when the user
		// has switched it on.
		List<String> accessibleProviders = lm.getProviders(true);
		for (String name : accessibleProviders) {
			if (LocationManager.GPS_PROVIDER.equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
		    // While the sliding menu is open, back goes to the superclass. Otherwise two presses
		    // within 2000 ms exit. A press at t=0 shows the toast and records the time, and a
		    // second press at t=1500 finishes the activity and ends the process. A press at t=2500
		    // instead shows the toast again.
		    if (!sm.isMenuShowing()) {
						if ((System.currentTimeMillis() - exitTime) > 2000) {
							Toast.makeText(getApplicationContext(), "再按一次退出程序",
									Toast.LENGTH_SHORT).show();
							exitTime = System.currentTimeMillis();
						} else {
							finish();
							System.exit(0);
						}
						return true;
			}
						}
		return super.onKeyDown(keyCode, event);
	}
	
	private void popWindowShow() {
		if (!isPopup) {
			isPopup = true;
			
			// The popup takes the page content's height. The height is read at tap time, after
			// layout has run, so it is not zero.
			int height = rlPageContent.getHeight();
			
			LayoutInflater inflater = getLayoutInflater();
			View root = inflater.inflate(R.layout.modal_confirm_call_driver, null);

			TextView textViewDriverNeed = (TextView) root.findViewById(R.id.textViewDriverNeed);
			textViewDriverNeed.setText("需要司机：1名");
			TextView textViewContactPhone = (TextView) root.findViewById(R.id.textViewContactPhone);
			// Shows the phone, the nickname and a form of address chosen from sex. "F" in any case
			// picks the female form; anything else, including null, picks the male form.
			textViewContactPhone.setText(String.format("联系电话：%s（%s %s）", application
					.getAppUser().getPhoneNumber(), 
					application.getAppUser().getNickname(), 
					StringUtils.equalsIgnoreCase(application.getAppUser().getSex(), "F")
					? "女士" : "先生"));
			TextView textViewContactAddress = (TextView) root.findViewById(R.id.textViewContactAddress);
			textViewContactAddress.setText(String.format("下单地址：%s",
					application.getAppUser().getLocationAddress()));

			popup = new PopupWindow(root, LayoutParams.MATCH_PARENT, height);
			popup.showAtLocation(imageButtonCallDriver, Gravity.BOTTOM, 0, 0);
			
			Button btnOrderCancel = (Button) root.findViewById(R.id.btnOrderCancel);
			btnOrderCancel.setOnClickListener(new OnClickListener() {  
		        public void onClick(View v) {  
		        	popWindowHide();  
					// Removes the queued countdown step, so cancelling cannot still place the
					// order. countDown is 5 again either way.
					myHandler.removeCallbacks(runnable);
					countDown = 5;
		        }  
		    });  
			
			imageButtonSubmit = (Button) root.findViewById(R.id.imageButtonSubmit);
			// The countdown starts as the popup opens, and its first run shows 5 at once.
			myHandler.post(runnable);
			imageButtonSubmit.setOnClickListener(new OnClickListener() {  
		        public void onClick(View v) {  
		        	popWindowHide();  
					// The popup is hidden and the queued countdown step removed before placeOrder
					// runs, so the countdown cannot call placeOrder a second time.
					myHandler.removeCallbacks(runnable);
					placeOrder();
		        }  
		    });
		}
	}
	
	private void popWindowHide() {
		// popup is null until the first show. isPopup and countDown are reset even then, so the
		// next show starts a fresh countdown.
		if (popup != null) {  
            popup.dismiss();  
        } 
		isPopup = false;
		countDown = 5;
	}
	
	/**
	 * Opens the current-order screen. Like the marker click, it locks on the activity.
	 */
	private synchronized void placeOrder() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this,
				OrderCurrentActivity.class);
		startActivity(intent);
	}
	
	/**
	 * A static class holding only a weak reference, so queued replies do not keep a finished
	 * activity in memory. Messages that arrive after the activity is collected are dropped.
	 */
	private static class MyHandler extends Handler {
	
		WeakReference<MainActivity> weakReference;
		/**
		 * Latest driver list. The list's item click listener reads this field when the click
		 * happens.
		 */
		List<Driver> list;
		
		MyHandler(MainActivity activity) {
			weakReference = new WeakReference<MainActivity>(activity);
		}
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final MainActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case HANDLE_NEARBY_DRIVERS:
					MapNearbyDriversResponse mapNearbyDrivers = (MapNearbyDriversResponse) msg.obj;
					Log.v(TAG, "map nearby drivers " + mapNearbyDrivers.toString());
							// A failed reply carries no list, so the map and list stay as they were.
							if (!mapNearbyDrivers.isApiSuccess()) {
								break;
							}
							// Clears every overlay, including the manual-position marker, before
							// redrawing.
							activity.mBaiduMap.clear();
							list = mapNearbyDrivers.getList();
							// An empty list disables and greys the call button; one or more
							// drivers re-enable it with its selector background.
							if (list.size() < 1) {
								activity.imageButtonCallDriver.setEnabled(false);
								activity.imageButtonCallDriver.setBackgroundColor(Color.GRAY);
							} else {
								activity.imageButtonCallDriver.setEnabled(true);
								activity.imageButtonCallDriver.setBackgroundResource(R.drawable.call_driver_selector);
							}
							activity.markers = new ConcurrentHashMap<Marker, String>();
							for (Driver driver : list) {
								LayoutInflater inflater = activity.getLayoutInflater();
								// driver marker
								final View view = inflater.inflate(R.layout.overlay_driver, null);
								ImageView imgDriverHead = (ImageView) view
										.findViewById(R.id.img_driver_head);
								ImageLoader imageLoader = ImageLoader.getInstance();
								String driverImg = driver.getDriver_img();
								driverImg = driverImg.replace("ju8-img-test", "ju8-img");
								// The marker is added only in the completion callback, after the
								// head image is set, so markers appear one by one as images load.
								// A failed load takes the same path, so that driver still gets a
								// marker showing the layout's own image.
								imageLoader.displayImage(driverImg, imgDriverHead,
										new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {
											}
		
											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												onLoadingComplete(imageUri, view, null);
											}
		
											@Override
											public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
												TextView driverName = (TextView) view
														.findViewById(R.id.txt_driver_name);
												driverName.setText(driver.getDriver_name());
												RatingBar ratingBar = (RatingBar) view
														.findViewById(R.id.room_ratingbar);
												// The grade is halved for the rating bar; for
												// example, a grade of "9" shows 4.5 stars. Grade and
												// coordinates must be numeric strings, or valueOf
												// throws.
												ratingBar.setRating(Float.valueOf(driver.getGrade()) / 2);
												ratingBar.setIsIndicator(true);
												LatLng latLng = new LatLng(Double.valueOf(driver.getDriver_latitude()), Double.valueOf(driver.getDriver_longitude()));
												Log.d(TAG, "driver:" + driver.getDriver_name() + "latlng:" + latLng);
												// fromView snapshots the view at this point, which
												// is why name and rating are set first.
												BitmapDescriptor bdDriver = BitmapDescriptorFactory.fromView(view);
												OverlayOptions ooUser = new MarkerOptions().position(latLng).icon(bdDriver)
														.zIndex(9);
												Marker marker = (Marker) activity.mBaiduMap.addOverlay(ooUser);
												activity.markers.put(marker, driver.getDriver_id());
											}
		
											@Override
											public void onLoadingCancelled(String imageUri, View view) {
											}
										});
							}
							// driver list
							DriverListAdapter driverListAdapter = new DriverListAdapter(activity, list);
							ListView driverListView = (ListView) activity.findViewById(R.id.listDriver);
							driverListView.setAdapter(driverListAdapter);
							driverListView.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									openDriverDetail(list.get(position).getDriver_id(), activity);
								}
							});
							
							AppUser appUser = activity.application.getAppUser();
							// In manual mode a separate marker shows the chosen point, since the
							// location dot shows the device's real fix.
							if (appUser.isManualPosition()) {
								// user marker
								BitmapDescriptor bdUser = BitmapDescriptorFactory.fromResource(R.drawable.img_user_location);
								OverlayOptions ooUser = new MarkerOptions().position(appUser.getLl()).icon(bdUser)
										.zIndex(9);
								activity.mBaiduMap.addOverlay(ooUser);
							}
					break;
				case HANDLE_ORDER_CURRENT:
					OrderCurrentResponse obj = (OrderCurrentResponse) msg.obj;
					Log.v(TAG, "obj:" + obj);
					boolean isHaveOrder = false;
					// The banner appears only when the reply lists order statuses and has no pay
					// type yet, and MsgFragment gets a count of 1. After a failed reply the banner
					// keeps its state, but the application still records that there is no open
					// order.
					if (obj.isApiSuccess()) {
						List<OrderStatus> list = obj.getList();
						if (list != null && list.size() > 0 && StringUtils.isBlank(obj.getPay_type())) {
							isHaveOrder = true;
							
							Bundle args = new Bundle();
							args.putInt("MSG_COUNT", 1);
							MsgFragment msgFragment = new MsgFragment();
							msgFragment.setArguments(args);
							activity.getFragmentManager().beginTransaction()
									.replace(R.id.rlMsg, msgFragment)
									.commit();
							activity.rlMsg.setVisibility(View.VISIBLE);
							Log.v(TAG, "set msg visible");
					 	} else {
							activity.rlMsg.setVisibility(View.GONE);
							Log.v(TAG, "set msg gone");
					 	}
					}
					activity.application.setHaveOrder(isHaveOrder);
					break;
				case HANDLE_ORDER_CURRENT_JUMP:
					OrderCurrentResponse response = (OrderCurrentResponse) msg.obj;
					if (response.isApiSuccess()) {
						List<OrderStatus> list = response.getList();
						Intent intent = new Intent();
						if (list != null && list.size() > 0) {
							// Picks the screen from the number of status entries. For example, 3
							// entries open the current-order screen, and 5 with a blank pay type
							// open the confirmation screen with order_id. 5 entries with a pay
							// type, or none at all, open the order history.
							if (list.size() < 5) {
								intent.setClass(activity,
										OrderCurrentActivity.class);
							} else if (list.size() >= 5 && StringUtils.isBlank(response.getPay_type())) {
								intent.setClass(activity,
										OrderConfirmActivity.class);
								intent.putExtra("order_id",
										response.getOrder_id());
							} else {
								intent.setClass(activity,
										OrderHistoryActivity.class);
							}
						} else {
							intent.setClass(activity,
									OrderHistoryActivity.class);
						}
						activity.startActivity(intent);
					} else {
						// A failed reply hides the banner and opens nothing.
						activity.rlMsg.setVisibility(View.GONE);
					}
					break;
				case HANDLE_ORDER_PLACE_QUICK:
					BaseResponse bResponse = (BaseResponse) msg.obj;
					// On success it shows a toast and opens the current-order screen. On failure
					// it clears placing and shows the server's message.
					if (bResponse.isApiSuccess()) {
						Toast.makeText(activity, "下单成功，等待司机响应。", Toast.LENGTH_SHORT)
								.show();
						
						Intent intent = new Intent();
						intent.setClass(activity,
								OrderCurrentActivity.class);
						activity.startActivity(intent);
					} else {
						activity.placing = false;
						Toast.makeText(
								activity,
								bResponse.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	
		private void openDriverDetail(String driverId, MainActivity activity) {
			Intent intent = new Intent();
			intent.setClass(activity, DriverDetailActivity.class);
			intent.putExtra("driver_id", driverId);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed or empty forward geocode only shows a toast.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed reverse geocode leaves the previous address in the bar and in AppUser.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		String address = result.getAddress();
		// The stored address is what the confirmation popup shows as the order address.
		application.getAppUser().setLocationAddress(address);
		textCurLocation.setText(address);
	}

	/** 获取订单状态 */
	private static final int HANDLE_ORDER_CURRENT = 0x100;
	/** 获取附近司机列表 */
	private static final int HANDLE_NEARBY_DRIVERS = 0x101;
	/** 快速下单 */
	private static final int HANDLE_ORDER_PLACE_QUICK = 0x102;
	/** 获取订单状态并跳转到对应页面 */
	private static final int HANDLE_ORDER_CURRENT_JUMP = 0x103;
}

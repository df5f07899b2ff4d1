/*
 * Shows the user's current order on a map and moves the screen through the order's stages.
 * onResume either places a quick order, when the app records none, or queries the current order.
 * Both requests run on background threads and report back through MyHandler, which counts the
 * status entries in the response to pick a stage: searching with a countdown, accepted, waiting
 * with a wait-time ticker, driving, or billing, which hands off to the confirmation screen. Push
 * broadcasts and the retry button query the order again, and each query clears the map overlays
 * before the driver marker is redrawn.
 */
package com.privivio.juba.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.privivio.juba.R;
import com.privivio.juba.app.AppUser;
import com.privivio.juba.custom.CircleView;
import com.privivio.juba.model.BaseResponse;
import com.privivio.juba.model.OrderCurrentResponse;
import com.privivio.juba.model.OrderStatus;
import com.privivio.juba.tools.CustomHttpClient;
import com.privivio.juba.tools.JPushUtil;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Fields are read and written on the main thread, through MyHandler and the two Runnables; only
 * the HTTP requests run on worker threads.
 */
public class OrderCurrentActivity extends BaseActivity {

    private static final String TAG = "OrderCurrentActivity";

    //JPush使用
    public static final String ARGS_CONTACT_PHONE = "contact_phone";
    /**
     * Static, so it is shared by every instance of this screen; it is true only between onResume
     * and onPause.
     */
    public static boolean isForeground = false;
    /**
     * The receiver registered in onCreate filters on this exact action, so a broadcast must carry
     * it to trigger a new order query.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.privivio.juba.MESSAGE_RECEIVED_ACTION";
    /**
     * Extra keys that MessageReceiver reads from the broadcast intent.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private MessageReceiver mMessageReceiver;


    /**
     * Seconds allowed for a driver to accept; onResume also uses it to decide whether a saved
     * countdown has run out while the screen was away.
     */
    private static final int MAX_COUNT_DOWN = 90;
    private MapView mMapView = null;
    BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mCurrentMode;

    private Button btnTitle;
    private LinearLayout llDriverInfo, llOrderCreateTime;
    private RelativeLayout rlMsgTip;
    private LinearLayout llMsgTip;
    private ImageButton imageButtonLocationRetry;
    private TextView textViewOrderCreateTime;
    private TextView textViewMsgTip;
    private TextView textViewCountDown;
    private ImageView imageViewRadar;
    private CircleView circleViewRadar;


    LocationClient mLocClient;
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Only the first location fix recenters the map; later fixes just move the location dot.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private BitmapDescriptor driverCurrentLocation;
    /**
     * Driver position parsed from the latest response, and the anchor for the marker and both info
     * windows; it is set only once a driver has accepted.
     */
    private LatLng llDriver;
    /**
     * Milliseconds the driver has waited, seeded from the third status time and then raised by
     * 1000 on each tick of runnableWaitTime.
     */
    private long waitTime;
    private String cost;
    private String mileage;
    private String waitCost;
    private String contactPhone;

    /**
     * Inflated only in the waiting stage; displayWaitInfo reads a child view from it, so it must
     * exist before the first wait tick.
     */
    private View overlayOrderWait;
    private boolean isCountDown = false;
    /**
     * Keeps the driver info fragment from being replaced again on every repeated query after
     * acceptance.
     */
    private boolean isShowDriverInfoFragment = false;
    /**
     * Seconds left in the search countdown; onResume restores it from the values the countdown
     * Runnable saves in the application.
     */
    private int countDown = 90;

    /**
     * Message codes handed to CustomHttpClient.sendGet, so the handler can tell which request a
     * reply belongs to.
     */
    private static final int HANDLE_ORDER_CURRENT = 0x100;
    private static final int HANDLE_ORDER_PLACE_QUICK = 0x101;

    private OrderCurrentResponse orderCurrent;
    private OrderStatus orderStatus;

    /**
     * Created during construction on the main thread, so posted Runnables and replies run on the
     * UI thread.
     */
    private final MyHandler mHandler = new MyHandler(this);


    /**
     * Holds the activity weakly so queued replies do not keep a closed screen alive; replies that
     * arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<OrderCurrentActivity> mActivity;

        public MyHandler(OrderCurrentActivity activity) {
            mActivity = new WeakReference<OrderCurrentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OrderCurrentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            BaseResponse baseResponse;
            switch (msg.what) {
                case HANDLE_ORDER_CURRENT:
                    // Assumes the reply object is the OrderCurrentResponse class that
                    // findCurrentOrder asked sendGet to parse.
                    OrderCurrentResponse obj = (OrderCurrentResponse) msg.obj;
                    activity.orderCurrent = obj;
                    if (obj.isApiSuccess()) {
                        List<OrderStatus> list = obj.getList();
                        // A null or empty status list leaves the screen unchanged.
                        if (list != null && list.size() > 0) {
                            // A single status entry means the order exists but no driver has
                            // accepted yet.
                            if (list.size() == 1) {
                                //订单刚创建
                                activity.orderStatus = list.get(0);
                                // Shows the creation time while the search countdown runs.
                                activity.textViewOrderCreateTime.setText(activity.orderStatus.getOrder_status_time());
                                // This starts the 1 s countdown while no driver has accepted,
                                // removing the running copy first so a refresh leaves only one.
                                // isCountDown records that it is running so it can be stopped on
                                // acceptance.
                                activity.mHandler.removeCallbacks(activity.runnable);
                                activity.mHandler.post(activity.runnable);
                                activity.llDriverInfo.setVisibility(View.VISIBLE);

                                activity.isCountDown = true;
                                Animation radarAnimation = AnimationUtils.loadAnimation(
                                        activity, R.anim.radar_animation);
                                activity.imageViewRadar.setAnimation(radarAnimation);
                                activity.imageViewRadar.setVisibility(View.VISIBLE);
                                Animation radarWave = AnimationUtils.loadAnimation(activity, R.anim.radar_scale);
                                activity.circleViewRadar.setAnimation(radarWave);
                                activity.circleViewRadar.setVisibility(View.VISIBLE);
                            } else {
                                // Two or more entries mean a driver has accepted, so the map
                                // gestures that initBaiduMap turned off are turned back on.
                                activity.mBaiduMap.getUiSettings().setAllGesturesEnabled(true);
                                LayoutInflater mInflater = activity.getLayoutInflater();
                                // Driver coordinates arrive as strings; Double.valueOf throws
                                // NumberFormatException if either is not numeric.
                                activity.llDriver = new LatLng(Double.valueOf(obj.getDriver_latitude()), Double.valueOf(obj.getDriver_longitude()));
                                activity.llOrderCreateTime.setVisibility(View.GONE);
                                activity.rlMsgTip.setVisibility(View.GONE);
                                activity.imageViewRadar.clearAnimation();
                                activity.imageViewRadar.setVisibility(View.GONE);
                                activity.circleViewRadar.clearAnimation();
                                activity.circleViewRadar.setVisibility(View.GONE);
                                if (!activity.isShowDriverInfoFragment) {
                                    Bundle args = new Bundle();
                                    args.putString("IMAGE_URL", obj.getDriver_img());
                                    args.putString("DRIVER_NAME", obj.getDriver_name());
                                    args.putString("DRIVER_ID", obj.getDriver_id());
                                    args.putString("DRIVER_GRADE", obj.getGrade());
                                    args.putString("DRIVER_PHONE", obj.getDriver_phone());
                                    OrderInfoFragment orderInfoFragment = new OrderInfoFragment();
                                    orderInfoFragment.setArguments(args);
                                    activity.getFragmentManager().beginTransaction().replace(R.id.llDriverInfo, orderInfoFragment).commit();
                                    activity.isShowDriverInfoFragment = true;
                                }
                                activity.llDriverInfo.setVisibility(View.VISIBLE);
                                if (list.size() == 2) {
                                    //订单司机已接单
                                    if (activity.isCountDown) {
                                        activity.mHandler.removeCallbacks(activity.runnable);
                                    }
                                    // The marker icon chosen in each stage is drawn below, after
                                    // the branch.
                                    activity.driverCurrentLocation = BitmapDescriptorFactory.fromResource(R.drawable.img_driver_location);
                                    activity.btnTitle.setText("取消");
                                    // The button opens the cancel screen, and becomes usable only
                                    // once orderCurrent holds an accepted order.
                                    activity.btnTitle.setVisibility(View.VISIBLE);
                                    activity.btnTitle.setEnabled(true);
                                } else if (list.size() == 3) {
                                    //司机接客中
                                    activity.btnTitle.setVisibility(View.GONE);
                                    // The third entry's time is when waiting began. Example: if it
                                    // was 125 s ago, mills is 125000 and the tip shows 00:02:05.
                                    activity.orderStatus = list.get(2);
                                    Date orderStatusTime = activity.orderStatus.getOrderStatusTime();
                                    long now = System.currentTimeMillis();
                                    long mills = now - orderStatusTime.getTime();
                                    // A non-positive difference, such as from a device clock
                                    // behind the server, keeps the previous waitTime.
                                    if (mills > 0) {
                                        activity.waitTime = mills;
                                    }
                                    activity.waitCost = obj.getWait_cost();
                                    activity.overlayOrderWait = mInflater.inflate(R.layout.overlay_order_wait, null);
                                    activity.driverCurrentLocation = BitmapDescriptorFactory.fromResource(R.drawable.img_driver_location_wait);
                                    // Fills in the wait text before the info window is shown, so
                                    // the window appears with its text.
                                    activity.displayWaitInfo();
                                    activity.displayWaitPop();
                                    // Starts the 1 s wait-time ticker, removing the running copy
                                    // first so a refresh leaves only one. It keeps reposting itself
                                    // until it is removed at the later stages, on the retry click,
                                    // or in onDestroy.
                                    activity.mHandler.removeCallbacks(activity.runnableWaitTime);
                                    activity.mHandler.post(activity.runnableWaitTime);
                                } else if (list.size() == 4) {
                                    //代驾开始
                                    activity.btnTitle.setVisibility(View.GONE);
                                    // Driving has begun, so the wait ticker from the previous
                                    // stage stops.
                                    activity.mHandler.removeCallbacks(activity.runnableWaitTime);
                                    activity.textViewMsgTip.setText("开始代驾");
                                    activity.driverCurrentLocation = BitmapDescriptorFactory.fromResource(R.drawable.img_car);
                                    activity.cost = obj.getCost();
                                    activity.mileage = obj.getMileage();
                                    activity.displayDrivePop();
                                } else if (list.size() == 5) {
                                    //司机发送费用账单
                                    activity.mHandler.removeCallbacks(activity.runnableWaitTime);
                                    // The billing stage hands off to the confirmation screen with
                                    // the order id and closes this one.
                                    Intent intent = new Intent(activity, OrderConfirmActivity.class);
                                    intent.putExtra("order_id", obj.getOrder_id());
                                    activity.startActivity(intent);
                                    activity.finish();
                                    // Leaves the switch, skipping the marker drawing below, since
                                    // the activity is finishing.
                                    break;
                                }
                                activity.llMsgTip.setVisibility(View.VISIBLE);
                                //动态添加覆盖物
                                OverlayOptions ooDriver = new MarkerOptions().position(activity.llDriver).icon(activity.driverCurrentLocation)
                                        .zIndex(9);
                                activity.mBaiduMap.addOverlay(ooDriver);
                            }
                        }
                    } else {
                        Toast.makeText(activity, "查询当前订单失败。", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HANDLE_ORDER_PLACE_QUICK:
                    baseResponse = (BaseResponse) msg.obj;
                    // A failed quick order stores false, so the next onResume tries to place the
                    // order again.
                    boolean isHaveOrder = false;
                    if (baseResponse.isApiSuccess()) {
                        //立即用车成功
                        isHaveOrder = true;
                        // On success the screen immediately queries the new order to start the
                        // search countdown.
                        activity.findCurrentOrder();
                    }
                    activity.application.setHaveOrder(isHaveOrder);
                    break;
            }
        }
    }


    /**
     * Formats waitTime as a duration in GMT+0 so the local time zone does not shift it. Example:
     * 3725000 ms gives 01:02:05 in the tip and 62 whole minutes in the window.
     */
    private void displayWaitInfo() {
        String timeD = DateFormatUtils.format(waitTime, "HH:mm:ss", TimeZone.getTimeZone("GMT+0"));
        textViewMsgTip.setText(String.format("司机等待时间:%s", timeD));
        TextView textViewWaitTime = (TextView) overlayOrderWait.findViewById(R.id.textViewWaitTime);
        textViewWaitTime.setText(String.format("目前已等待%s分钟", waitTime / 1000 / 60));
    }

    /**
     * Anchors the wait window at llDriver, so the caller must set llDriver and overlayOrderWait
     * first.
     */
    private void displayWaitPop() {
        //InfoWindow展示方式
        InfoWindow mInfoWindow = new InfoWindow(overlayOrderWait, llDriver, -70);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * Inflates a new view on each call, since the driving window shows no changing values.
     */
    private void displayDrivePop() {
        View overlayOrderDrive = getLayoutInflater().inflate(R.layout.overlay_order_drive, null);
        InfoWindow mInfoWindow = new InfoWindow(overlayOrderDrive, llDriver, -70);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_current);
        buildActivity(this, "当前订单");
        //注册广播
        registerMessageReceiver();
    }


    @Override
    protected void onResume() {
        // Re-read on each resume; createNewOrder falls back to the user's phone when this extra is
        // absent.
        contactPhone = getIntent().getStringExtra(ARGS_CONTACT_PHONE);
        if (!application.isHaveOrder()) {
            createNewOrder();
        } else {
            // Time since the countdown Runnable last saved its state. Example: 60 s left saved and
            // 20 s elapsed gives countDown 40.
            long leaveTime = System.currentTimeMillis() - application.getCallDriverTime();
            if (leaveTime > MAX_COUNT_DOWN * 1000) {
                // After more than 90 s away the countdown is set to 1, so the next ticks end the
                // search and close the screen.
                countDown = 1;
            } else {
                countDown = application.getCallDriverCountdown() - (int) (leaveTime / 1000);
                if (countDown < 0) {
                    countDown = 1;
                }
            }
            // The reply decides the stage; the countdown resumes from the value computed above
            // only if the order is still unaccepted.
            findCurrentOrder();
        }
        isForeground = true;
        // The map view must be told about lifecycle changes alongside the activity.
        mMapView.onResume();
        super.onResume();
    }


    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        // Pauses the map view after the activity itself is paused.
        mMapView.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both Runnables stops ticks from touching views after the activity is gone.
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnableWaitTime);
        unregisterReceiver(mMessageReceiver);

        // The location client is null when the user set a position by hand, so it is stopped only
        // when it was created and is running.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Clearing mMapView makes MyLocationListener ignore any fix that still arrives.
        mMapView = null;
    }

    @Override
    protected void initView() {
        initBaiduMap();
        textViewOrderCreateTime = (TextView) findViewById(R.id.textViewOrderCreateTime);
        textViewCountDown = (TextView) findViewById(R.id.textViewCountDown);
        btnTitle = (Button) findViewById(R.id.btnTitle);
        btnTitle.setText(null);
        btnTitle.setEnabled(false);
        llDriverInfo = (LinearLayout) findViewById(R.id.llDriverInfo);
        llOrderCreateTime = (LinearLayout) findViewById(R.id.llOrderCreateTime);
        rlMsgTip = (RelativeLayout) findViewById(R.id.rlMsgTip);
        llMsgTip = (LinearLayout) findViewById(R.id.llMsgTip);
        imageButtonLocationRetry = (ImageButton) findViewById(R.id.imageButtonLocationRetry);
        textViewMsgTip = (TextView) findViewById(R.id.textViewMsgTip);
        imageViewRadar = (ImageView) findViewById(R.id.imageViewRadar);
        circleViewRadar = (CircleView) findViewById(R.id.circleViewRadar);
    }

    /**
     * Sets up a map that follows the user's location, with gestures off until a driver accepts.
     */
    private void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);

        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        mBaiduMap = mMapView.getMap();

        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14f));
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, null));

        // Any touch switches to NORMAL mode so the map stops recentering on new fixes; the retry
        // button restores FOLLOWING.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (mCurrentMode != MyLocationConfiguration.LocationMode.NORMAL) {
                    mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                    mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, null));
                }
            }
        });
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);

        AppUser appUser = application.getAppUser();
        // With a manual position the map just centers on the saved coordinates and no location
        // client is made, leaving mLocClient null.
        if (appUser.isManualPosition()) {
            LatLng ll = new LatLng(appUser.getLat(), appUser.getLng());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        } else {
            // 定位初始化
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            // Requests a fix every 60000 ms, in bd09ll coordinates that match the map.
            option.setScanSpan(60000);
            option.setIsNeedAddress(true);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    @Override
    protected void bindAction() {
        // Retry asks for a new fix, restores follow mode, and queries the order again; the wait
        // ticker is removed first and is reposted only if the reply is still in the waiting stage.
        imageButtonLocationRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocClient != null && mLocClient.isStarted())
                    mLocClient.requestLocation();
                else if (mLocClient == null)
                    Log.d("LocSDK5", "locClient is null.");
                else
                    Log.d("LocSDK5", "locClient is not started.");
                if (mCurrentMode != MyLocationConfiguration.LocationMode.FOLLOWING) {
                    mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                    mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, null));
                }
                mHandler.removeCallbacks(runnableWaitTime);
                findCurrentOrder();
            }
        });

        // Relies on orderCurrent, which a reply has set by the time the button is enabled.
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderCurrentActivity.this, OrderCancelActivity.class);
                intent.putExtra("order_id", orderCurrent.getOrder_id());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void bindData() {
        Log.v(TAG, "application.isHaveOrder" + application.isHaveOrder());
    }


    /**
     * 立即用车功能
     */
    private void createNewOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("driver_number", String.valueOf(getIntent().getIntExtra("driver_number", 1)));
                AppUser appUser = application.getAppUser();
                paramsMap.put("contact_phone_number", StringUtils.defaultString(contactPhone, appUser.getPhoneNumber()));
                paramsMap.put("address", StringUtils.defaultString(getIntent().getStringExtra("address"), appUser.getLocationAddress()));
                paramsMap.put("longitude", String.valueOf(appUser.getLng()));
                paramsMap.put("latitude", String.valueOf(appUser.getLat()));
                Log.v(TAG, "lat:" + appUser.getLat() + ", lng:" + appUser.getLng());
                // Coordinates come from the AppUser values that MyLocationListener keeps updated,
                // or from the manual position.
                CustomHttpClient.sendGet(OrderCurrentActivity.this, "/order/place/quick", paramsMap, mHandler, HANDLE_ORDER_PLACE_QUICK, BaseResponse.class, true);
            }
        }).start();
    }

    /**
     * Clears overlays and info windows on the calling thread, which must be the main thread,
     * before the worker thread sends the query.
     */
    private void findCurrentOrder() {
        mBaiduMap.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomHttpClient.sendGet(OrderCurrentActivity.this, "/order/current", null, mHandler, HANDLE_ORDER_CURRENT, OrderCurrentResponse.class, true);
            }
        }).start();
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive after onDestroy find mMapView null and are ignored.
            if (location == null || mMapView == null) {
                return;
            }
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(latitude)
                    .longitude(longitude).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(latitude,
                        longitude);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }

            String addrStr = location.getAddrStr();
            application.getAppUser().setLocationAddress(addrStr);
            System.out.println("addrStr:" + addrStr);
            application.getAppUser().setLng(location.getLongitude());
            application.getAppUser().setLat(location.getLatitude());
        }
    }

    //叫司机倒计时
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "CountDown:" + countDown);
            if (countDown > 0) {
                textViewCountDown.setText(String.format("%ds", countDown));
                countDown--;
                application.setCallDriverCountdown(countDown);
                application.setCallDriverTime(System.currentTimeMillis());
                mHandler.postDelayed(runnable, 1000);
            } else {
                // Resets to 90 before closing, with a toast that no driver was found.
                countDown = 90;
                mHandler.removeCallbacks(runnable);
                Toast.makeText(OrderCurrentActivity.this, "未找到司机，请稍后再试", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    //定时更新等待时间
    Runnable runnableWaitTime = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "wait:" + waitTime);
            waitTime += 1000;
            displayWaitInfo();
            mHandler.postDelayed(runnableWaitTime, 1000);
        }
    };

    /**
     * 更新订单状态
     */
    private void updateOrderStatus(String msg) {
        findCurrentOrder();
    }

    /**
     * 广播类，接收JPush推送消息
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!JPushUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                updateOrderStatus(showMsg.toString());
            }
        }
    }

    /**
     * 注册广播接收消息
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * 重置按钮
     */
    private void resetBtnTitle() {
        btnTitle.setText("投诉");
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderCurrentActivity.this, ComplaintsActivity.class);
                intent.putExtra("order_id", orderCurrent.getOrder_id());
                startActivity(intent);
            }
        });
    }
}

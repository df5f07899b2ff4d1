/*
 * Shows one past order: start and end times, wait time and distance, departure and destination,
 * map markers joined by a line, and a driver info window. bindData reads the order id from the
 * intent and reuses the response cached on Ju8Application when its order id matches. Otherwise
 * findOrderDetail requests "/order/history/info" on a background thread, and MyHandler passes a
 * successful reply to displayOrderDetail on the handler's thread. The MapView lifecycle is driven
 * from the activity's own onPause, onResume and onDestroy.
 */
package com.privivio.juba.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.privivio.juba.R;
import com.privivio.juba.app.Ju8Application;
import com.privivio.juba.model.OrderHistoryDetailResponse;
import com.privivio.juba.tools.CustomHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class OrderHistoryDetailActivity extends BaseActivity {

    //常量
    public static final String ARGS_ORDER_ID = "order_id";

    //URL参数
    private String orderId;

    // 通讯句柄
    private static final int HANDLE_ORDER_HISTORY_DETAIL = 0x100;

    //页面元素
    private TextView textViewStartTime;
    private TextView textViewEndTime;
    private TextView textViewWaitTime;
    private TextView textViewDeparture;
    private TextView textViewDestination;

    private Button btnTitle;

    /**
     * 百度地图
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Starts as FOLLOWING and is switched to NORMAL by the first touch on the map.
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;


    //message句柄
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_history_detail);
        buildActivity(this, "订单详情");
    }

    /**
     * 特别的：需要加生命周期管理
     */
    @Override
    protected void onPause() {
        // MapView的生命周期与Activty同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    /**
     * mMapView is assigned in initBaiduMap, called from initView, so initView must have run before
     * any of these lifecycle methods reach the map view.
     */
    @Override
    protected void onResume() {
        // MapView的生命周期与Activty同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // MapView的生命周期与Activty同步，当activity销毁时需调用MapView.onDestroy()
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        //百度地图初始化
        initBaiduMap();

        textViewStartTime = (TextView) findViewById(R.id.textViewStartTime);
        textViewEndTime = (TextView) findViewById(R.id.textViewEndTime);
        textViewWaitTime = (TextView) findViewById(R.id.textViewWaitTime);
        textViewDeparture = (TextView) findViewById(R.id.textViewDeparture);
        textViewDestination = (TextView) findViewById(R.id.textViewDestination);
        btnTitle = (Button) findViewById(R.id.btnTitle);
    }

    @Override
    protected void bindAction() {
    }

    @Override
    protected void bindData() {
        // The title button is cleared and coloured yellow here; no action is bound to it.
        btnTitle.setText("");
        btnTitle.setTextColor(Color.YELLOW);

        // May be null when the intent carries no extra; the comparison below calls equals on the
        // cached id, so a null orderId just fails the match and leads to a fetch.
        orderId = getIntent().getStringExtra(ARGS_ORDER_ID);

        application = (Ju8Application) getApplication();

        OrderHistoryDetailResponse response = application.getOrderHistoryDetailResponse();

        // The cache is used only for the same order; a cached response for another order is
        // ignored and a network request is made instead.
        if ((response != null) && response.getOrder_id().equals(orderId)) {
            displayOrderDetail(response);
        } else {
            findOrderDetail();
        }
    }

    private void displayOrderDetail(OrderHistoryDetailResponse response) {
        // Dates arrive as strings of epoch milliseconds; Long.valueOf throws NumberFormatException
        // if the string is not a whole number.
        textViewStartTime.setText(DateFormatUtils.format(
                new Date(Long.valueOf(response.getOrder_create_date())), "yyyy-MM-dd HH:mm"));

        // A blank end date shows the current time as the end time.
        if (StringUtils.isBlank(response.getOrder_end_date())) {
            textViewEndTime.setText(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
        } else {
            textViewEndTime.setText(DateFormatUtils.format(
                new Date(Long.valueOf(response.getOrder_end_date())), "yyyy-MM-dd HH:mm"));
        }

        // The wait value is divided by 60 and then by 1000 with integer division, so 150000
        // becomes 2500 and then 2 minutes; the mileage is shown with one decimal, e.g. 3.26 as
        // 3.3.
        textViewWaitTime.setText(
                String.format("%d分钟(%.1f公里)",
                        (Integer.valueOf(response.getWait_time()) / 60) / 1000,
                        Float.valueOf(response.getMileage())
                )
        );
        textViewDeparture.setText(response.getDeparture());
        textViewDestination.setText(response.getDestination());

        /**
         * 上车点地图标注
         */
        //构建Marker图标
        BitmapDescriptor bdDeparture = BitmapDescriptorFactory
                .fromResource(R.drawable.img_driver_location);
        //上车点成标注
        Double dptLat = Double.valueOf(response.getDeparture_lat());
        Double dptLng = Double.valueOf(response.getDeparture_lng());
        LatLng llDeparture = new LatLng(dptLat, dptLng);
        // The departure marker is added before the try below, so it stays drawn even when the
        // destination part fails.
        OverlayOptions ooDeparture = new MarkerOptions().position(llDeparture)
                .icon(bdDeparture).zIndex(9);
        mBaiduMap.addOverlay(ooDeparture);

        /**
         * 目的地地图标注
         */
        //构建Marker图标
        BitmapDescriptor bdDestination = BitmapDescriptorFactory
                .fromResource(R.drawable.img_driver_location);
        // Any exception from here on, such as an unparseable destination coordinate or grade,
        // skips the rest of this block and shows a toast; overlays already added stay on the map.
        try{
            //下车点标注
            Double destLat = Double.valueOf(response.getDestination_lat());
            Double destLng = Double.valueOf(response.getDestination_lng());
            LatLng llDestination = new LatLng(destLat, destLng);
            OverlayOptions ooDestination = new MarkerOptions().position(llDestination)
                    .icon(bdDestination).zIndex(9);
            mBaiduMap.addOverlay(ooDestination);

            /**
             * 地图标注连线
             */
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(llDeparture);
            points.add(llDestination);
            //构建分割线图层
            OverlayOptions ooPolyline = new PolylineOptions().width(15).color(0xAA00FF00).points(points);
            //添加在地图中
            mBaiduMap.addOverlay(ooPolyline);

            /**
             * 地图中心点移动至两点的中点
             */
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(
                    new LatLng(
                            (dptLat + destLat) / 2,
                            (dptLng + destLng) / 2));
            // Centres the map on the arithmetic midpoint of the two coordinates, e.g. latitudes
            // 30.0 and 31.0 give 30.5.
            mBaiduMap.animateMapStatus(u);

            /**
             * 司机信息
             */
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated without a parent because the view is handed to the InfoWindow rather than
            // added to the layout.
            View view = layoutInflater.inflate(R.layout.overlay_driver, null);
            //司机头像
            ImageView imgDriverHead = (ImageView) view.findViewById(R.id.img_driver_head);
            ImageLoader imageLoader = ImageLoader.getInstance();
            String driverImg = response.getDriver_img();
            // ImageLoader loads the driver photo asynchronously into the overlay's image view.
            imageLoader.displayImage( driverImg, imgDriverHead);
            //司机姓名
            TextView driverName = (TextView) view.findViewById(R.id.txt_driver_name);
            driverName.setText(response.getDriver_name());
            //司机评价星限
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.room_ratingbar);
            //注意由于服务器返回的评价等级是10划分，安卓本地是5划分
            ratingBar.setRating(Float.valueOf(response.getGrade())/2);
            ratingBar.setIsIndicator(true);
            // 在上车点显示InfoWindow
            LatLng latLng = new LatLng(dptLat, dptLng);
            // The info window is anchored at the departure point, with -90 passed as its vertical
            // offset.
            InfoWindow mInfoWindow = new InfoWindow(view, latLng, -90);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }catch(Exception e){
            Toast.makeText(this, "司机未提交订单，订单信息不完整", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 百度地图初始化
     */
    private void initBaiduMap(){
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        // 不显示地图缩放控件（按钮控制栏）
        mMapView.showZoomControls(false);
        // 不显示比例尺控件   默认显示
        mMapView.showScaleControl(false);
        //地图模式
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        // 获取地图控对象
        mBaiduMap = mMapView.getMap();
        // 设置期望放大级别
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(14f);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        // 设置地图模式  first 定位模式  second 是否允许方向 third 自定义定位图标
        mBaiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(mCurrentMode, false, null));

        //地图中的点击事件
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener () {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // The check makes only the first touch rebuild the configuration; later touches
                // see NORMAL and do nothing.
                if (mCurrentMode != MyLocationConfiguration.LocationMode.NORMAL) {
                    mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                    mBaiduMap.setMyLocationConfigeration(
                            new MyLocationConfiguration(mCurrentMode, false, null));
                }
            }
        });
    }

    /**
     * This method does not show loadingDialog; the handler dismisses it only when it is non-null
     * and showing.
     */
    private void findOrderDetail() {
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> paramsMap = new HashMap<String, String>();
                // The order id read in bindData is sent as the only parameter.
                paramsMap.put("order_id", orderId);

                CustomHttpClient.sendGet(OrderHistoryDetailActivity.this,
                        "/order/history/info",
                        paramsMap,
                        myHandler,
                        HANDLE_ORDER_HISTORY_DETAIL,
                        OrderHistoryDetailResponse.class,
                        true
                );
            }
        }).start();
    }

    /**
     * Static, with only a weak reference to the activity, so a reply arriving after the activity
     * is collected is ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<OrderHistoryDetailActivity> weakReference;

        MyHandler(OrderHistoryDetailActivity activity) {
            weakReference = new WeakReference<OrderHistoryDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            OrderHistoryDetailActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case HANDLE_ORDER_HISTORY_DETAIL:
                    OrderHistoryDetailResponse response = (OrderHistoryDetailResponse)msg.obj;

                    // A failed reply leaves the screen unchanged with no message, and the dialog
                    // check below runs either way.
                    if (response.isApiSuccess()){
                        activity.displayOrderDetail(response);
                    }

                    if ((activity.loadingDialog != null) && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }
}

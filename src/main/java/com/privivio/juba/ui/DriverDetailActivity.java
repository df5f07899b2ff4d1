/*
 * Shows one driver's profile and latest comments for the driver id passed in the launching intent.
 * bindData reads the id and starts two background GET requests, one for the profile and one for
 * the first page of comments. Each result comes back to MyHandler on the main thread, tagged with
 * its own message code. The handler fills the header views, rating and distance from the profile
 * and binds the comment list separately, since the two replies can arrive in either order.
 */
package com.privivio.juba.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.privivio.juba.R;
import com.privivio.juba.adapter.CommentAdapter;
import com.privivio.juba.custom.CustomProgressDialog;
import com.privivio.juba.custom.MyListView;
import com.privivio.juba.custom.RoundImageView;
import com.privivio.juba.model.Comment;
import com.privivio.juba.model.DriverCommentResponse;
import com.privivio.juba.model.DriverDetailResponse;
import com.privivio.juba.tools.CustomHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverDetailActivity extends BaseActivity {

	/**
	 * Intent extra key the caller must set; a missing extra leaves driverId null when the requests
	 * are built.
	 */
	public static final String ARGS_DRIVER_ID = "driver_id";
	private String driverId;
	
	/**
	 * Message codes that route the two replies to their branches in MyHandler.handleMessage.
	 */
	public static final int HANDLE_JU8DRIVER_DETAIL = 0x0100;
	public static final int HANDLE_JU8DRIVER_COMMENT = 0x0101;
	
	private ImageLoader imageLoader;
	
	private RoundImageView imgDriverHead;
	private TextView textViewNameAndId;
	private TextView textViewDrivingYears;
	private TextView textViewHometown;
	private TextView textViewTotal;
	private TextView textViewDistance;
	
	private MyListView listViewComment;
	
	private RatingBar roomRatingbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_detail);
		buildActivity(this, "司机详情");
	}
	
	/**
	 * Created with the activity on the main thread, so replies handled here may update views
	 * directly.
	 */
	MyHandler myHandler = new MyHandler(this);

	@Override
	protected void initView() {
		imgDriverHead = (RoundImageView) findViewById(R.id.imgDriverHead);
		textViewNameAndId = (TextView) findViewById(R.id.textViewNameAndId);
		textViewDrivingYears = (TextView) findViewById(R.id.textViewDrivingYears);
		textViewHometown = (TextView) findViewById(R.id.textViewHometown);
		roomRatingbar = (RatingBar) findViewById(R.id.roomRatingbar);
		listViewComment = (MyListView) findViewById(R.id.listViewComment);
		textViewTotal = (TextView) findViewById(R.id.textViewTotal);
		textViewDistance = (TextView) findViewById(R.id.textViewDistance);
	}

	@Override
	protected void bindAction() {
		
	}

	@Override
	protected void bindData() {
		// The dialog opened here is closed only by the profile reply; the comments reply leaves it
		// alone.
		loadingDialog = CustomProgressDialog.create(this, null, false, null);
		imageLoader = ImageLoader.getInstance();
		Intent intent = getIntent();
		driverId = intent.getStringExtra(ARGS_DRIVER_ID);
		loadingDialog.show();
		// The two requests run on separate threads in no fixed order, and neither depends on the
		// other.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("driver_id", driverId);
				CustomHttpClient.sendGet(DriverDetailActivity.this,
						"/ju8driver/detail", paramsMap, myHandler,
						HANDLE_JU8DRIVER_DETAIL, DriverDetailResponse.class, false);
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("driver_id", driverId);
				// Only the first five comments are requested, while the heading still shows the
				// server's total count.
				paramsMap.put("page_no", "1");
				paramsMap.put("page_size", "5");
				CustomHttpClient.sendGet(DriverDetailActivity.this,
						"/ju8driver/comment", paramsMap, myHandler,
						HANDLE_JU8DRIVER_COMMENT, DriverCommentResponse.class, false);
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private static class MyHandler extends Handler{
		
		private final WeakReference<DriverDetailActivity> mActivity;
		
		public MyHandler(DriverDetailActivity activity) {
			mActivity = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DriverDetailActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case HANDLE_JU8DRIVER_DETAIL:
				DriverDetailResponse obj = (DriverDetailResponse) msg.obj;
				Log.v("OrderCurrentActivity", "obj:" + obj);
				if (obj.isApiSuccess()) {
					String imageUrl = obj.getDriver_img();
					activity.imageLoader.displayImage(imageUrl, activity.imgDriverHead);
					activity.textViewNameAndId.setText(obj.getDriver_name() + " " + obj.getDriver_id());
					activity.roomRatingbar.setRating(obj.getRating());
					activity.textViewDrivingYears.setText(obj.getDriving_years() + "年");
					activity.textViewHometown.setText(obj.getHometown_city_name());
					// The coordinates arrive as strings and are parsed here; the user's position
					// comes from the application's user object.
					LatLng pDriver = new LatLng(Double.valueOf(obj.getDriver_latitude()), Double.valueOf(obj.getDriver_longitude()));
					LatLng pUser = activity.application.getAppUser().getLl();
					// The distance in meters is divided by 1000 and shown with one decimal, so
					// 2360 becomes 2.4 followed by the kilometre unit.
					double distance = DistanceUtil
							.getDistance(pDriver, pUser);
					activity.textViewDistance.setText(String.format("%.1f公里", distance / 1000));
				} else {
					Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT)
					.show();
				}
				// Dismissed on both success and failure, so the dialog does not stay up after a
				// failed load.
				activity.loadingDialog.dismiss();
				break;
			case HANDLE_JU8DRIVER_COMMENT:
				DriverCommentResponse driverCommentResponse = (DriverCommentResponse) msg.obj;
				// On failure the comment heading and list keep their layout defaults, and no
				// message is shown.
				if (driverCommentResponse.isApiSuccess()) {
					activity.textViewTotal.setText(String.format("评价详情(%d)", driverCommentResponse.getTotal()));
					List<Comment> comments = driverCommentResponse.getList();
					CommentAdapter commentAdapter = new CommentAdapter(activity, comments);
					activity.listViewComment.setAdapter(commentAdapter);
				}
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Shows a finished trip's driver, distance and cost, and lets the rider rate the trip and send
 * feedback. Each onResume shows a progress dialog and fetches the order detail on a worker thread.
 * The reply reaches MyHandler on the main thread, which fills the driver panel, keeps the response
 * in `response` and in the application, and locks the rating if the order was already evaluated.
 * Touching the rating bar or the comment box swaps the cost area for the quick-evaluate checkboxes
 * and the submit button. Submitting sends the grade from another worker thread, and its reply
 * shows a toast and closes the screen.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.custom.CustomProgressDialog;
import com.privivio.juba.custom.RoundImageView;
import com.privivio.juba.model.BaseResponse;
import com.privivio.juba.model.OrderHistoryDetailResponse;
import com.privivio.juba.tools.CustomHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StrokeEvaluateActivity extends BaseActivity {
	/**
	 * Keys for the launching Intent's extras, which bindData reads; a `from` of
	 * ARGS_FROM_ORDER_PAY makes the screen open MainActivity once the grade reply arrives.
	 */
	public static final String ARGS_ORDER_ID = "order_id";
	public static final String ARGS_FROM = "from";
	public static final int ARGS_FROM_ORDER_PAY = 1;
	/**
	 * These codes route CustomHttpClient replies in MyHandler: 0x100 is order detail and 0x101 is
	 * the grade submission.
	 */
	private static final int HANDLE_ORDER_HISTORY_DETAIL = 0x100;
	private static final int HANDLE_JU8DRIVER_GRADE = 0x101;

	/**
	 * Set in bindData and sent with both requests and with every screen this one opens.
	 */
	private String orderId;
	private int from;

	private TextView textViewCost;
	private TextView textViewDistance;
	private RatingBar ratingbarOrderEvaluate;
	private TextView textViewTip;
	private TableLayout tlQuickEvaluate;
	private Button buttonSubmit;

	private ImageView imageViewShowDetail;
	private LinearLayout llShowDetail;

	private EditText editTextOtherComments;
	private CheckBox checkBoxNoOveralls;
	private CheckBox checkBoxBadAttitude;
	private CheckBox checkBoxUnreasonableCharges;
	private CheckBox checkBoxPoorDrivingSkills;
	private Button btnTitle;
	private View llCharge;
	private FrameLayout flCost;
	private LinearLayout llCost;
	private RoundImageView imgDriverHead;
	private TextView textDriverName;
	private TextView textViewDriverId;
	private RatingBar roomRatingbar;
	private TextView textViewGrade;

	/**
	 * Mirrors of the four checkboxes, kept by their listeners so the submit thread reads plain
	 * fields instead of views.
	 */
	private boolean isNoOveralls;
	private boolean isBadAttitude;
	private boolean isUnreasonableCharges;
	private boolean isPoorDrivingSkills;
	/**
	 * Built while the activity is constructed, so the handler is tied to the main thread's Looper
	 * and every reply is handled on the UI thread.
	 */
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Filled by the order-detail reply; the submit step takes the driver id from it.
	 */
	private OrderHistoryDetailResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stroke_evaluate);
		buildActivity(this, "行程评价");
	}

	@Override
	protected void initView() {
		imgDriverHead = (RoundImageView) findViewById(R.id.imgDriverHead);
		textDriverName = (TextView) findViewById(R.id.textDriverName);
		textViewDriverId = (TextView) findViewById(R.id.textViewDriverId);
		roomRatingbar = (RatingBar) findViewById(R.id.roomRatingbar);
		textViewGrade = (TextView) findViewById(R.id.textViewGrade);
		textViewDistance = (TextView) findViewById(R.id.textViewDistance);
		textViewCost = (TextView) findViewById(R.id.textViewCost);
		imageViewShowDetail = (ImageView) findViewById(R.id.imageViewShowDetail);
		ratingbarOrderEvaluate = (RatingBar) findViewById(R.id.ratingbarOrderEvaluate);
		flCost = (FrameLayout) findViewById(R.id.flCost);
		llCost = (LinearLayout) findViewById(R.id.llCost);
		llShowDetail = (LinearLayout) findViewById(R.id.llShowDetail);
		textViewTip = (TextView) findViewById(R.id.textViewTip);
		tlQuickEvaluate = (TableLayout) findViewById(R.id.tlQuickEvaluate);
		buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
		editTextOtherComments = (EditText) findViewById(R.id.editTextOtherComments);
		checkBoxNoOveralls = (CheckBox) findViewById(R.id.checkBoxNoOveralls);
		checkBoxBadAttitude = (CheckBox) findViewById(R.id.checkBoxBadAttitude);
		checkBoxUnreasonableCharges = (CheckBox) findViewById(R.id.checkBoxUnreasonableCharges);
		checkBoxPoorDrivingSkills = (CheckBox) findViewById(R.id.checkBoxPoorDrivingSkills);
		btnTitle = (Button) findViewById(R.id.btnTitle);
		llCharge = findViewById(R.id.llCharge);
	}

	@Override
	protected void bindAction() {
		// 查看订单详情
		imageViewShowDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StrokeEvaluateActivity.this, OrderHistoryDetailActivity.class);
				intent.putExtra("order_id", orderId);
				startActivity(intent);
			}
		});

		// 行程评价
		ratingbarOrderEvaluate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showEvaluateDetailLayout();
				return false;
			}
		});

		// 提交评价
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog was created in onResume, and MyHandler dismisses it when the grade
				// reply arrives.
				loadingDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("order_id", orderId);
						paramsMap.put("driver_id", response.getDriver_id());
						// The bar's stars are doubled into a score out of ten, e.g. 3.5 stars is
						// sent as "7.0"; the detail reply halves its grade back the same way.
						paramsMap.put("grade", String.valueOf(ratingbarOrderEvaluate.getRating() * 2));
						paramsMap.put("suggestion", editTextOtherComments.getText().toString());

						// Codes are appended in the fixed order 0, 1, 2, 3 whatever order the
						// boxes were ticked in, each followed by a comma.
						StringBuffer evaluation = new StringBuffer("");
						if (isNoOveralls) {
							evaluation.append("0,");
						}
						if (isPoorDrivingSkills) {
							evaluation.append("1,");
						}
						if (isBadAttitude) {
							evaluation.append("2,");
						}
						if (isUnreasonableCharges) {
							evaluation.append("3,");
						}
						// Drops the trailing comma, e.g. "0,2," becomes "0,2"; with nothing ticked
						// the empty string has no comma and is sent as "".
						String fastEvaluation = StringUtils.substringBeforeLast(evaluation.toString(), ",");
						paramsMap.put("fast_evaluation", fastEvaluation);

						// The request runs off the main thread, and its reply reaches myHandler
						// as HANDLE_JU8DRIVER_GRADE.
						CustomHttpClient.sendGet(StrokeEvaluateActivity.this, "/ju8driver/grade", paramsMap, myHandler,
								HANDLE_JU8DRIVER_GRADE, OrderHistoryDetailResponse.class, true);
					}
				}).start();
			}
		});

		// 编辑文字内容
		editTextOtherComments.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showEvaluateDetailLayout();
				return false;
			}
		});

		// Each box only updates its flag; nothing is sent until the submit button is pressed.
		checkBoxNoOveralls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isNoOveralls = isChecked;
			}
		});
		checkBoxBadAttitude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isBadAttitude = isChecked;
			}
		});
		checkBoxUnreasonableCharges.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isUnreasonableCharges = isChecked;
			}
		});
		checkBoxPoorDrivingSkills.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isPoorDrivingSkills = isChecked;
			}
		});

		// Labelled in bindData; opens the complaints screen for this order.
		btnTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StrokeEvaluateActivity.this, ComplaintsActivity.class);
				intent.putExtra("order_id", orderId);
				startActivity(intent);
			}
		});
		// Only shown when the order detail has a blank pay type; opens the order confirm screen
		// for payment.
		llCharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StrokeEvaluateActivity.this, OrderConfirmActivity.class);
				intent.putExtra("order_id", orderId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the same end state however often it runs, so repeated touches on the rating bar or
	 * comment box are harmless.
	 */
	private void showEvaluateDetailLayout() {
		flCost.setVisibility(View.GONE);
		llCost.setVisibility(View.GONE);
		llShowDetail.setVisibility(View.GONE);

		textViewTip.setVisibility(View.VISIBLE);
		tlQuickEvaluate.setVisibility(View.VISIBLE);
		buttonSubmit.setVisibility(View.VISIBLE);
	}

	@Override
	protected void bindData() {
		btnTitle.setText("投诉");
		// Bundle.getInt returns 0 when the key is absent, so `from` only matches
		// ARGS_FROM_ORDER_PAY when the caller passed 1.
		Bundle extras = getIntent().getExtras();
		orderId = extras.getString(ARGS_ORDER_ID);
		from = extras.getInt(ARGS_FROM);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh dialog and a fresh fetch on each resume, so coming back from the detail,
		// complaint or payment screens reloads the order.
		loadingDialog = CustomProgressDialog.create(StrokeEvaluateActivity.this, null, false, null);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("order_id", orderId);
				CustomHttpClient.sendGet(StrokeEvaluateActivity.this, "/order/history/info", paramsMap, myHandler, HANDLE_ORDER_HISTORY_DETAIL, OrderHistoryDetailResponse.class, true);
			}
		}).start();
	}

	/**
	 * Static with a weak reference so a pending reply does not keep a closed activity alive; once
	 * the activity is gone, messages are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<StrokeEvaluateActivity> weakReference;

		MyHandler(StrokeEvaluateActivity activity) {
			weakReference = new WeakReference<StrokeEvaluateActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StrokeEvaluateActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			// Success and failure both close the screen after the toast.
			case HANDLE_JU8DRIVER_GRADE:
				activity.loadingDialog.dismiss();
				BaseResponse response = (BaseResponse) msg.obj;
				if (response.isApiSuccess()) {
					Toast.makeText(activity, "评价成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "评价失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if (activity.from == ARGS_FROM_ORDER_PAY) {
					Intent intent = new Intent(activity, MainActivity.class);
					activity.startActivity(intent);
				}
				activity.finish();
				break;
			case HANDLE_ORDER_HISTORY_DETAIL:
				// Stores the reply in the activity's field as well, so a later submit can read the
				// driver id.
				OrderHistoryDetailResponse detailResponse = activity.response = (OrderHistoryDetailResponse) msg.obj;
				if (detailResponse.isApiSuccess()) {
					activity.application.setOrderHistoryDetailResponse(detailResponse);
					activity.textViewDistance.setText(detailResponse.getMileage() + "公里");
					activity.textViewCost.setText(detailResponse.getCost());

					ImageLoader imageLoader = ImageLoader.getInstance();
					String uri = detailResponse.getDriver_img();
					imageLoader.displayImage(uri, activity.imgDriverHead);

					activity.textDriverName.setText(detailResponse.getDriver_name());
					activity.textViewDriverId.setText(detailResponse.getDriver_id());
					// The grade arrives out of ten and is halved for the stars, e.g. "9" gives 4.5
					// stars and the label "4.5".
					float grade = Float.valueOf(detailResponse.getGrade()) / 2;
					activity.roomRatingbar.setRating(grade);
					activity.roomRatingbar.setIsIndicator(true);
					activity.textViewGrade.setText(String.valueOf(grade));

					// For an order already evaluated, the comment box is hidden and the earlier
					// score is shown read-only; removing the touch listener stops the
					// quick-evaluate panel from opening.
					if (detailResponse.isEvaluated()) {
						activity.editTextOtherComments.setVisibility(View.GONE);
						activity.ratingbarOrderEvaluate.setRating(Float.valueOf(detailResponse.getOrder_score()) / 2);
						activity.ratingbarOrderEvaluate.setIsIndicator(true);
						activity.ratingbarOrderEvaluate.setOnTouchListener(null);
					}
					if (StringUtils.isBlank(detailResponse.getPay_type())) {
						activity.llCharge.setVisibility(View.VISIBLE);
					} else {
						activity.llCharge.setVisibility(View.GONE);
					}
				}
				// Dismissed whether or not the API call succeeded.
				activity.loadingDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
}

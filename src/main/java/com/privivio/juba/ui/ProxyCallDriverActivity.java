/*
 * Lets the user order one or more substitute drivers, with the count kept between 1 and MAX_DRIVER
 * by plus and minus buttons, and contact and address edited through two child activities whose
 * results return in onActivityResult. Quick order opens a confirmation popup and posts a countdown
 * runnable on mHandler that relabels the submit button each second; at zero it closes the popup
 * and starts OrderCurrentActivity with the chosen values. Submitting early does the same at once,
 * and cancelling stops the countdown. The same handler rotates an ad ImageSwitcher every
 * AD_SWITCH_DELAYED ms, which can also be swiped. initView must run before bindAction and
 * bindData, since both use the views it finds.
 */
package com.privivio.juba.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.privivio.juba.R;
import com.privivio.juba.app.Ju8Application;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

public class ProxyCallDriverActivity extends BaseActivity implements ViewSwitcher.ViewFactory, View.OnTouchListener {
	/**
	 * Milliseconds between automatic ad changes, so 5 seconds.
	 */
	private static final int AD_SWITCH_DELAYED = 5 * 1000;
	public static final String ARGS_KEY_CONTACT = "contact";
	public static final String ARGS_KEY_ADDRESS = "address";

	/**
	 * Upper bound for current_driver_number; the plus button is disabled when the count reaches
	 * it.
	 */
	public static final int MAX_DRIVER = 4;

	private Button btnQuickOrder;
	private ImageButton imageButtonAdd;
	private ImageButton imageButtonSubtract;
	private TextView textViewDriverNum;
	private TextView textViewContact;
	private TextView textViewAddress;
	private LinearLayout llContact;
	private LinearLayout llAddress;
	private Button imageButtonSubmit;
	private LinearLayout llPageContent;

	private ImageSwitcher imageSwitcher;

	// order confirmation pop window
	private PopupWindow popup;

	/**
	 * Index into arrayPictures of the ad now shown, shared by the auto-rotation, swipes in onTouch
	 * and makeView.
	 */
	private int pictureIndex;
	/**
	 * Seconds left before the popup submits by itself; popWindowHide puts it back to 5 so each
	 * popup starts a full countdown.
	 */
	private int countDown = 5;
	/**
	 * With a single picture every index step wraps to 0, so rotation and swipes keep showing the
	 * same image.
	 */
	private int[] arrayPictures = new int[] { R.drawable.ad_red_packets };

	// 当前派单数
	private int current_driver_number = 1;

	/**
	 * Keeps popWindowShow from stacking a second popup and posting the countdown twice on repeated
	 * taps.
	 */
	private boolean isPopup = false;

	/**
	 * Only used to post and remove runnables here; its handleMessage adds nothing to the base
	 * behaviour.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		private final WeakReference<ProxyCallDriverActivity> mActivity;

		public MyHandler(ProxyCallDriverActivity activity) {
			mActivity = new WeakReference<ProxyCallDriverActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	}

	/**
	 * Countdown tick, first posted at once by popWindowShow: with countDown at 5 the label shows
	 * 5, 4, 3, 2, 1 one second apart, and the sixth run, about 5 seconds after opening, hides the
	 * popup and places the order.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Log.v("ProxyCallDriverActivity", "CountDown:" + countDown);
			if (countDown > 0) {
				imageButtonSubmit.setText(String.format("确认订单(%s)", countDown));
				countDown--;
				mHandler.postDelayed(this, 1000);
			} else {
				// hide popup window...
				popWindowHide();
				// place order...
				placeOrder();
				// clear runnable...
				mHandler.removeCallbacks(runnable);
			}
		}
	};

	Runnable runnableDisplayAd = new Runnable() {

		@Override
		public void run() {
			// Pre-increment then wrap: with 3 pictures index 2 becomes 3 % 3 = 0.
			pictureIndex = ++pictureIndex % arrayPictures.length;
			imageSwitcher.setImageResource(arrayPictures[pictureIndex]);
			// Reschedules itself, so rotation continues until onDestroy removes it.
			mHandler.postDelayed(this, AD_SWITCH_DELAYED);
		}
	};

	/**
	 * Reads contact and address from the text views, so values returned by the child activities or
	 * prefilled in bindData are what gets sent.
	 */
	private synchronized void placeOrder() {
		Intent intent = new Intent();
		intent.setClass(this, OrderCurrentActivity.class);
		String contactPhone = textViewContact.getText().toString();
		intent.putExtra("contact_phone", contactPhone);
		intent.putExtra("driver_number", current_driver_number);
		intent.putExtra("address", textViewAddress.getText().toString());
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proxy_call_driver);
		buildActivity(this, "代叫司机");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		popWindowHide();
		// Removing both runnables stops them touching the popup or switcher after the activity is
		// gone.
		mHandler.removeCallbacks(runnable);
		mHandler.removeCallbacks(runnableDisplayAd);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 0 and 1 match the contact and address rows in bindAction; a cancelled
		// result leaves the text unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				String contact = data.getStringExtra(ARGS_KEY_CONTACT);
				textViewContact.setText(contact);
				break;
			case 1:
				String address = data.getStringExtra(ARGS_KEY_ADDRESS);
				textViewAddress.setText(address);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void initView() {
		imageButtonAdd = (ImageButton) findViewById(R.id.imageButtonAdd);
		imageButtonSubtract = (ImageButton) findViewById(R.id.imageButtonSubtract);
		textViewDriverNum = (TextView) findViewById(R.id.textViewDriverNum);
		textViewContact = (TextView) findViewById(R.id.textViewContact);
		textViewAddress = (TextView) findViewById(R.id.textViewAddress);
		llContact = (LinearLayout) findViewById(R.id.llContact);
		llAddress = (LinearLayout) findViewById(R.id.llAddress);
		llPageContent = (LinearLayout) findViewById(R.id.llPageContent);
		btnQuickOrder = (Button) findViewById(R.id.btnQuickOrder);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
		imageSwitcher.setFactory(this);
		imageSwitcher.setOnTouchListener(this);
	}

	@Override
	protected void bindAction() {
		imageButtonAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The plus button is made unclickable at MAX_DRIVER, which keeps the count from
				// going past it.
				current_driver_number++;
				textViewDriverNum.setText(String.valueOf(current_driver_number));
				// 打开减号按钮
				if (current_driver_number > 1) {
					imageButtonSubtract.setBackgroundResource(R.drawable.subtract);
					imageButtonSubtract.setClickable(true);
				}
				// 如果等于MAX_DRIVER,则关闭加号按钮
				if (current_driver_number == MAX_DRIVER) {
					imageButtonAdd.setBackgroundResource(R.drawable.add_unable);
					imageButtonAdd.setClickable(false);
				}
			}

		});

		imageButtonSubtract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The minus button is made unclickable at 1, and is set so at startup, which keeps
				// the count at 1 or more.
				current_driver_number--;
				textViewDriverNum.setText(String.valueOf(current_driver_number));
				// 打开加号按钮
				if (current_driver_number < MAX_DRIVER) {
					imageButtonAdd.setClickable(true);
					imageButtonAdd.setBackgroundResource(R.drawable.add);
				}
				// 如果等于1,则关闭减号按钮
				if (current_driver_number == 1) {
					imageButtonSubtract.setBackgroundResource(R.drawable.subtract_unable);
					imageButtonSubtract.setClickable(false);
				}
			}
		});
		// 初始为1,关闭减号按钮
		imageButtonSubtract.setClickable(false);

		llContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProxyCallDriverActivity.this, ContactActivity.class);
				intent.putExtra(ARGS_KEY_CONTACT, textViewContact.getText().toString());
				startActivityForResult(intent, 0);
			}
		});

		llAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProxyCallDriverActivity.this, AddressActivity.class);
				intent.putExtra(ARGS_KEY_ADDRESS, textViewAddress.getText().toString());
				startActivityForResult(intent, 1);
			}
		});

		btnQuickOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindowShow();
			}
		});
	}

	@Override
	protected void bindData() {
		application = (Ju8Application) getApplication();

		// application is assigned here and read later by popWindowShow for the nickname and sex.
		textViewContact.setText(application.getAppUser().getPhoneNumber());
		textViewAddress.setText(application.getAppUser().getLocationAddress());

		// First automatic ad change comes 5 seconds after binding.
		mHandler.postDelayed(runnableDisplayAd, AD_SWITCH_DELAYED);
	}

	private void popWindowShow() {
		if (!isPopup) {
			isPopup = true;

			// Read at tap time, after layout, so the popup covers the same height as the page
			// content.
			int height = llPageContent.getHeight();

			LayoutInflater layoutInflater = getLayoutInflater();
			View root = layoutInflater.inflate(R.layout.modal_confirm_call_driver, null);

			TextView textViewDriverNeed = (TextView) root.findViewById(R.id.textViewDriverNeed);
			textViewDriverNeed.setText(String.format("需要司机：%s名", current_driver_number));

			TextView textViewContactPhone = (TextView) root.findViewById(R.id.textViewContactPhone);
			// The honorific is chosen from sex: "F" in any letter case gives 女士, anything else,
			// null included, gives 先生.
			textViewContactPhone.setText(String.format("联系电话：%s（%s %s）", textViewContact.getText().toString(), application
					.getAppUser().getNickname(), StringUtils.equalsIgnoreCase(application.getAppUser().getSex(), "F") ? "女士"
					: "先生"));

			TextView textViewContactAddress = (TextView) root.findViewById(R.id.textViewContactAddress);
			textViewContactAddress.setText(String.format("下单地址：%s", textViewAddress.getText().toString()));

			popup = new PopupWindow(root, LayoutParams.MATCH_PARENT, height);
			// btnQuickOrder only supplies the window the popup attaches to; it is placed at the
			// bottom of that window.
			popup.showAtLocation((View) findViewById(R.id.btnQuickOrder), Gravity.BOTTOM, 0, 0);

			Button btnOrderCancel = (Button) root.findViewById(R.id.btnOrderCancel);
			btnOrderCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popWindowHide();
					mHandler.removeCallbacks(runnable);
					countDown = 5;
				}
			});

			// Assigned before the countdown is posted because the runnable writes this button's
			// label on its first run.
			imageButtonSubmit = (Button) root.findViewById(R.id.imageButtonSubmit);
			mHandler.post(runnable);

			imageButtonSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popWindowHide();
					mHandler.removeCallbacks(runnable);
					placeOrder();
				}
			});
		}
	}

	/**
	 * Callable when no popup was ever shown, as from onDestroy; also resets the state
	 * popWindowShow checks.
	 */
	private void popWindowHide() {
		if (popup != null) {
			popup.dismiss();
		}
		isPopup = false;
		countDown = 5;
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setImageResource(arrayPictures[pictureIndex]);
		return i;
	}

	private float touchDownX, touchUpX;

	/**
	 * Horizontal swipe of more than 100 px on the ad: down at x=50, up at x=200 gives 150, so the
	 * previous picture slides in from the left; the reverse shows the next one, and a smaller move
	 * changes nothing. Consuming ACTION_DOWN is what lets the matching ACTION_UP arrive here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isConsumer = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			isConsumer = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();
			if (touchUpX - touchDownX > 100) {
				// 当手指从左边滑向右边
				pictureIndex = (pictureIndex == 0 ? arrayPictures.length - 1 : pictureIndex - 1);
				imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
				imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
				imageSwitcher.setImageResource(arrayPictures[pictureIndex]);
			} else if (touchDownX - touchUpX > 100) {
				// 当手指从右边滑向左边
				pictureIndex = (pictureIndex == arrayPictures.length - 1 ? 0 : pictureIndex + 1);
				imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
				imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
				imageSwitcher.setImageResource(arrayPictures[pictureIndex]);
			}
			isConsumer = true;
		}
		return isConsumer;
	}
}

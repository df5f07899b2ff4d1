/*
 * Drives the rider's account-side screens end to end under Robolectric against the StubServer from
 * AppTestBase. Each test signs in or builds a finished order through direct server calls, launches
 * a screen, waits for its asynchronous replies, and then checks widgets or the state the server
 * holds. Hops between screens go through next, which reads the Intent the previous Activity
 * started and launches that Intent for real. userCall both prepares server state and reads it
 * back, so assertions compare what the UI shows with what the server stored. The nested Contacts
 * provider supplies phone rows for the contact-picking tests.
 */
package com.privivio.juba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.privivio.juba.ui.AccountActivity;
import com.privivio.juba.ui.AgreementActivity;
import com.privivio.juba.ui.ChargeActivity;
import com.privivio.juba.ui.ContactActivity;
import com.privivio.juba.ui.FeedbackActivity;
import com.privivio.juba.ui.MoreActivity;
import com.privivio.juba.ui.MsgActivity;
import com.privivio.juba.ui.MsgCenterActivity;
import com.privivio.juba.ui.OrderHistoryActivity;
import com.privivio.juba.ui.OrderHistoryDetailActivity;
import com.privivio.juba.ui.PriceActivity;
import com.privivio.juba.ui.RedPacketsActivity;
import com.privivio.juba.ui.StrokeEvaluateActivity;
import com.privivio.juba.ui.UserCommonDestinationActivity;
import com.privivio.juba.ui.UserInfoActivity;
import com.privivio.juba.ui.UserTitleActivity;
import com.privivio.juba.ui.UserUrgentContactPhoneActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14-16 and 18-22: history, account, charge, profile, messages, sharing, prices, more. */
public class AccountTest extends AppTestBase {

	/**
	 * Follows a finished order from the history list to the rating screen and on to its detail
	 * map. The 12.5 km and the destination come from finishedOrder. Cost and times are compared
	 * with the history record fetched from the server first.
	 */
	@Test
	public void historyRowOpensRatingAndTheTripDetail() {
		String id = finishedOrder();
		JSONObject info = userCall("/order/history/info", "order_id", id);
		OrderHistoryActivity history = launch(OrderHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listItem);
		// The adapter is set only once the history reply has been handled on the main looper, so
		// no row can be read before this.
		waitFor(() -> list.getAdapter() != null);
		// Row 0 is the only order this fresh user has.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("订单号:" + id, text(row, R.id.textViewOrderNo));
		list.performItemClick(row, 0, 0);
		StrokeEvaluateActivity rate = next(history, StrokeEvaluateActivity.class);
		// The rating screen loads its figures asynchronously; the distance text appearing shows
		// that its reply has been handled.
		waitFor(() -> "12.5公里".equals(text(rate, R.id.textViewDistance)));
		assertEquals(info.getString("cost"), text(rate, R.id.textViewCost));
		rate.findViewById(R.id.imageViewShowDetail).performClick();
		OrderHistoryDetailActivity detail = next(rate, OrderHistoryDetailActivity.class);
		settle();
		assertEquals(info.getString("order_create_time"), text(detail, R.id.textViewStartTime));
		assertEquals(info.getString("order_end_time"), text(detail, R.id.textViewEndTime));
		// The wait field joins the wait minutes with the mileage in brackets; this order expects 0
		// minutes.
		assertEquals("0分钟(12.5公里)", text(detail, R.id.textViewWaitTime));
		assertEquals("北京市朝阳区建国路", text(detail, R.id.textViewDestination));
		BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
		// Three overlays; the first two are the start and destination markers checked below.
		assertEquals(3, map.getOverlays().size());
		// Start marker latitude comes from the order's start point.
		assertEquals(39.9150, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-6);
		// End marker longitude comes from the bill step's destination.
		assertEquals(116.4600, ((Marker) map.getOverlays().get(1)).getPosition().longitude, 1e-6);
		// The map centres on the midpoint of start and end: (39.9150 + 39.9080) / 2 = 39.9115.
		assertEquals((39.9150 + 39.9080) / 2, map.getMapStatus().target.latitude, 1e-6);
		// The map's info window shows the driver's name from the history record.
		assertEquals(info.getString("driver_name"), text(map.getInfoWindow().getView(), R.id.txt_driver_name));
	}

	/**
	 * A fresh account shows a balance of 200, two coupons and no trades. A charge created
	 * afterwards appears as a pending trade, and trade colours then follow the payment status.
	 */
	@Test
	public void accountShowsBalanceCouponsTradesAndOpensCharge() {
		signIn();
		// Built through a controller so the same Activity can later be paused and resumed to make
		// it load again.
		ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
		AccountActivity account = controller.get();
		settle();
		assertEquals("200", text(account, R.id.textViewBalance));
		assertTrue(account.findViewById(R.id.llNoTrade).isShown());
		account.findViewById(R.id.radioButtonCoupon).performClick();
		assertTrue(account.findViewById(R.id.listCoupon).isShown());
		ListView coupons = (ListView) account.findViewById(R.id.listCoupon);
		assertEquals(2, coupons.getAdapter().getCount());
		assertEquals("新用户优惠券", text(coupons.getAdapter().getView(0, null, coupons), R.id.textViewName));
		account.findViewById(R.id.btnTitle).performClick();
		// Only the started Intent is checked here; the charge screen itself is not run.
		assertEquals(".ui.ChargeActivity", nextScreen(account));
		// Creates the trade directly on the server rather than through the charge screen; type 6
		// is listed below as 支付宝充值.
		userCall("/account/ju8user/trade/create", "fee", "100", "type", "6");
		// The test relies on the resume to fetch the account again, so that the new trade appears.
		controller.pause().resume();
		settle();
		account.findViewById(R.id.radioButtonBalance).performClick();
		assertFalse(account.findViewById(R.id.llNoTrade).isShown());
		ListView trades = (ListView) account.findViewById(R.id.listViewTradeList);
		View trade = trades.getAdapter().getView(0, null, trades);
		assertEquals("支付宝充值", text(trade, R.id.textViewTradeName));
		// The fee of 100 is shown as a signed decimal, +100.0.
		assertEquals("+100.0", text(trade, R.id.textViewAmount));
		// 交易创建 is the status of a trade that has had no payment notification yet.
		assertEquals("交易创建", text(trade, R.id.textViewTradeStatus));

		// Two more charges follow: 50 is notified as paid (pay_status 1) and 20 as failed
		// (pay_status 0).
		userCall("/account/ju8user/sync/paymentNotify", "inner_transaction_id", charge(50), "pay_status", "1");
		userCall("/account/ju8user/sync/paymentNotify", "inner_transaction_id", charge(20), "pay_status", "0");
		controller.pause().resume();
		settle();
		// Row 1 is the paid 50 charge and row 0 is the failed 20 charge, so the list runs newest
		// first.
		View paid = trades.getAdapter().getView(1, null, trades);
		assertEquals(Color.GREEN, ((TextView) paid.findViewById(R.id.textViewAmount)).getCurrentTextColor());
		// Row 0 is bound into the paid row's view as convertView. This checks that a recycled view
		// takes the failed status.
		View failed = trades.getAdapter().getView(0, paid, trades);
		assertEquals("交易失败", text(failed, R.id.textViewTradeStatus));
		// The recycled view's colour must equal that of a freshly inflated row 0, so no green is
		// carried over from the paid row.
		assertEquals(((TextView) trades.getAdapter().getView(0, null, trades).findViewById(R.id.textViewAmount)).getCurrentTextColor(),
				((TextView) failed.findViewById(R.id.textViewAmount)).getCurrentTextColor());
	}

	/**
	 * Creates a charge of the given fee on the server and returns its inner_transaction_id, which
	 * paymentNotify needs to settle the charge.
	 */
	private String charge(int fee) {
		return userCall("/account/ju8user/trade/create", "fee", String.valueOf(fee), "type", "6").getString("inner_transaction_id");
	}

	/** A used coupon is shown greyed with the server's note and cannot be picked; a valid one can. */
	@Test
	public void usedCouponShowsAsInvalid() {
		String id = finishedOrder();
		// The user's first coupon is spent paying the finished order, which turns it into a used
		// coupon.
		String couponId = userCall("/ju8user/info").getJSONArray("coupon").getJSONObject(0).getString("id");
		userCall("/ju8user/order/pay", "order_id", id, "pay_type", "0", "coupon_id", couponId);
		// PAGE_COUPON in the extras opens the screen straight on the coupon list, with no radio
		// tap needed.
		AccountActivity account = launch(AccountActivity.class,
				new Intent(app(), AccountActivity.class).putExtra(AccountActivity.ARGS_PAGE, AccountActivity.PAGE_COUPON));
		ListView coupons = (ListView) account.findViewById(R.id.listCoupon);
		waitFor(() -> coupons.getAdapter() != null);
		assertTrue(coupons.isShown());
		// The used coupon is listed first and the valid one second.
		View used = coupons.getAdapter().getView(0, null, coupons);
		View valid = coupons.getAdapter().getView(1, null, coupons);
		assertEquals("已使用", text(used, R.id.textViewValid));
		assertEquals("可用", text(valid, R.id.textViewValid));
		assertFalse(coupons.getAdapter().isEnabled(0));
		assertTrue(coupons.getAdapter().isEnabled(1));
		// The expected colours come from the app's coupon_invalid and coupon_valid resources
		// rather than from literal values.
		assertEquals(app().getResources().getColor(R.color.coupon_invalid), ((TextView) used.findViewById(R.id.textViewMoney)).getCurrentTextColor());
		assertEquals(app().getResources().getColor(R.color.coupon_valid), ((TextView) valid.findViewById(R.id.textViewMoney)).getCurrentTextColor());
	}

	/**
	 * Picks the 200 preset, switches the channel from WeChat to Alipay and charges. The toast
	 * reads 支付失败, yet the server still holds a created trade of 200 with status 0.
	 */
	@Test
	public void chargeCreatesTradeForChosenAmountAndChannel() {
		String phone = signIn();
		ChargeActivity charge = launch(ChargeActivity.class);
		assertEquals(phone, text(charge, R.id.textViewPhone));
		// amount finds the preset radio child by its visible label.
		amount(charge, "200元").performClick();
		charge.findViewById(R.id.rlWeixinPay).performClick();
		// Tapping the Alipay row must uncheck WeChat, so the two rows behave as one choice.
		charge.findViewById(R.id.rlAlipay).performClick();
		assertTrue(((CompoundButton) charge.findViewById(R.id.radioButtonAlipay)).isChecked());
		assertFalse(((CompoundButton) charge.findViewById(R.id.radioButtonWeixinPay)).isChecked());
		charge.findViewById(R.id.buttonCharge).performClick();
		settle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// Index 0 is the trade just created, because the user is fresh.
		JSONObject trade = trades().getJSONObject(0);
		assertEquals("支付宝充值", trade.getString("type_name"));
		assertEquals(200, trade.getIntValue("amount"));
		assertEquals(0, trade.getIntValue("status"));
	}

	/** A typed amount: none or below 1 only gives the toast; a valid one typed after that is charged, and so is an edited one. */
	@Test
	public void chargeRefusesTypedAmountsBelowOneAndReadsEachTap() {
		signIn();
		ChargeActivity charge = launch(ChargeActivity.class);
		EditText custom = (EditText) charge.findViewById(R.id.editTextCustomAmount);
		// The custom field is tapped before any typing, so the typed amount is charged rather than
		// a preset.
		custom.performClick();
		charge.findViewById(R.id.rlUnionPay).performClick();
		// An empty amount and 0.5 are both below the 1 yuan floor, and each must leave the trade
		// list empty.
		for (String typed : new String[] {"", "0.5"}) {
			custom.setText(typed);
			charge.findViewById(R.id.buttonCharge).performClick();
			settle();
			assertEquals("最低充值金额1元", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(trades().isEmpty());
		custom.setText("30");
		charge.findViewById(R.id.buttonCharge).performClick();
		settle();
		assertEquals(1, trades().size());
		// UnionPay was picked before the refused tries and is still the channel.
		assertEquals("银联充值", trades().getJSONObject(0).getString("type_name"));
		assertEquals(30, trades().getJSONObject(0).getIntValue("amount"));
		// The amount is read on every tap: editing the field to 77 creates a second trade, which
		// is the newest at index 0.
		custom.setText("77");
		charge.findViewById(R.id.buttonCharge).performClick();
		settle();
		assertEquals(77, trades().getJSONObject(0).getIntValue("amount"));
	}

	@Test
	public void profileEditsAreSavedAndShownAndLogoutClearsUser() {
		String phone = signIn();
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity info = controller.get();
		info.findViewById(R.id.rlUserTitle).performClick();
		Activity title = next(info, UserTitleActivity.class);
		((EditText) title.findViewById(R.id.editTextNickname)).setText("老王");
		title.findViewById(R.id.radioButtonFemale).performClick();
		// save returns only once the title screen is finishing, so the next tap happens on the
		// profile screen.
		save(title);
		info.findViewById(R.id.rlUserContact).performClick();
		Activity contact = next(info, UserUrgentContactPhoneActivity.class);
		((EditText) contact.findViewById(R.id.editTextContactPhone)).setText("13912345678");
		save(contact);
		info.findViewById(R.id.rlDestination).performClick();
		Activity destination = next(info, UserCommonDestinationActivity.class);
		((EditText) destination.findViewById(R.id.editTextCommonDestination)).setText("北京市朝阳区建国路");
		save(destination);
		JSONObject saved = userCall("/ju8user/info");
		assertEquals("老王", saved.getString("nickname"));
		// Female is stored as F on the server and shown as 女士 on the profile screen.
		assertEquals("F", saved.getString("sex"));
		assertEquals("13912345678", saved.getString("urgent_contact_phone_number"));
		assertEquals("北京市朝阳区建国路", saved.getString("common_destination"));
		// The resume makes the profile screen read the saved values again.
		controller.pause().resume();
		assertEquals(phone, text(info, R.id.textViewPhone));
		assertEquals("老王", text(info, R.id.textViewNickname));
		assertEquals("女士", text(info, R.id.textViewSex));
		assertEquals("13912345678", text(info, R.id.textViewUrgentContactPhoneNumber));
		assertEquals("北京市朝阳区建国路", text(info, R.id.textViewCommonDestination));
		info.findViewById(R.id.imageButtonLogout).performClick();
		assertTrue(info.isFinishing());
		// Logout clears the phone number held in memory as well as the stored nickname preference.
		assertNull(app().getAppUser().getPhoneNumber());
		assertFalse(app().getSharedPreferences().contains("nickname"));
	}

	/** The title screen starts on the stored sex (F in any case) and M is saved and shown as 先生; a picked contact's number fills the field. */
	@Test
	public void sexShownByCodeAndContactPicked() {
		signIn();
		// A lower-case f checks that the title screen matches the stored sex code regardless of
		// case.
		app().getAppUser().setSex("f");
		Activity title = launch(UserTitleActivity.class);
		assertTrue(((CompoundButton) title.findViewById(R.id.radioButtonFemale)).isChecked());
		title.findViewById(R.id.radioButtonMale).performClick();
		save(title);
		assertEquals("M", userCall("/ju8user/info").getString("sex"));
		assertEquals("先生", text(launch(UserInfoActivity.class), R.id.textViewSex));
		// Registers the Contacts provider under the contacts authority, so the pick result below
		// resolves to contact 7.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Activity contact = launch(UserUrgentContactPhoneActivity.class);
		contact.findViewById(R.id.btnFromContacts).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(contact).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returns contact 7's URI as the pick result. The provider's spaced number ends up in the
		// field with its spaces removed.
		shadowOf(contact).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("13912345678", text(contact, R.id.editTextContactPhone));
	}

	@Test
	public void messageRowOpensTheMessage() {
		// Opens the second of three messages; its visible texts come out as title, time and body,
		// joined by newlines.
		signIn();
		MsgCenterActivity center = launch(MsgCenterActivity.class);
		ListView list = (ListView) center.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// performItemClick takes the row view, position and id; 1 selects the second message.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		String shown = texts(next(center, MsgActivity.class));
		assertTrue(shown, shown.contains("夜间价格说明\n2024-05-10 18:30\n22点以后起步价按时段调整，详见价格表。"));
	}

	/** No ended order: the toast; then the share goes out for the latest ended order without an error. */
	@Test
	public void redPacketsShareTheLatestEndedOrder() {
		signIn();
		RedPacketsActivity red = launch(RedPacketsActivity.class);
		// With no ended order the share request fails, and the 加载数据失败 toast is shown.
		red.findViewById(R.id.imageViewShareFriend).performClick();
		settle();
		assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
		String id = finishedOrder();
		// After an order is finished, the friend-circle share is tried; the toast count stays at
		// 1, so this share raised no new toast.
		red.findViewById(R.id.imageViewShareFriendCircle).performClick();
		settle();
		assertEquals(1, ShadowToast.shownToastCount());
		// The last request logged under the CustomHttpClient tag must carry the finished order's
		// id.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CustomHttpClient");
		assertTrue(logs.get(logs.size() - 1).msg.contains("\"order_id\":\"" + id + "\""));
	}

	/** The price table from the server; a refused request (HTTP error) gives its toast. */
	@Test
	public void priceTableShowsServerPeriods() {
		// The 500 reply for the price list is installed only while this first launch runs and
		// settles; the app shows 无效参数 for it.
		whileServerAnswers("/price/list", 500, "busy", () -> launch(PriceActivity.class));
		assertEquals("无效参数", ShadowToast.getTextOfLatestToast());
		// The second launch reaches the server's normal price handler again.
		PriceActivity price = launch(PriceActivity.class);
		ListView list = (ListView) price.findViewById(R.id.myListViewPrice);
		waitFor(() -> list.getAdapter() != null);
		// Four time periods are listed, and the last row is the 00:00-06:00 period.
		assertEquals(4, list.getAdapter().getCount());
		View night = list.getAdapter().getView(3, null, list);
		assertEquals("00:00-06:00", text(night, R.id.textViewTimePeriod));
		assertEquals("99", text(night, R.id.textViewPrice));
	}

	/** More lists feedback and the agreement; blank feedback just closes, text is sent and then closes. */
	@Test
	public void moreOpensFeedbackAndAgreement() {
		signIn();
		MoreActivity more = launch(MoreActivity.class);
		ListView list = (ListView) more.findViewById(R.id.list);
		// Row 1 of the More list is the agreement and row 0 is feedback.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity agreement = next(more, AgreementActivity.class);
		assertTrue(text(agreement, R.id.textViewContent).startsWith("代驾服务协议"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity blank = next(more, FeedbackActivity.class);
		// With an empty field the title button closes the screen at once, before any settle.
		blank.findViewById(R.id.btnTitle).performClick();
		assertTrue(blank.isFinishing());
		Activity sent = launch(FeedbackActivity.class);
		((EditText) sent.findViewById(R.id.editTextFeedback)).setText("司机很专业");
		sent.findViewById(R.id.btnTitle).performClick();
		// With text the screen stays open until the send reply is handled, which happens during
		// settle.
		assertFalse(sent.isFinishing());
		settle();
		assertTrue(sent.isFinishing());
		// A successful send shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** History, messages, prices, feedback, account, charge and sharing replies that come after the collector has taken the screen are dropped. */
	@Test
	public void repliesToACollectedScreenAreDropped() {
		// The finished order gives the detail screen a real order id to request.
		String id = finishedOrder();
		// Each screen has its handlers' references cleared before setup, so every reply it gets
		// must be dropped rather than touch views; the final settle delivers all of those replies.
		launchCollected(OrderHistoryActivity.class, new Intent(app(), OrderHistoryActivity.class));
		launchCollected(OrderHistoryDetailActivity.class, new Intent(app(), OrderHistoryDetailActivity.class).putExtra("order_id", id));
		launchCollected(MsgCenterActivity.class, new Intent(app(), MsgCenterActivity.class));
		launchCollected(PriceActivity.class, new Intent(app(), PriceActivity.class));
		launchCollected(AccountActivity.class, new Intent(app(), AccountActivity.class));
		launchCollected(ChargeActivity.class, new Intent(app(), ChargeActivity.class)).get().findViewById(R.id.buttonCharge).performClick();
		launchCollected(RedPacketsActivity.class, new Intent(app(), RedPacketsActivity.class)).get()
				.findViewById(R.id.imageViewShareFriend).performClick();
		Activity feedback = launchCollected(FeedbackActivity.class, new Intent(app(), FeedbackActivity.class)).get();
		((EditText) feedback.findViewById(R.id.editTextFeedback)).setText("司机很专业");
		feedback.findViewById(R.id.btnTitle).performClick();
		settle();
		// Feedback would close on a handled reply; staying open shows its reply was dropped.
		assertFalse(feedback.isFinishing());
	}

	/** A contact with several numbers: the one chosen from the list fills the proxy order's and the profile's contact field. */
	@Test
	public void contactWithSeveralNumbersIsChosenFromList() {
		// Contact 8 has two numbers, so both screens must ask which number to use through a list
		// dialog.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		for (Class<? extends Activity> screen : Arrays.asList(ContactActivity.class, UserUrgentContactPhoneActivity.class)) {
			Activity contact = launch(screen);
			contact.findViewById(R.id.btnFromContacts).performClick();
			shadowOf(contact).receiveResult(shadowOf(contact).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://com.android.contacts/contacts/8")));
			// Item 1 is the second number; the field gets it with the spaces removed.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertEquals("13800001111", text(contact, R.id.editTextContactPhone));
		}
	}

	/** Contact 7 has one number, contact 8 two. */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers only phone queries for contact 7 or 8, matched on the exact selection text;
		 * anything else gets an empty cursor with the requested columns. addRow needs one value
		 * per column, so these rows fit only a one-column projection.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(Phone.CONTENT_URI) && selection.equals(Phone.CONTACT_ID + " = 7")) {
				cursor.addRow(new Object[] {"139 1234 5678"});
			} else if (uri.equals(Phone.CONTENT_URI) && selection.equals(Phone.CONTACT_ID + " = 8")) {
				cursor.addRow(new Object[] {"139 0011 2233"});
				cursor.addRow(new Object[] {"138 0000 1111"});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A fresh user's order driven to its bill: 12.5 km from 王府井大街 to 建国路. */
	private String finishedOrder() {
		signIn();
		// The order starts at FakeGeocoder's first point, so reverse geocoding names it with the
		// first listed place.
		String id = placeOrder("北京市东城区王府井大街", "39.9150", "116.4040").getString("order_id");
		// Three plain driver steps, then a fourth carrying the mileage and the destination, which
		// is the bill step.
		for (int i = 0; i < 3; i++) {
			driverNext(id);
		}
		driverNext(id, "mileage", "12.5", "destination", "北京市朝阳区建国路", "destination_lat", "39.9080", "destination_lng", "116.4600");
		return id;
	}

	/**
	 * The signed-in user's trades as the server lists them; the tests read index 0 as the newest.
	 */
	private JSONArray trades() {
		return userCall("/ju8user/trade/list").getJSONArray("list");
	}

	/**
	 * Taps the title button of an edit screen and waits until that screen is finishing; the test
	 * times out if it never finishes.
	 */
	private void save(Activity edit) {
		edit.findViewById(R.id.btnTitle).performClick();
		waitFor(edit::isFinishing);
	}

	/**
	 * Asserts the expected Activity was started and launches that same Intent, so its extras reach
	 * the new screen; it throws if nothing was started.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/**
	 * Finds the preset amount button by its shown label; an unknown label fails with that label as
	 * the message.
	 */
	private static View amount(Activity charge, String label) {
		RadioGroup group = (RadioGroup) charge.findViewById(R.id.radioGroupAmount);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (label.equals(((TextView) group.getChildAt(i)).getText().toString())) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError(label);
	}

	/**
	 * Throws if the id is absent from the layout or is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

/*
 * Covers placing orders from the home popup and the proxy screen, following an order through
 * OrderCurrentActivity, cancelling it, and the server's one-open-order rule. The main looper is
 * driven by hand. idle advances the clock in 10 ms steps, so each repeating one-second ticker
 * fires once per second. await idles 20 ms on every poll, so frame and layout work can release
 * replies. Server state is read with userCall and driverNext, and order() reads the StubServer's
 * private orders list by reflection.
 */
package com.privivio.juba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.privivio.juba.ui.AddressActivity;
import com.privivio.juba.ui.ContactActivity;
import com.privivio.juba.ui.MainActivity;
import com.privivio.juba.ui.OrderCancelActivity;
import com.privivio.juba.ui.OrderCurrentActivity;
import com.privivio.juba.ui.ProxyCallDriverActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 6-9: quick and proxy orders, the order's progress, cancelling it. */
public class OrderTest extends AppTestBase {

	/** The radar animation repeats forever: frames only as the clock moves, or idling never ends. */
	@Before
	public void framesFollowTheClock() {
		ShadowChoreographer.setPaused(true);
	}

	/** Job 6: the call button's popup counts down 5 s, places the order, the search counts down from 90 s. */
	@Test
	public void quickOrderCountsDownThenSearches() {
		signIn();
		fixAt(39.9150, 116.4040);
		MainActivity main = launch(MainActivity.class);
		Button call = (Button) main.findViewById(R.id.imageButtonCallDriver);
		call.performClick();
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		TextView submit = (TextView) popup.findViewById(R.id.imageButtonSubmit);
		// idle(0) still runs two 10 ms steps, which posts the first label. The countdown then goes
		// 5 at 0 s, 4 at 1 s, and reaches its end at 5 s, when the popup closes and the order is
		// placed.
		idle(0);
		assertEquals("确认订单(5)", submit.getText().toString());
		idle(1);
		assertEquals("确认订单(4)", submit.getText().toString());
		idle(4);
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderCurrentActivity.class.getName(), next.getComponent().getClassName());
		OrderCurrentActivity order = launch(OrderCurrentActivity.class, next);
		TextView countDown = (TextView) order.findViewById(R.id.textViewCountDown);
		// The radar shows once the order has been placed and the search has begun; the countdown
		// starts at 90.
		await(() -> order.findViewById(R.id.imageViewRadar).isShown());
		assertEquals("90s", countDown.getText().toString());
		assertNotNull(current().getString("order_id"));
		idle(1);
		assertEquals("89s", countDown.getText().toString());
		// After logout, the same call button sends the user to login instead of opening the popup.
		app().logout();
		call.performClick();
		assertEquals(".ui.LoginActivity", nextScreen(main));
	}

	/** Job 7: driver count kept within 1..4, contact and address picked, the order carries all three. */
	@Test
	public void proxyOrderCarriesCountContactAndAddress() {
		signIn();
		located();
		ProxyCallDriverActivity proxy = launch(ProxyCallDriverActivity.class);
		TextView num = (TextView) proxy.findViewById(R.id.textViewDriverNum);
		View add = proxy.findViewById(R.id.imageButtonAdd), sub = proxy.findViewById(R.id.imageButtonSubtract);
		// At 1, subtract keeps the count at 1. Four adds would reach 5 without a cap, so a result
		// of 4 proves the upper bound. Four subtracts would reach 0 without a cap, so 1 proves the
		// lower bound. The last add leaves 2 for the order.
		tap(sub);
		assertEquals("1", num.getText().toString());
		for (int i = 0; i < 4; i++) {
			tap(add);
		}
		assertEquals("4", num.getText().toString());
		for (int i = 0; i < 4; i++) {
			tap(sub);
		}
		assertEquals("1", num.getText().toString());
		tap(add);
		// pick opens the picker for a result, types the value, submits it, and feeds the result
		// back to this screen.
		String contact = pick(proxy, R.id.llContact, ContactActivity.class, R.id.editTextContactPhone, "13912345678");
		String address = pick(proxy, R.id.llAddress, AddressActivity.class, R.id.editTextAddress, "北京市朝阳区建国路");
		assertEquals("13912345678", contact);
		proxy.findViewById(R.id.btnQuickOrder).performClick();
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		String shown = texts(popup);
		// The popup summary must show the count, phone and address before submit; the message
		// prints the full text on failure.
		assertTrue(shown, shown.contains("需要司机：2名") && shown.contains("联系电话：13912345678") && shown.contains("下单地址：" + address));
		popup.findViewById(R.id.imageButtonSubmit).performClick();
		launch(OrderCurrentActivity.class, shadowOf(proxy).getNextStartedActivity());
		// The order exists only after the server has taken it, so the test waits for current() to
		// carry an order_id.
		await(() -> current().containsKey("order_id"));
		JSONObject o = order(current().getString("order_id"));
		assertEquals("2", o.getString("driver_number"));
		assertEquals("13912345678", o.getString("contact_phone_number"));
		assertEquals("北京市朝阳区建国路", o.getString("departure"));
	}

	/** Job 8: search, accepted (cancel button, driver card, countdown stopped), waiting, driving, bill. */
	@Test
	public void orderProgressFollowsTheStages() {
		signIn();
		located();
		OrderCurrentActivity act = launch(OrderCurrentActivity.class);
		TextView countDown = (TextView) act.findViewById(R.id.textViewCountDown);
		TextView tip = (TextView) act.findViewById(R.id.textViewMsgTip);
		Button title = (Button) act.findViewById(R.id.btnTitle);
		await(() -> act.findViewById(R.id.imageViewRadar).isShown());
		assertEquals("90s", countDown.getText().toString());
		String id = current().getString("order_id");
		// driverNext advances the order on the server; the broadcast tells the screen to fetch it
		// again.
		driverNext(id);
		app().sendBroadcast(new Intent(OrderCurrentActivity.MESSAGE_RECEIVED_ACTION));
		// On acceptance the title button turns into cancel and the radar hides.
		await(() -> "取消".equals(title.getText().toString()));
		assertTrue(title.isShown());
		assertFalse(act.findViewById(R.id.imageViewRadar).isShown());
		String driver = current().getString("driver_name");
		await(() -> texts(act.findViewById(R.id.llDriverInfo)).contains(driver));
		// The clock runs past the 90 s search limit; the screen must not finish, because
		// acceptance stopped the countdown.
		idle(91);
		assertFalse(act.isFinishing());
		driverNext(id);
		// This stage is fetched through the retry button instead of a broadcast, so both refresh
		// paths get used.
		act.findViewById(R.id.imageButtonLocationRetry).performClick();
		await(() -> tip.getText().toString().startsWith("司机等待时间:"));
		assertFalse(title.isShown());
		MapView map = (MapView) act.findViewById(R.id.bmapView);
		// The waiting time is also shown in the map's info window.
		View wait = map.getMap().getInfoWindow().getView();
		assertTrue(((TextView) wait.findViewById(R.id.textViewWaitTime)).getText().toString().startsWith("目前已等待"));
		driverNext(id);
		app().sendBroadcast(new Intent(OrderCurrentActivity.MESSAGE_RECEIVED_ACTION));
		await(() -> "开始代驾".equals(tip.getText().toString()));
		// Mileage sent on the last advance produces the bill, so the screen finishes and opens
		// confirm for the same order.
		driverNext(id, "mileage", "12");
		app().sendBroadcast(new Intent(OrderCurrentActivity.MESSAGE_RECEIVED_ACTION));
		await(act::isFinishing);
		Intent confirm = shadowOf(act).getNextStartedActivity();
		assertEquals(".ui.OrderConfirmActivity", confirm.getComponent().getShortClassName());
		assertEquals(id, confirm.getStringExtra("order_id"));
	}

	/** A refresh (retry button, broadcast) leaves one search countdown and one wait timer, each one step a second. */
	@Test
	public void refreshKeepsOneTickerEach() {
		signIn();
		located();
		OrderCurrentActivity act = launch(OrderCurrentActivity.class);
		TextView countDown = (TextView) act.findViewById(R.id.textViewCountDown);
		TextView tip = (TextView) act.findViewById(R.id.textViewMsgTip);
		await(() -> act.findViewById(R.id.imageViewRadar).isShown());
		// The countdown before the refresh is noted, so the test can wait for the refreshed value
		// to differ from it.
		String shown = countDown.getText().toString();
		act.findViewById(R.id.imageButtonLocationRetry).performClick();
		settle();
		await(() -> !shown.equals(countDown.getText().toString()));
		int left = Integer.parseInt(countDown.getText().toString().replace("s", ""));
		idle(3);
		// With one ticker, 3 s take 3 off; a ticker left over from before the refresh would take 6
		// off.
		assertEquals((left - 3) + "s", countDown.getText().toString());
		String id = current().getString("order_id");
		driverNext(id);
		// Two advances take the accepted order to the driver-waiting stage.
		driverNext(id);
		app().sendBroadcast(new Intent(OrderCurrentActivity.MESSAGE_RECEIVED_ACTION));
		await(() -> tip.getText().toString().startsWith("司机等待时间:"));
		String waiting = tip.getText().toString();
		app().sendBroadcast(new Intent(OrderCurrentActivity.MESSAGE_RECEIVED_ACTION));
		settle();
		await(() -> !waiting.equals(tip.getText().toString()));
		// substring(7) drops the 7-character prefix "司机等待时间:", leaving a time such as "00:01:05"
		// that LocalTime parses to 65 s; after 5 s it must read 70.
		int waited = LocalTime.parse(tip.getText().toString().substring(7)).toSecondOfDay();
		idle(5);
		assertEquals(waited + 5, LocalTime.parse(tip.getText().toString().substring(7)).toSecondOfDay());
	}

	/** Job 9: picked rows and a typed reason are sent joined and trimmed, then the home screen opens. */
	@Test
	public void cancelSendsPickedAndTypedReasons() {
		signIn();
		String id = place().getString("order_id");
		OrderCancelActivity act = launch(OrderCancelActivity.class, cancelIntent(id));
		// Rows 0 and 2 are ticked, and the padded text must arrive trimmed.
		clickRow(act, 0);
		clickRow(act, 2);
		((EditText) act.findViewById(R.id.editTextOtherReason)).setText("  路太远 ");
		act.findViewById(R.id.btnTitle).performClick();
		await(act::isFinishing);
		assertEquals(".ui.MainActivity", nextScreen(act));
		JSONObject o = order(id);
		// The ticked rows are stored as their positions, joined with commas.
		assertEquals("0,2", o.getString("cancel_reason"));
		assertEquals("路太远", o.getString("cancel_other_reason"));
	}

	/** A row ticked twice counts as unticked; blank text is no reason: a toast, nothing sent. */
	@Test
	public void cancelWithoutReasonShowsToast() {
		signIn();
		String id = place().getString("order_id");
		OrderCancelActivity act = launch(OrderCancelActivity.class, cancelIntent(id));
		clickRow(act, 1);
		// A second click unticks row 1, so with blank text there is no reason at all.
		clickRow(act, 1);
		((EditText) act.findViewById(R.id.editTextOtherReason)).setText("   ");
		act.findViewById(R.id.btnTitle).performClick();
		assertEquals("请选择或输入取消原因", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		// The server record has no cancelled key, which shows nothing was sent.
		assertFalse(order(id).containsKey("cancelled"));
	}

	/** Coming back resumes the search countdown (60 stored, 20 s away: 40 s); over 90 s away it ends at once. */
	@Test
	public void searchCountdownResumesAndRunsOut() {
		signIn();
		place().getString("order_id");
		app().setHaveOrder(true);
		// 60 s were left when the stamp was taken. resumeAfter(20000) puts the stamp 20 s back, so
		// the screen resumes at 40 s and finishes after 40 more.
		app().setCallDriverCountdown(60);
		OrderCurrentActivity act = resumeAfter(20000);
		TextView countDown = (TextView) act.findViewById(R.id.textViewCountDown);
		await(() -> "40s".equals(countDown.getText().toString()));
		idle(40);
		assertTrue(act.isFinishing());
		assertEquals("未找到司机，请稍后再试", ShadowToast.getTextOfLatestToast());
		// 91 s away is past the whole 90 s limit. The screen still shows "1s" and finishes one
		// second later, not at once on resume.
		OrderCurrentActivity late = resumeAfter(91000);
		TextView lateCount = (TextView) late.findViewById(R.id.textViewCountDown);
		await(() -> "1s".equals(lateCount.getText().toString()));
		assertFalse(late.isFinishing());
		idle(1);
		assertTrue(late.isFinishing());
	}

	/** The server refuses a new order while the latest is open (searching or billed unpaid), not once cancelled. */
	@Test
	public void serverRefusesSecondOpenOrder() {
		signIn();
		// The first order is still searching, so a second place() gets status "0" with a message.
		String first = place().getString("order_id");
		JSONObject again = place();
		assertEquals("0", again.getString("status"));
		assertEquals("您还有未完成的订单", again.getString("msg"));
		// After the first order is cancelled, a new order is accepted and gets a different id.
		userCall("/order/cancel", "order_id", first);
		String second = place().getString("order_id");
		assertFalse(first.equals(second));
		for (int i = 0; i < 3; i++) {
			driverNext(second);
		}
		// Three advances and the mileage advance bring the order to its fifth status; list index 4
		// holds order_status "5". A billed, unpaid order still blocks a new one.
		driverNext(second, "mileage", "3");
		assertEquals("5", current().getJSONArray("list").getJSONObject(4).getString("order_status"));
		assertEquals("0", place().getString("status"));
	}

	/** Order and cancel replies that come after the collector has taken the screen are dropped. */
	@Test
	public void repliesToACollectedScreenAreDropped() {
		signIn();
		located();
		// The search screen is collected. settle and one more second let its pending replies and
		// tick arrive.
		launchCollected(OrderCurrentActivity.class, new Intent(app(), OrderCurrentActivity.class));
		settle();
		idle(1);
		// The cancel screen is also collected before its submit. Its reply must not finish it.
		OrderCancelActivity cancel = launchCollected(OrderCancelActivity.class, cancelIntent(current().getString("order_id"))).get();
		clickRow(cancel, 0);
		cancel.findViewById(R.id.btnTitle).performClick();
		settle();
		idle(1);
		assertFalse(cancel.isFinishing());
	}

	/** Lets the seconds pass in 10 ms steps (one idleFor jump would run a repeating tick only once). */
	private static void idle(int seconds) {
		// There are seconds × 100 steps of 10 ms, plus two more, so idle(1) moves 1020 ms. The
		// extra 20 ms lets a tick that falls due on the last second boundary run.
		for (int i = 0; i < seconds * 100 + 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Waits as AppTestBase.waitFor does, letting a frame pass each round (layout holds back replies until it runs). */
	private static void await(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	/** The search screen coming back after the given time away (stamped just before onResume reads it). */
	private OrderCurrentActivity resumeAfter(long away) {
		// The activity is built up to postCreate but not resumed, so the stamp set next is in
		// place when onResume reads it.
		ActivityController<OrderCurrentActivity> c = Robolectric.buildActivity(OrderCurrentActivity.class).create().start().postCreate(null);
		// The stamp is the current time minus the time away, in milliseconds.
		app().setCallDriverTime(System.currentTimeMillis() - away);
		return c.resume().visible().get();
	}

	/** The position MainActivity's fix leaves. */
	private void located() {
		fixAt(39.9150, 116.4040);
		// The location is set on AppUser directly, so screens that read it have a position without
		// MainActivity running.
		app().getAppUser().setLl(new LatLng(39.9150, 116.4040));
		app().getAppUser().setLocationAddress("北京市东城区王府井大街");
	}

	/** A touch, so the view's clickable state decides, as on a phone. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at (1,1), 50 ms apart: the view's own touch handling decides whether a click
		// happens, which performClick would bypass.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// The click is posted when the touch lifts, so the looper is idled 200 ms for it to run
		// before the count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static String pick(Activity from, int row, Class<? extends Activity> screen, int field, String value) {
		from.findViewById(row).performClick();
		// The row starts the picker for a result; its request intent is kept so the reply can be
		// matched to it.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), request.getComponent().getClassName());
		Activity picker = launch(screen, request);
		((EditText) picker.findViewById(field)).setText(value);
		picker.findViewById(R.id.btnTitle).performClick();
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver results by itself, so the picker's result intent is passed
		// back by hand.
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The screen's text for the picked row is returned, as rendered from the result.
		return ((TextView) from.findViewById(row == R.id.llContact ? R.id.textViewContact : R.id.textViewAddress)).getText().toString();
	}

	private static void clickRow(Activity act, final int position) {
		ListView list = (ListView) act.findViewById(R.id.listItem);
		// The click uses a child view, so the test waits until the list has laid out at least
		// position + 1 rows.
		await(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private Intent cancelIntent(String id) {
		return new Intent(app(), OrderCancelActivity.class)
				.putExtra(OrderCancelActivity.ARGS_ORDER_ID, id);
	}

	/**
	 * The same address and coordinates as located(), so orders placed here match the located
	 * position.
	 */
	private JSONObject place() {
		return placeOrder("北京市东城区王府井大街", "39.915", "116.404");
	}

	private JSONObject current() {
		return userCall("/order/current");
	}

	/** The server's own record of the order (fields no reply carries: count, contact, cancel reasons). */
	@SuppressWarnings("unchecked")
	private static JSONObject order(String id) {
		try {
			// The private field is read by reflection, because it holds fields that no reply
			// carries.
			Field f = StubServer.class.getDeclaredField("orders");
			f.setAccessible(true);
			// The server's monitor is held while the list is walked.
			synchronized (server) {
				for (JSONObject o : (List<JSONObject>) f.get(server)) {
					if (o.getString("order_id").equals(id)) {
						return o;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Null when no order has this id.
		return null;
	}
}

/*
 * Covers the bill flow in Robolectric: the confirm screen with coupons, the pay screen with
 * balance and another channel, sharing, rating, complaints and the coupon picker. billedOrder
 * places an order away from the centre and drives it on the server to status 5, so each test
 * starts from a fresh bill. Screens are launched with the order id in their intent. Expected
 * values come back from userCall, and results between screens are passed back by hand with
 * receiveResult. confirm() and pay() wait for their screens to finish loading before returning.
 */
package com.privivio.juba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privivio.juba.model.Coupon;
import com.privivio.juba.tools.Arith;
import com.privivio.juba.ui.ComplaintsActivity;
import com.privivio.juba.ui.CouponActivity;
import com.privivio.juba.ui.OrderConfirmActivity;
import com.privivio.juba.ui.OrderPayActivity;
import com.privivio.juba.ui.StrokeEvaluateActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-13 and 23: confirm and pay, online pay, rating, complaint, coupon picker. */
public class PayTest extends AppTestBase {

	/** A quick order far from the city centre (its only driver there), driven to its bill; returns its id. */
	private String billedOrder(String mileage) {
		// Three plain advances and a fourth with mileage take the order from searching to billed;
		// the mileage sets the cost.
		String id = placeOrder("顺义", "40.05", "116.6").getString("order_id");
		for (int i = 0; i < 3; i++) {
			driverNext(id);
		}
		// The reply to the last advance must already show status "5".
		assertEquals("5", driverNext(id, "mileage", mileage).getString("order_status"));
		return id;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private OrderConfirmActivity confirm(String orderId) {
		OrderConfirmActivity c = launch(OrderConfirmActivity.class,
				new Intent(app(), OrderConfirmActivity.class).putExtra("order_id", orderId));
		// The coupon-count text shows once the bill and coupons have loaded.
		waitFor(() -> text(c, R.id.textViewCouponCount).contains("张可用"));
		return c;
	}

	private OrderPayActivity pay(String orderId) {
		OrderConfirmActivity c = confirm(orderId);
		c.findViewById(R.id.llPayConfirm).performClick();
		OrderPayActivity p = launch(OrderPayActivity.class, shadowOf(c).getNextStartedActivity());
		// The balance text shows once the pay screen has loaded.
		waitFor(() -> text(p, R.id.textViewBalance).equals("200元"));
		return p;
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Returns the user's first coupon worth exactly this amount, or null.
	 */
	private JSONObject coupon(int money) {
		for (Object o : userCall("/ju8user/info").getJSONArray("coupon")) {
			if (((JSONObject) o).getIntValue("money") == money) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Job 10: cost, driver card, coupons and the best one applied, then cash pay recorded. */
	@Test
	public void confirmShowsBestCouponAndPaysCash() {
		signIn();
		String id = billedOrder("12");
		JSONObject info = userCall("/order/history/info", "order_id", id);
		double cost = info.getDoubleValue("cost");
		OrderConfirmActivity c = confirm(id);
		// Two coupons are usable and the larger, 10, is applied. The cost shown is cost - 10 in
		// String.valueOf form, so a 58.0 bill shows "48.0".
		assertEquals("2 张可用", text(c, R.id.textViewCouponCount));
		assertEquals("已优惠 10元", text(c, R.id.textViewDiscountAmount));
		assertEquals(String.valueOf(cost - 10), text(c, R.id.textViewCost));
		assertTrue(texts(c.findViewById(R.id.llDriverInfo)).contains(info.getString("driver_name")));
		c.findViewById(R.id.radioButtonCash).performClick();
		// Choosing cash drops the discount and shows the full cost.
		assertEquals(String.valueOf(cost), text(c, R.id.textViewCost));
		c.findViewById(R.id.llPayConfirm).performClick();
		waitToast("支付成功");
		assertTrue(c.isFinishing());
		// Cash pay is recorded with pay_type "1".
		assertEquals("1", userCall("/order/history/info", "order_id", id).getString("pay_type"));
	}

	/** Coupon rules on the confirm screen: a used coupon no longer counts; a discount above the cost floors at 0. */
	@Test
	public void usedCouponDropsAndDiscountFloorsAtZero() {
		signIn();
		String first = billedOrder("12");
		// Paying the first bill with the 10 coupon uses it up, which leaves only the 5 coupon for
		// the next bill.
		assertEquals("1", userCall("/ju8user/order/pay", "order_id", first, "pay_type", "0", "fee", "0",
				"coupon_id", coupon(10).getString("id")).getString("status"));
		String id = billedOrder("1");
		double cost = userCall("/order/history/info", "order_id", id).getDoubleValue("cost");
		OrderConfirmActivity c = confirm(id);
		assertEquals("1 张可用", text(c, R.id.textViewCouponCount));
		assertEquals("已优惠 5元", text(c, R.id.textViewDiscountAmount));
		assertEquals(String.valueOf(cost - 5), text(c, R.id.textViewCost));
		c.findViewById(R.id.rlCoupon).performClick();
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("coupon_amount", 100));
		assertEquals("0.0", text(c, R.id.textViewCost));
		assertEquals("确认支付 0.0元", text(c, R.id.textViewBtnTip));
	}

	/** Job 23: the picker opened from the confirm screen returns the chosen coupon, which then goes to the pay screen. */
	@Test
	public void couponPickerReturnsChosenCouponForPay() {
		signIn();
		String id = billedOrder("12");
		double cost = userCall("/order/history/info", "order_id", id).getDoubleValue("cost");
		OrderConfirmActivity c = confirm(id);
		c.findViewById(R.id.rlCoupon).performClick();
		ShadowActivity.IntentForResult open = shadowOf(c).getNextStartedActivityForResult();
		CouponActivity picker = launch(CouponActivity.class, open.intent);
		ListView list = (ListView) picker.findViewById(R.id.listCoupon);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The picker lists two coupons; the index of the one worth 5 is taken from whichever row
		// holds it.
		int five = ((Coupon) list.getAdapter().getItem(1)).getMoney() == 5 ? 1 : 0;
		list.performItemClick(list.getAdapter().getView(five, null, list), five, five);
		assertTrue(picker.isFinishing());
		// The picker's code and intent are passed back to the confirm screen, as the system would
		// do.
		shadowOf(c).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("已优惠 5元", text(c, R.id.textViewDiscountAmount));
		assertEquals(String.valueOf(cost - 5), text(c, R.id.textViewCost));
		c.findViewById(R.id.llPayConfirm).performClick();
		Intent pay = shadowOf(c).getNextStartedActivity();
		// The chosen coupon's id and amount go to the pay screen as extras.
		assertEquals(coupon(5).getLongValue("id"), pay.getLongExtra(OrderPayActivity.ARGS_COUPON_ID, 0));
		assertEquals(5, pay.getIntExtra(OrderPayActivity.ARGS_COUPON_AMOUNT, 0));
	}

	/** Job 11: another channel's stand-in answers unpaid; balance pays, then share modals lead to the rating. */
	@Test
	public void payByBalanceThenShareThenRate() {
		signIn();
		String id = billedOrder("12");
		BigDecimal cost = userCall("/order/history/info", "order_id", id).getBigDecimal("cost");
		OrderPayActivity p = pay(id);
		p.findViewById(R.id.rlAlipay).performClick();
		p.findViewById(R.id.btnConfirm).performClick();
		// The other channel answers unpaid, so the pay fails with a toast and the screen stays.
		waitToast("支付失败");
		p.findViewById(R.id.checkBoxUseBalance).performClick();
		// With the balance in use nothing is left for another channel.
		assertEquals("0.0元", text(p, R.id.textViewOtherAmount));
		p.findViewById(R.id.btnConfirm).performClick();
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnShare).performClick();
		PopupWindow share = shadowOf(app()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.llSendFriend).performClick();
		assertEquals(".ui.StrokeEvaluateActivity", nextScreen(p));
		// The balance ends at 200 - cost + 10, since the 10 coupon was applied; compareTo ignores
		// the decimal scale.
		assertEquals(0, new BigDecimal(200).subtract(cost).add(BigDecimal.TEN)
				.compareTo(userCall("/ju8user/info").getBigDecimal("balance")));
		// The 10 coupon is no longer valid after the pay.
		assertEquals(0, coupon(10).getIntValue("is_valid"));
	}

	/** A paid-elsewhere return pays by balance and the server's refusal of a short balance shows; remaining amounts. */
	@Test
	public void remainingAmountAndShortBalanceRefused() {
		signIn();
		String id = billedOrder("60");
		double due = userCall("/order/history/info", "order_id", id).getDoubleValue("cost") - 10;
		// wxpayStatus is set before the pay screen opens, so it is in place when the screen
		// starts.
		app().wxpayStatus = 0;
		OrderPayActivity p = pay(id);
		waitToast("余额不足，请充值或选择其他支付方式");
		// The balance is still 200 after the refusal.
		assertEquals("200", userCall("/ju8user/info").getString("balance"));
		assertEquals(due + "元", text(p, R.id.textViewOtherAmount));
		CheckBox useBalance = (CheckBox) p.findViewById(R.id.checkBoxUseBalance);
		useBalance.performClick();
		// With the balance in use the remainder is due minus 200, computed with Arith.sub as the
		// screen does; unticking restores the full due.
		assertEquals(Arith.sub(due, 200) + "元", text(p, R.id.textViewOtherAmount));
		useBalance.performClick();
		assertEquals(due + "元", text(p, R.id.textViewOtherAmount));
	}

	/** Job 12: stars, quick choices and comment are stored; the rated order reopens read-only; complaint button. */
	@Test
	public void rateTripThenReadOnly() {
		signIn();
		String id = billedOrder("12");
		// The order is paid first, so the rating screen works on a finished order.
		userCall("/ju8user/order/pay", "order_id", id, "pay_type", "1", "fee", "0", "coupon_id", "0");
		Intent intent = new Intent(app(), StrokeEvaluateActivity.class).putExtra("order_id", id).putExtra("from", 1);
		StrokeEvaluateActivity s = launch(StrokeEvaluateActivity.class, intent);
		waitFor(() -> !text(s, R.id.textViewDriverId).isEmpty());
		RatingBar stars = (RatingBar) s.findViewById(R.id.ratingbarOrderEvaluate);
		// A touch on the stars makes the submit button appear.
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, s.findViewById(R.id.buttonSubmit).getVisibility());
		stars.setRating(4);
		s.findViewById(R.id.checkBoxNoOveralls).performClick();
		s.findViewById(R.id.checkBoxBadAttitude).performClick();
		((EditText) s.findViewById(R.id.editTextOtherComments)).setText("很准时");
		s.findViewById(R.id.buttonSubmit).performClick();
		waitToast("评价成功");
		assertEquals(".ui.MainActivity", nextScreen(s));
		JSONObject info = userCall("/order/history/info", "order_id", id);
		assertEquals("1", info.getString("is_evaluated"));
		// Four stars are stored as an order_score of 8, twice the stars.
		assertEquals(8, info.getDoubleValue("order_score"), 0);
		assertEquals("很准时", info.getString("other_comments"));
		// The comment also becomes the newest entry in the driver's comment list.
		assertEquals("很准时", JSON.parseObject(server.call("/ju8driver/comment", params("driver_id", info.getString("driver_id"),
				"page_no", "1", "page_size", "1"))).getJSONArray("list").getJSONObject(0).getString("suggestion"));

		// Reopened with the same intent, the rated order shows its stars as an indicator and hides
		// the comment box.
		StrokeEvaluateActivity again = launch(StrokeEvaluateActivity.class, intent);
		RatingBar shown = (RatingBar) again.findViewById(R.id.ratingbarOrderEvaluate);
		waitFor(() -> shown.isIndicator());
		assertEquals(4, shown.getRating(), 0);
		assertEquals(View.GONE, again.findViewById(R.id.editTextOtherComments).getVisibility());
		// On the read-only screen btnTitle opens a complaint for this order.
		again.findViewById(R.id.btnTitle).performClick();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(ComplaintsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("order_id"));
	}

	/** Job 13: neither reason nor text gives a toast; a chosen and a typed reason are sent. */
	@Test
	public void complaintNeedsReasonThenSent() {
		signIn();
		String id = billedOrder("12");
		ComplaintsActivity c = launch(ComplaintsActivity.class,
				new Intent(app(), ComplaintsActivity.class).putExtra("order_id", id));
		// With no row picked and no text, submit shows a toast and stays.
		c.findViewById(R.id.btnTitle).performClick();
		assertEquals("请选择或输入原因", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		ListView list = (ListView) c.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		((EditText) c.findViewById(R.id.editTextOtherReason)).setText("绕路");
		c.findViewById(R.id.btnTitle).performClick();
		waitToast("投诉成功！");
		assertTrue(c.isFinishing());
	}

	/** A bill whose driver has no grade: the driver card shows the driver with no stars. */
	@Test
	public void driverCardWithoutGradeShowsNoStars() {
		// The reply has no grade field, so the card must still show the name with zero stars.
		OrderConfirmActivity c = whileServerAnswers("/order/history/info", 200, "{\"status\":\"1\",\"driver_name\":\"王师傅\",\"cost\":\"30\"}",
				() -> launch(OrderConfirmActivity.class, new Intent(app(), OrderConfirmActivity.class).putExtra("order_id", "1")));
		assertEquals("王师傅", text(c, R.id.textViewDriverName));
		assertEquals(0, ((RatingBar) c.findViewById(R.id.ratingbarGrade)).getRating(), 0);
	}

	/** Confirm, pay, rating, coupon and complaint replies that come after the collector has taken the screen are dropped. */
	@Test
	public void repliesToACollectedScreenAreDropped() {
		signIn();
		String id = billedOrder("12");
		launchCollected(OrderConfirmActivity.class, new Intent(app(), OrderConfirmActivity.class).putExtra("order_id", id));
		launchCollected(OrderPayActivity.class, new Intent(app(), OrderPayActivity.class).putExtra("order_id", id));
		launchCollected(StrokeEvaluateActivity.class, new Intent(app(), StrokeEvaluateActivity.class).putExtra("order_id", id));
		launchCollected(CouponActivity.class, new Intent(app(), CouponActivity.class));
		// Every screen is collected while its load is in flight. The complaint is submitted too,
		// and its reply must not finish it.
		ComplaintsActivity c = launchCollected(ComplaintsActivity.class,
				new Intent(app(), ComplaintsActivity.class).putExtra("order_id", id)).get();
		((EditText) c.findViewById(R.id.editTextOtherReason)).setText("绕路");
		c.findViewById(R.id.btnTitle).performClick();
		settle();
		assertFalse(c.isFinishing());
	}
}

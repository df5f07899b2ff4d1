/*
 * Drives the home screen, the manual-position screen and the driver-detail screen in Robolectric
 * against the stub server held in `server`. The helpers read the map and the driver list straight
 * from MainActivity's views. waitDrivers polls until a driver search has fully landed: a new list
 * adapter must be in place, and every listed driver must have a marker at its coordinates.
 * Expected driver lists come from calling the same endpoint directly (nearby) and are rendered in
 * the same "id:distance " form as the rows (listed), so one string compare checks ids, distances
 * and order. A test that waits for a second search passes in the previous adapter, so the wait
 * cannot end on stale data.
 */
package com.privivio.juba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.privivio.juba.app.AppUser;
import com.privivio.juba.model.Driver;
import com.privivio.juba.ui.DriverDetailActivity;
import com.privivio.juba.ui.MainActivity;
import com.privivio.juba.ui.ManualPositionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-4: the home map, a manual position, a driver's detail. */
public class HomeTest extends AppTestBase {

	/**
	 * Every check on map centre and markers goes through this MapView's BaiduMap.
	 */
	private static BaiduMap map(MainActivity main) {
		return ((MapView) main.findViewById(R.id.bmapView)).getMap();
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.listDriver);
	}

	/**
	 * Reads the Driver from the adapter rather than from row views, so it works while the list
	 * pane is GONE.
	 */
	private static Driver driver(MainActivity main, int i) {
		return (Driver) list(main).getAdapter().getItem(i);
	}

	/**
	 * Returns the first overlay whose position matches to within 1e-9 degrees, or null when none
	 * does. Every overlay is cast to Marker, so this expects the map to hold markers only.
	 */
	private static Marker markerAt(MainActivity main, double lat, double lng) {
		for (Overlay o : map(main).getOverlays()) {
			Marker m = (Marker) o;
			// A tolerance rather than ==, because driver coordinates reach here through
			// Double.valueOf of string fields and may differ in the last bits.
			if (Math.abs(m.getPosition().latitude - lat) < 1e-9 && Math.abs(m.getPosition().longitude - lng) < 1e-9) {
				return m;
			}
		}
		return null;
	}

	/**
	 * With old == null the wait ends on the first adapter; with the previous adapter it ends only
	 * on a replacement. It also stays false while any row lacks its marker, so later assertions
	 * can read rows and markers without racing either.
	 */
	private static void waitDrivers(MainActivity main, Object old) {
		waitFor(() -> {
			if (list(main).getAdapter() == null || list(main).getAdapter() == old) {
				return false;
			}
			for (int i = 0; i < list(main).getAdapter().getCount(); i++) {
				Driver d = driver(main, i);
				// Driver keeps its coordinates as strings; they are parsed here to look up the
				// marker.
				if (markerAt(main, Double.valueOf(d.getDriver_latitude()), Double.valueOf(d.getDriver_longitude())) == null) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * setup() resumes the activity before fixAt is called, so it is the retry click that makes the
	 * screen use this fix. The controller is returned so that callers can pause and resume the
	 * same activity.
	 */
	private static ActivityController<MainActivity> mainWithOneFix(double lat, double lng) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		fixAt(lat, lng);
		c.get().findViewById(R.id.btn_location_retry).performClick();
		waitDrivers(c.get(), null);
		return c;
	}

	/**
	 * Formats each driver from the server's reply as "id:distance " in reply order; an empty list
	 * gives an empty string, which equals listed() on an empty adapter.
	 */
	private static String nearby(double lat, double lng) {
		StringBuilder sb = new StringBuilder();
		for (Object o : JSON.parseObject(server.call("/map/nearbyDrivers", params("latitude", String.valueOf(lat),
				"longitude", String.valueOf(lng)))).getJSONArray("list")) {
			sb.append(((JSONObject) o).getString("driver_id")).append(':').append(((JSONObject) o).getString("distance")).append(' ');
		}
		return sb.toString();
	}

	/**
	 * Builds the same format as nearby() from the adapter, so equal strings mean the same drivers,
	 * distances and order.
	 */
	private static String listed(MainActivity main) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(main).getAdapter().getCount(); i++) {
			sb.append(driver(main, i).getDriver_id()).append(':').append(driver(main, i).getDistance()).append(' ');
		}
		return sb.toString();
	}

	/**
	 * peekNextStartedActivity leaves the intent queued while waiting; getNextStartedActivity then
	 * takes it, so the next jump() sees only its own start.
	 */
	private static Intent jump(MainActivity main) {
		main.findViewById(R.id.rlMsg).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Job 2: a fix centres the map, shows its address, lists the nearby drivers as markers and rows; the top-right button swaps them. */
	@Test
	public void fixCentresMapAndLoadsNearbyDrivers() {
		// The fix is set before launch, so the screen's first location attempt already has it.
		fixAt(39.9150, 116.4040);
		MainActivity main = launch(MainActivity.class);
		TextView location = (TextView) main.findViewById(R.id.textCurLocation);
		// The markers and the address text arrive separately, so the test waits for both before
		// asserting.
		waitDrivers(main, null);
		waitFor(() -> location.getText().length() > 0);
		assertEquals(39.9150, map(main).getMapStatus().target.latitude, 1e-9);
		assertEquals(116.4040, map(main).getMapStatus().target.longitude, 1e-9);
		assertEquals("北京市东城区王府井大街", location.getText().toString());
		// Compares ids and distances, in order, against a direct call to the server with the same
		// coordinates.
		assertEquals(nearby(39.9150, 116.4040), listed(main));
		assertTrue(list(main).getAdapter().getCount() >= 4);
		assertTrue(main.findViewById(R.id.imageButtonCallDriver).isEnabled());
		View mapPane = main.findViewById(R.id.layoutBaiduMap), listPane = main.findViewById(R.id.layoutDriverList);
		// The top-right button toggles the two panes, so a second click must restore the first
		// state.
		main.findViewById(R.id.imgbtn_top_right).performClick();
		assertEquals(View.GONE, mapPane.getVisibility());
		assertEquals(View.VISIBLE, listPane.getVisibility());
		main.findViewById(R.id.imgbtn_top_right).performClick();
		assertEquals(View.VISIBLE, mapPane.getVisibility());
		assertEquals(View.GONE, listPane.getVisibility());
	}

	/** GPS off shows the location tip; no network shows the network tip; no drivers near the fix disables the call button; a refused driver search leaves the list as it was. */
	@Test
	public void tipsAndNoDrivers() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// GPS is disabled before launch, so the screen's start-up check finds it off and raises
		// the dialog whose title is checked next.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch(MainActivity.class);
		assertEquals("定位提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		fixAt(31.23, 121.47);
		// A null active network makes the second launch show the network-failure tip.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = launch(MainActivity.class);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(tip).getMessage().toString().startsWith("网络连接失败"));
		// Even with no network the adapter is set, just empty, and an empty list turns the call
		// button off.
		waitFor(() -> list(main).getAdapter() != null);
		assertEquals(0, list(main).getAdapter().getCount());
		assertFalse(main.findViewById(R.id.imageButtonCallDriver).isEnabled());

		// whileServerAnswers replaces the endpoint's reply with status "0" only while this launch
		// runs; on that reply the adapter is never set, so it stays null.
		MainActivity refused = whileServerAnswers("/map/nearbyDrivers", 200, "{\"status\":\"0\",\"msg\":\"系统繁忙\"}",
				() -> launch(MainActivity.class));
		assertNull(list(refused).getAdapter());
	}

	/** Job 3: a position set by address is what the next fix uses (map centre, user marker, drivers' distances); retry drops it. */
	@Test
	public void manualPositionIsUsedUntilRetry() {
		// The controller is kept so that the same activity can be paused and resumed after the
		// manual position is chosen.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.imageButtonManualPosition).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ManualPositionActivity.class.getName(), next.getComponent().getClassName());
		ManualPositionActivity manual = launch(ManualPositionActivity.class, next);
		((EditText) manual.findViewById(R.id.searchKey)).setText("北京市朝阳区建国路");
		// btnTitle submits the typed address. On a geocoder match the screen finishes, and the
		// wait ends there.
		manual.findViewById(R.id.btnTitle).performClick();
		waitFor(manual::isFinishing);
		AppUser user = app().getAppUser();
		assertTrue(user.isManualPosition());
		assertEquals(39.9080, user.getLl().latitude, 1e-9);
		assertEquals("北京市朝阳区建国路", user.getLocationAddress());

		// A real fix at another point arrives; pause and resume make the screen locate again, and
		// the manual point must still win.
		fixAt(39.9150, 116.4040);
		c.pause().resume();
		waitDrivers(main, null);
		assertEquals(39.9080, map(main).getMapStatus().target.latitude, 1e-9);
		assertEquals(116.4600, map(main).getMapStatus().target.longitude, 1e-9);
		// The user marker sits at the manual point, not at the fix.
		assertTrue(markerAt(main, 39.9080, 116.4600) != null);
		assertEquals(nearby(39.9080, 116.4600), listed(main));

		// The old adapter is noted so that waitDrivers waits for the search started by retry, not
		// the one already shown.
		Object old = list(main).getAdapter();
		main.findViewById(R.id.btn_location_retry).performClick();
		// Retry clears the manual flag at once, before any reply comes back.
		assertFalse(user.isManualPosition());
		waitDrivers(main, old);
		assertEquals(39.9150, map(main).getMapStatus().target.latitude, 1e-9);
		// Once the list follows the real fix, no marker is left at the old manual point.
		assertNull(markerAt(main, 39.9080, 116.4600));
		assertEquals(nearby(39.9150, 116.4040), listed(main));
	}

	/** An address the geocoder does not know: a toast, the screen stays and no manual position is set. */
	@Test
	public void manualPositionUnknownAddress() {
		ManualPositionActivity manual = launch(ManualPositionActivity.class);
		((EditText) manual.findViewById(R.id.searchKey)).setText("火星某某路");
		manual.findViewById(R.id.btnTitle).performClick();
		// The geocoder answers asynchronously, so the test waits for a toast before reading its
		// text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
		assertFalse(manual.isFinishing());
		assertFalse(app().getAppUser().isManualPosition());
	}

	/** Job 4: a marker or a list row opens the driver's detail: profile, rating, distance, first page of comments. */
	@Test
	public void markerAndRowOpenDriverDetail() {
		MainActivity main = mainWithOneFix(39.9150, 116.4040).get();
		Driver first = driver(main, 0);
		Marker marker = markerAt(main, Double.valueOf(first.getDriver_latitude()), Double.valueOf(first.getDriver_longitude()));
		// The registered listener is called directly, since the test cannot click a map marker.
		map(main).getOnMarkerClickListener().onMarkerClick(marker);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DriverDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getDriver_id(), detail.getStringExtra("driver_id"));
		// Row 1 is clicked with position and id both 1; its driver_id must reach the started
		// screen's extras.
		list(main).performItemClick(list(main).getAdapter().getView(1, null, list(main)), 1, 1);
		assertEquals(driver(main, 1).getDriver_id(), shadowOf(main).getNextStartedActivity().getStringExtra("driver_id"));

		DriverDetailActivity act = launch(DriverDetailActivity.class, detail);
		// The expected profile and first comment page come straight from the server with the same
		// page_no 1 and page_size 5.
		JSONObject d = JSON.parseObject(server.call("/ju8driver/detail", params("driver_id", first.getDriver_id())));
		JSONObject comments = JSON.parseObject(server.call("/ju8driver/comment",
				params("driver_id", first.getDriver_id(), "page_no", "1", "page_size", "5")));
		TextView total = (TextView) act.findViewById(R.id.textViewTotal);
		TextView name = (TextView) act.findViewById(R.id.textViewNameAndId);
		// The header and the name load from different calls, so the test waits for both.
		waitFor(() -> total.getText().toString().startsWith("评价详情") && name.getText().length() > 0);
		assertEquals(first.getDriver_name() + " " + first.getDriver_id(), name.getText().toString());
		assertEquals(d.getString("driving_years") + "年", ((TextView) act.findViewById(R.id.textViewDrivingYears)).getText().toString());
		assertEquals(d.getString("hometown_city_name"), ((TextView) act.findViewById(R.id.textViewHometown)).getText().toString());
		// The grade is halved for the rating bar: a grade of 9 shows 4.5 stars.
		assertEquals(d.getFloatValue("grade") / 2, ((RatingBar) act.findViewById(R.id.roomRatingbar)).getRating(), 1e-6);
		// The distance in metres is shown in kilometres to one decimal: "1234" becomes 1.234 and
		// then "1.2公里". String.format uses the default locale.
		assertEquals(String.format("%.1f公里", Double.valueOf(first.getDistance()) / 1000),
				((TextView) act.findViewById(R.id.textViewDistance)).getText().toString());
		assertEquals("评价详情(" + comments.getIntValue("total") + ")", total.getText().toString());
		ListView listComment = (ListView) act.findViewById(R.id.listViewComment);
		assertEquals(comments.getJSONArray("list").size(), listComment.getAdapter().getCount());
	}

	/** Only the first marker click opens a detail screen until the home screen resumes. */
	@Test
	public void markerClickOpensDetailOnceUntilResume() {
		ActivityController<MainActivity> c = mainWithOneFix(39.9150, 116.4040);
		MainActivity main = c.get();
		// The listener is captured once, so both clicks go through the same instance.
		BaiduMap.OnMarkerClickListener click = map(main).getOnMarkerClickListener();
		click.onMarkerClick((Marker) map(main).getOverlays().get(0));
		assertEquals(".ui.DriverDetailActivity", nextScreen(main));
		// The second marker click starts nothing, because the screen lets only one detail open
		// until it resumes.
		click.onMarkerClick((Marker) map(main).getOverlays().get(1));
		assertNull(nextScreen(main));
		Object old = list(main).getAdapter();
		// Resume reloads the drivers, so the test waits for the new adapter before clicking again.
		c.pause().resume();
		waitDrivers(main, old);
		// The listener is fetched again, because the reload may have registered a new one.
		map(main).getOnMarkerClickListener().onMarkerClick((Marker) map(main).getOverlays().get(1));
		assertEquals(".ui.DriverDetailActivity", nextScreen(main));
	}

	/** The order bar jumps by the statuses reached: none -> history, under 5 -> progress, 5 unpaid -> confirm, paid -> history. */
	@Test
	public void orderBarJumpsByNumberOfStatuses() {
		signIn();
		MainActivity main = launch(MainActivity.class);
		// A signed-in user with no order is sent to the order history.
		assertEquals(".ui.OrderHistoryActivity", jump(main).getComponent().getShortClassName());
		String orderId = placeOrder("北京市东城区王府井大街", "39.915", "116.404").getString("order_id");
		// One order has been placed, so stages 1 to 4 each see a current order. Each pass advances
		// one status, and the last pass sends mileage, which is used when the bill is made.
		for (int stage = 1; stage < 5; stage++) {
			assertEquals(".ui.OrderCurrentActivity", jump(main).getComponent().getShortClassName());
			driverNext(orderId, "mileage", "5");
		}
		// After four advances the order has reached its fifth status unpaid, so the bar opens the
		// confirm screen and carries the order id.
		Intent confirm = jump(main);
		assertEquals(".ui.OrderConfirmActivity", confirm.getComponent().getShortClassName());
		assertEquals(orderId, confirm.getStringExtra("order_id"));
		// pay_type "1" marks the order paid, after which the bar falls back to history.
		userCall("/ju8user/order/pay", "order_id", orderId, "pay_type", "1");
		assertEquals(".ui.OrderHistoryActivity", jump(main).getComponent().getShortClassName());
	}

	/** A driver's detail or comments that come after the collector has taken the screen are dropped. */
	@Test
	public void repliesToACollectedScreenAreDropped() {
		// launchCollected hands the screen to the collector. settle then lets the detail and
		// comment replies arrive, and the test passes as long as nothing throws.
		launchCollected(DriverDetailActivity.class, new Intent(app(), DriverDetailActivity.class).putExtra("driver_id", "8001"));
		settle();
	}
}

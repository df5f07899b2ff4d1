/*
 * Provides the harness every test shares. A StubServer starts once per class load and its URL goes
 * into the server.url system property. Helpers create and sign in fresh accounts and call the
 * server as that user. Waits run the main looper until replies from worker threads are handled.
 * settle runs after each test and compares live threads with those noted before it, so one test's
 * requests cannot reach the next. Reflection helpers clear handler weak references to mimic a
 * collected screen, and temporarily install a handler on the server for error replies.
 */
package com.privivio.juba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privivio.juba.app.Ju8Application;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Shared by the tests: one replacement server per JVM, on a free local port, and the waits for its replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so the server starts once and is shared by every subclass in the JVM; port 0 lets
	 * the system choose a free port.
	 */
	protected static final StubServer server = startServer();

	private static StubServer startServer() {
		try {
			StubServer s = StubServer.start(0);
			// Set before any test runs, so code reading server.url finds this server.
			System.setProperty("server.url", s.getUrl());
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Seeds the phone counter from uptime, so repeated runs against one server tend to use new
	 * numbers; every test shares the counter.
	 */
	private static int phones = (int) (SystemClock.uptimeMillis() % 1000);

	private Set<Thread> threadsBefore;

	@Before
	public void noteThreads() {
		// Snapshot of the live threads before each test; settle treats any new thread whose name
		// starts with Thread- as this test's request.
		threadsBefore = Thread.getAllStackTraces().keySet();
	}

	/** Idles until the requests this test started have ended and their replies are handled; after each test too, so none reaches the next. */
	@After
	public void settle() {
		// Done when no new default-named thread is alive; threads given other names are not waited
		// for.
		BooleanSupplier done = () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("Thread-") && !threadsBefore.contains(t));
		do {
			waitFor(done);
			// Idling again after the threads end runs the replies they posted; the loop repeats if
			// that idle started new requests.
			shadowOf(Looper.getMainLooper()).idle();
		} while (!done.getAsBoolean());
	}

	protected Ju8Application app() {
		return (Ju8Application) RuntimeEnvironment.getApplication();
	}

	/** A fresh account on the server, signed in on the app as LoginActivity would leave it. */
	protected String signIn() {
		// %04d pads the counter to four digits after the fixed prefix, so 42 becomes 0042; counts
		// past 9999 make a longer number.
		String phone = String.format("1380000%04d", ++phones);
		// Asks for a code first, then logs in with the code the server recorded for that phone.
		server.call("/ju8user/getCode", params("phone_number", phone));
		String token = JSON.parseObject(
				server.call("/ju8user/login", params("phone_number", phone, "verify_code", server.lastCode(phone))))
				.getString("token_id");
		app().getAppUser().setPhoneNumber(phone);
		app().getAppUser().setTokenId(token);
		return phone;
	}

	/** A request of the signed-in user, with the phone and token the app sends. */
	protected JSONObject userCall(String path, String... kv) {
		Map<String, String> p = params(kv);
		// Phone and token are put last, so they override any keys of the same name passed in.
		p.put("phone_number", app().getAppUser().getPhoneNumber());
		p.put("token_id", app().getAppUser().getTokenId());
		return JSON.parseObject(server.call(path, p));
	}

	/** A quick order of the signed-in user at the point, for one driver; the server's reply. */
	protected JSONObject placeOrder(String address, String latitude, String longitude) {
		return userCall("/order/place/quick", "address", address, "latitude", latitude, "longitude", longitude,
				"driver_number", "1", "contact_phone_number", app().getAppUser().getPhoneNumber());
	}

	/** The driver's side moves the order one stage on (the bill step takes mileage and the destination). */
	protected static JSONObject driverNext(String orderId, String... kv) {
		Map<String, String> p = params(kv);
		p.put("order_id", orderId);
		return JSON.parseObject(server.call("/stub/driver/next", p));
	}

	/**
	 * Keys and values alternate; an odd count throws on the last key, and a repeated key keeps its
	 * later value.
	 */
	protected static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second limit, so a reply that never comes fails the test with "timed out" instead of
		// hanging.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before checking, so replies already posted count towards the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup takes the Activity through create, start, post-create, resume and visible before
		// returning it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Stands in for the collector taking a closed screen: the weak references that its reply handlers hold are cleared. */
	protected static void collect(Object screen) {
		try {
			for (Field f : screen.getClass().getDeclaredFields()) {
				// Clears every WeakReference field inside each Handler field; a handler that
				// reaches its Activity through one then gets null. A null handler field throws.
				if (Handler.class.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					Object handler = f.get(screen);
					for (Field r : handler.getClass().getDeclaredFields()) {
						if (r.getType() == WeakReference.class) {
							r.setAccessible(true);
							((WeakReference<?>) r.get(handler)).clear();
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen opened as the collector leaves it once closed: the replies to what it asks find no screen. */
	protected static <T extends Activity> ActivityController<T> launchCollected(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// Cleared before setup, so even requests started in onCreate meet an empty reference.
		collect(c.get());
		return c.setup();
	}

	/** Runs the steps and settles while the server answers the path with this status and body; what the steps return. */
	protected <T> T whileServerAnswers(String path, int status, String body, Supplier<T> steps) {
		try {
			// Reaches the server's private HttpServer field named server by reflection.
			Field f = StubServer.class.getDeclaredField("server");
			f.setAccessible(true);
			HttpServer http = (HttpServer) f.get(server);
			// Every request to the path gets this status and the body as UTF-8 JSON.
			HttpContext context = http.createContext(path, ex -> {
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				ex.sendResponseHeaders(status, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			try {
				T result = steps.get();
				// Settles inside the try, so replies to the steps' requests arrive while this
				// context is still installed.
				settle();
				return result;
			} finally {
				// Removed in finally, so later tests reach the normal handler even when the steps
				// throw.
				http.removeContext(context);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The Activity that the manifest names for the launcher. */
	protected String launcher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// Takes the first match; throws if the manifest declares no launcher Activity for the
		// package.
		return app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
	}

	/** Where the activity went next, or null. */
	protected static String nextScreen(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The short class name is relative to the package, e.g. .ui.ChargeActivity; the result is
		// null when nothing was started or the Intent has no component.
		return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName();
	}

	/** A device fix at the point, as the location provider would report it. */
	protected static void fixAt(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// The GPS provider is enabled and given a last known location, which is what
		// getLastKnownLocation then returns.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Every text shown under the view, for asserting what the user sees. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Only shown TextViews count, so hidden views stay out of assertions; buttons and edit
		// fields count as TextViews.
		if (view instanceof TextView && view.isShown()) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		// Depth-first with children in index order, so texts come out in layout order, one per
		// line.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}

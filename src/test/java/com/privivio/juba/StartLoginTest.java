/*
 * Drives the app's start, SMS login, side menu and expired session under Robolectric against a
 * test server, and runs the Test main. Each test launches activities, clicks views, and idles the
 * main looper so that posted work and countdown ticks run. It then checks the next started screen,
 * the latest toast, shared preferences and the app user. The helpers type, tap and getCode all
 * read the shared login field, so a test must assign it before using them. Phone numbers come from
 * one static counter, so the tests in a run ask the server for different numbers.
 */
package com.privivio.juba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.privivio.juba.ui.AccountActivity;
import com.privivio.juba.ui.LoginActivity;
import com.privivio.juba.ui.MainActivity;
import com.privivio.juba.ui.SplashActivity;
import com.privivio.juba.ui.TrustAgreementActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 5, 17, 24, 25: start, SMS login, side menu, expired session, the Test main. */
public class StartLoginTest extends AppTestBase {

	/**
	 * Seeded from the clock so separate runs are likely to start at different numbers; the modulo
	 * keeps the seed below 10000.
	 */
	private static int phones = (int) (System.nanoTime() % 10000);

	/**
	 * Pre-increments the counter and keeps its last four digits, always giving 11 characters: with
	 * phones at 41 it returns "13700710042", and at 9999 it wraps to "13700710000".
	 */
	private static String newPhone() {
		return String.format("1370071%04d", ++phones % 10000);
	}

	private LoginActivity login;

	/**
	 * Sets the text without idling the looper, so only reactions that run at once, such as
	 * enabling the get-code button, are visible right after.
	 */
	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	/**
	 * Idling runs what the click posted to the main looper (toasts, the first countdown tick)
	 * without moving the clock forward.
	 */
	private void tap(int id) {
		login.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button getCode() {
		return (Button) login.findViewById(R.id.btnGetVerifyCode);
	}

	/**
	 * Each call launches a new home screen, so the menu is built from the current login state; the
	 * assert reports a menu that failed to open here rather than as missing text later.
	 */
	private MainActivity openMenu() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.imageViewTopLeft).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		return main;
	}

	/** Job 1: first run shows the agreement; accepting stores the flag and opens home; refusing closes; later runs go home. */
	@Test
	public void startShowsAgreementOnceThenHome() {
		// launcher() must name the splash screen as the start activity.
		assertEquals(SplashActivity.class.getName(), launcher());
		SplashActivity splash = launch(SplashActivity.class);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(".ui.TrustAgreementActivity", next.getComponent().getShortClassName());
		assertTrue(splash.isFinishing());
		// Both agreement screens are new instances from the same intent; refusing stores nothing,
		// so the second launch still starts from the first-run state.
		TrustAgreementActivity refused = launch(TrustAgreementActivity.class, next);
		refused.findViewById(R.id.buttonRefuse).performClick();
		assertTrue(refused.isFinishing());
		assertNull(nextScreen(refused));
		assertFalse(app().getSharedPreferences().getBoolean("accept_agreement", false));

		TrustAgreementActivity agreement = launch(TrustAgreementActivity.class, next);
		agreement.findViewById(R.id.buttonAccept).performClick();
		assertTrue(app().getSharedPreferences().getBoolean("accept_agreement", false));
		assertEquals(".ui.MainActivity", nextScreen(agreement));
		assertTrue(agreement.isFinishing());
		// Once the flag is stored, the splash screen goes straight to home.
		assertEquals(".ui.MainActivity", nextScreen(launch(SplashActivity.class)));
	}

	/** Job 5: phone, code from the server, login; the user is kept and the side menu shows the phone. */
	@Test
	public void smsLoginKeepsUserAndMenuShowsPhone() {
		String phone = newPhone();
		login = launch(LoginActivity.class);
		type(R.id.editTextPhone, phone);
		tap(R.id.btnGetVerifyCode);
		// Right after the tap only immediate work has run, so the countdown still shows its full
		// 60 and the button stays disabled.
		assertEquals("获取中(60)", getCode().getText().toString());
		assertFalse(getCode().isEnabled());
		// The code reaches the server asynchronously, so this polls until the server has recorded
		// one for this phone.
		waitFor(() -> server.lastCode(phone) != null);
		type(R.id.editTextVerifyCode, server.lastCode(phone));
		tap(R.id.btnLogin);
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, app().getAppUser().getPhoneNumber());
		String token = app().getAppUser().getTokenId();
		// Proves the kept token is live: the server's info call with it answers status "1".
		assertEquals("1", JSON.parseObject(server.call("/ju8user/info", params("phone_number", phone, "token_id", token)))
				.getString("status"));

		MainActivity main = openMenu();
		// The menu fills in asynchronously, so this polls for the phone rather than reading the
		// text once.
		waitFor(() -> texts(main.findViewById(R.id.menu_frame)).contains(phone));
	}

	/** Job 17: signed in the menu shows the summary and opens the pages; logged out it invites login and guarded rows open login. */
	@Test
	public void sideMenuSummaryThenLoggedOut() {
		String phone = signIn();
		MainActivity signed = openMenu();
		waitFor(() -> texts(signed.findViewById(R.id.menu_frame)).contains(phone));
		String menu = texts(signed.findViewById(R.id.menu_frame));
		assertFalse(menu.contains("点击登录"));
		// The menu text is passed as the message so that a failure shows what the menu really
		// said.
		assertTrue(menu, menu.contains("先生") && menu.contains("余额 ￥ 200") && menu.contains("优惠券 2 张"));
		signed.findViewById(R.id.rlHistoryOrder).performClick();
		assertEquals(".ui.OrderHistoryActivity", nextScreen(signed));
		signed.findViewById(R.id.textViewCoupon).performClick();
		// The coupon row opens the account screen, and the intent extra must select its coupon
		// page.
		Intent account = shadowOf(signed).getNextStartedActivity();
		assertEquals(".ui.AccountActivity", account.getComponent().getShortClassName());
		assertEquals(AccountActivity.PAGE_COUPON, account.getIntExtra(AccountActivity.ARGS_PAGE, -1));
		signed.findViewById(R.id.layout_header).performClick();
		assertEquals(".ui.UserInfoActivity", nextScreen(signed));

		// After logout a new home screen is opened so the menu is rebuilt in the logged-out state.
		app().logout();
		MainActivity main = openMenu();
		String out = texts(main.findViewById(R.id.menu_frame));
		assertTrue(out, out.contains("点击登录") && out.contains("余额 ￥ 0") && !out.contains(phone));
		int[] guarded = {R.id.rlHistoryOrder, R.id.rlCharge, R.id.textViewBalance, R.id.textViewCoupon, R.id.layout_header,
				R.id.imgBtnLogin};
		// Each guarded row must start the login screen, one click at a time.
		for (int id : guarded) {
			main.findViewById(id).performClick();
			assertEquals(".ui.LoginActivity", nextScreen(main));
		}
		// Price and message centre stay open to logged-out users.
		main.findViewById(R.id.rlPrice).performClick();
		assertEquals(".ui.PriceActivity", nextScreen(main));
		main.findViewById(R.id.rlMsgCenter).performClick();
		assertEquals(".ui.MsgCenterActivity", nextScreen(main));
	}

	/** Job 24: a session the server no longer knows sends the user to the login screen; the menu then drops the user. */
	@Test
	public void expiredSessionOpensLogin() {
		signIn();
		// A token the server does not know makes the next query fail as an expired session would.
		app().getAppUser().setTokenId("expired");
		launch(AccountActivity.class);
		waitFor(() -> "查询数据失败。".equals(ShadowToast.getTextOfLatestToast()));
		// The login screen is started from the application, not the account activity, so it is
		// read from the app's shadow.
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = openMenu();
		// The user is dropped asynchronously; once the phone is null, the menu must invite login
		// and the stored token must be gone.
		waitFor(() -> app().getAppUser().getPhoneNumber() == null);
		assertTrue(texts(main.findViewById(R.id.menu_frame)).contains("点击登录"));
		assertNull(app().getSharedPreferences().getString("token_id", null));
	}

	/** Job 25: the Test main prints its lines. */
	@Test
	public void testMainPrintsItsLines() {
		// Output is sent to a buffer with autoflush, and restored in finally so a throwing main
		// does not leave later output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			com.privivio.juba.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed, printed.startsWith("aaa 1.2 bbbb\n22\n"));
		assertTrue(printed, printed.contains("\n0.01\n0\n100\n100\n"));
	}

	/** The get-code button: only for a valid cellphone, once a minute (kept across screens), countdown then ready again. */
	@Test
	public void getCodeButtonRules() {
		login = launch(LoginActivity.class);
		assertFalse(getCode().isEnabled());
		// Rejected in turn: 10 digits, 12 digits, a leading 12, a leading 2, and a letter in the
		// last place.
		for (String bad : new String[] {"1380000123", "138000012345", "12800001234", "23800001234", "1380000123a"}) {
			type(R.id.editTextPhone, bad);
			assertFalse(bad, getCode().isEnabled());
		}
		String phone = newPhone();
		type(R.id.editTextPhone, phone);
		assertTrue(getCode().isEnabled());
		tap(R.id.btnGetVerifyCode);
		waitFor(() -> server.lastCode(phone) != null);
		String first = server.lastCode(phone);
		// The request time is stored in preferences, which is how the once-a-minute limit survives
		// a new login screen.
		long stored = app().getSharedPreferences().getLong("get_verify_code_time", 0);
		assertTrue(Math.abs(System.currentTimeMillis() - stored) < 10000);
		// Moves the looper clock 30 seconds, so the countdown shows a value in the thirties.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(getCode().getText().toString().startsWith("获取中(3"));
		assertFalse(getCode().isEnabled());
		// 31 more seconds make 61 in all, past the 60-second countdown, so the button is ready
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("获取验证码", getCode().getText().toString());
		assertTrue(getCode().isEnabled());

		// A second login screen for the same phone, tapped within a minute of the stored time, is
		// refused and resumes the countdown from the seconds left (two digits).
		login = launch(LoginActivity.class);
		type(R.id.editTextPhone, phone);
		tap(R.id.btnGetVerifyCode);
		assertEquals("一分钟只能获取一次验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(getCode().getText().toString().matches("获取中\\(\\d\\d\\)"));
		assertFalse(getCode().isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", getCode().getText().toString());
		assertTrue(getCode().isEnabled());

		// Backdates the stored time by 61 seconds: if stored is 1,000,000 it becomes 939,000, at
		// least 61,000 ms before now, so the limit no longer applies and a full 60-second
		// countdown starts.
		app().getSharedPreferences().edit().putLong("get_verify_code_time", stored - 61000).commit();
		tap(R.id.btnGetVerifyCode);
		assertEquals("获取中(60)", getCode().getText().toString());
		// A fresh request overwrites the stored time with the current one, which is not earlier
		// than the first.
		assertTrue(app().getSharedPreferences().getLong("get_verify_code_time", 0) >= stored);
	}

	/** Login refusals: bad phone, blank code, a code the server rejects (no token kept, screen stays). */
	@Test
	public void loginRefusals() {
		String phone = newPhone();
		login = launch(LoginActivity.class);
		// The phone is checked before the code, so a bad phone wins even with a code typed.
		type(R.id.editTextPhone, "1380000123");
		type(R.id.editTextVerifyCode, "1234");
		tap(R.id.btnLogin);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(R.id.editTextPhone, phone);
		// A code of spaces counts as blank.
		type(R.id.editTextVerifyCode, "  ");
		tap(R.id.btnLogin);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		// Requested straight from the server so there is a known code to differ from.
		server.call("/ju8user/getCode", params("phone_number", phone));
		String code = server.lastCode(phone);
		// Picks a code that surely differs from the real one: "0001" if the server sent "0000",
		// else "0000".
		type(R.id.editTextVerifyCode, code.equals("0000") ? "0001" : "0000");
		tap(R.id.btnLogin);
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected code leaves the screen open and keeps no token, neither in the user nor in
		// preferences.
		assertFalse(login.isFinishing());
		assertNull(app().getAppUser().getTokenId());
		assertNull(app().getSharedPreferences().getString("token_id", null));
	}

	/** A login or menu reply that comes after the collector has taken its screen is dropped. */
	@Test
	public void repliesToACollectedScreenAreDropped() {
		String phone = newPhone();
		server.call("/ju8user/getCode", params("phone_number", phone));
		login = launchCollected(LoginActivity.class, new Intent(app(), LoginActivity.class)).get();
		type(R.id.editTextPhone, phone);
		type(R.id.editTextVerifyCode, server.lastCode(phone));
		tap(R.id.btnLogin);
		settle();
		// The login reply reached a collected screen and was dropped, so the screen never
		// finishes.
		assertFalse(login.isFinishing());

		signIn();
		ActivityController<MainActivity> home = launchCollected(MainActivity.class, new Intent(app(), MainActivity.class));
		settle();
		// The menu fragment is collected before pause and resume ask for a refresh; nothing is
		// asserted, so the test passes as long as that late reply throws nothing.
		collect(home.get().getSupportFragmentManager().findFragmentById(R.id.menu_frame));
		home.pause().resume();
		settle();
	}
}

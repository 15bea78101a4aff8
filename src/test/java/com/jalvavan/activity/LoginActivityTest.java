/*
 * Drives the login screen through Robolectric against a local portal server. The server records
 * each request as a string of the form "16668/<number> <json body>", and most assertions read
 * those records. Each test starts the game with Flow, reaches LoginActivity, taps a button or
 * answers a dialog, and follows the chain to RoleActivity, whose shown name is compared with what
 * was sent. Google, Facebook and Naver accounts are handed over beforehand through
 * setAccountForSignIn, so the provider steps finish without any screen of theirs. A test takes the
 * request count before an action so that sent only searches what that action caused.
 */
package com.jalvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.evnovex.jalvavan.AppActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.jalvavan.Flow;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import portal.PortalServer;

/** The login screen: quick login, Google, Facebook and Naver, saved login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private PortalServer portal;
	private AppActivity app;

	@Before
	public void setUp() {
		portal = Flow.portal();
		Flow.reset();
		app = Flow.startGame();
	}

	@After
	public void tearDown() {
		Flow.finish();
	}

	@Test
	public void quickLoginMakesDeviceAccountAndOpensRoleScreen() throws Exception {
		LoginActivity login = Flow.loginScreen(app);
		int before = portal.requests().size();
		Flow.click(login, "textView20");
		assertEquals(Flow.text("String_043"), Flow.dialogMessage());
		Flow.pressYes();
		RoleActivity role = roleAfter(login);

		// The tap's first request is 517. The 518 that follows in the same range carries the
		// loginid that the role screen receives in its roledata extra, shows, and saves as the
		// fast account with login type 1.
		assertTrue(portal.requests().get(before).startsWith("16668/517 "));
		String loginid = sent(before, "518").getString("loginid");
		assertEquals(loginid, new JSONObject(role.getIntent().getStringExtra("roledata")).getString("loginid"));
		assertEquals(loginid, shown(role));
		SharedPreferences prefs = role.getSharedPreferences("RoleData", Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("LoginType", 0));
		assertEquals(loginid, prefs.getString("FastAccount", ""));
	}

	/** Every request class answers a refused connection with the network-error text (String_050). */
	@Test
	public void portalDownShowsNetworkError() {
		LoginActivity login = Flow.loginScreen(app);
		portal.stop();
		try {
			Flow.click(login, "textView20");
			Flow.pressYes();
			// Waits until the progress dialog has been replaced, so the message read next is the
			// error dialog and not the wait indicator.
			Flow.settle(() -> !(Flow.latestDialog() instanceof ProgressDialog));
			assertEquals(Flow.text("String_050"), Flow.dialogMessage());
			assertNull(shadowOf(login).peekNextStartedActivity());
		} finally {
			// Runs whether or not the assertions pass, and calls Flow.portal() again after the
			// stop above; setUp uses the same call to obtain the portal.
			Flow.portal();
		}
	}

	@Test
	public void googleFacebookAndNaverSignInOpenRoleScreen() throws Exception {
		// One suffix makes all three provider ids new to the portal, and each sign-in is then
		// checked by its own request number and id field.
		String id = unique();
		GoogleSignInApi.setAccountForSignIn("gp" + id, "Gina", "http://pic.example/g.png");
		LoginManager.setAccountForSignIn("fb" + id, "Fiona", "http://pic.example/f.png");
		OAuthLogin.setAccountForSignIn("nv" + id, "Nari");
		LoginActivity login = Flow.loginScreen(app);

		int before = portal.requests().size();
		RoleActivity role = signIn(login, "Btn_login_002");
		assertEquals("gp" + id, sent(before, "525").getString("gpid"));
		assertEquals("Gina", shown(role));

		before = portal.requests().size();
		role = signIn(switchAccount(role), "Btn_login_004");
		// The Facebook request carries the account id with "tfb" in front of it: an id of "fbk3x"
		// is sent as "tfbfbk3x".
		assertEquals("tfbfb" + id, sent(before, "535").getString("fbcompanyid"));
		assertEquals("Fiona", shown(role));

		before = portal.requests().size();
		role = signIn(switchAccount(role), "Btn_login_005");
		assertEquals("nv" + id, sent(before, "530").getString("naverid"));
		assertEquals("Nari", shown(role));
	}

	@Test
	public void cancelledSignInLeavesButtonsUsable() {
		LoginActivity login = Flow.loginScreen(app);
		// For every provider, a sign-in that ends cancelled must still leave Google's button able
		// to start a new sign-in screen. The button's name serves as the failure message.
		for (String button : new String[] {"Btn_login_002", "Btn_login_004", "Btn_login_005"}) {
			Flow.click(login, button);
			// no account was handed: Google's screen comes back cancelled, Facebook and Naver cancel
			cancelGoogle(login);
			// Google's button shows whether a sign-in can start again.
			Flow.click(login, "Btn_login_002");
			assertNotNull(button, cancelGoogle(login));
		}
	}

	@Test
	public void savedLoginOfEachTypeSignsInAgainWithoutTap() throws Exception {
		String id = unique();
		String name = "s" + id;
		HttpSend.Post(GameValue.getSdkUrl() + ":16668/508", "{\"name\":\"" + name + "\",\"password\":\"secret1\"}");
		GoogleSignInApi.setAccountForSignIn("gp" + id, "Gina", "http://pic.example/g.png");
		LoginManager.setAccountForSignIn("fb" + id, "Fiona", "http://pic.example/f.png");
		OAuthLogin.setAccountForSignIn("nv" + id, "Nari");

		RoleActivity role = Flow.quickLogin(app);
		String fast = shown(role);
		role = relogin("518", fast);

		// The fast account has to confirm before switching, hence pressYes before the login screen
		// is taken.
		Flow.click(role, "Btn_Role_005");
		Flow.pressYes();
		LoginActivity login = Flow.next(role, LoginActivity.class);
		Flow.click(login, "Btn_login_003");
		// The account screen is started for a result. Its record is only peeked, not removed, so
		// it can be passed to receiveResult together with the manager's own result code and intent
		// once that screen finishes.
		Intent started = shadowOf(login).peekNextStartedActivityForResult().intent;
		LoginMgrActivity mgr = Flow.next(login, LoginMgrActivity.class);
		Flow.type(mgr, "Edit_login001", name);
		Flow.type(mgr, "Edit_login002", "secret1");
		Flow.click(mgr, "Btn_login002");
		Flow.settle(mgr::isFinishing);
		shadowOf(login).receiveResult(started, shadowOf(mgr).getResultCode(), shadowOf(mgr).getResultIntent());
		role = relogin("507", shown(Flow.next(login, RoleActivity.class)));

		// Each provider sign-in becomes the saved login in turn, so each relogin that follows
		// expects that provider's request: 525, 535 and 530.
		role = relogin("525", shown(signIn(switchAccount(role), "Btn_login_002")));
		role = relogin("535", shown(signIn(switchAccount(role), "Btn_login_004")));
		relogin("530", shown(signIn(switchAccount(role), "Btn_login_005")));
	}

	/** Lua asks for the login again: the screen signs in by itself with the saved type. */
	private RoleActivity relogin(String number, String name) throws Exception {
		int before = portal.requests().size();
		// There is no tap here: the login screen must reach RoleActivity on its own, using the
		// type the previous sign-in saved.
		RoleActivity role = roleAfter(Flow.loginScreen(app));
		assertNotNull(sent(before, number));
		assertEquals(name, shown(role));
		return role;
	}

	private RoleActivity signIn(LoginActivity login, String button) {
		Flow.click(login, button);
		if (button.equals("Btn_login_002")) {
			// Google's screen is recorded both as started for a result and as started, so both
			// records are drained. The screen then gets RESULT_OK, with the request intent itself
			// as the returned data.
			Intent i = shadowOf(login).getNextStartedActivityForResult().intent;
			shadowOf(login).getNextStartedActivity();
			shadowOf(login).receiveResult(i, Activity.RESULT_OK, i);
		}
		return roleAfter(login);
	}

	/** Cancels the Google sign-in screen the login screen started; null when none was started. */
	private static Intent cancelGoogle(LoginActivity login) {
		// The record of started activities is the app's, so the last one may be another screen's.
		ShadowActivity.IntentForResult started = shadowOf(login).peekNextStartedActivityForResult();
		// Request code 101 marks Google's screen here. Any other entry, or none, gives null and
		// nothing is delivered.
		if (started == null || started.requestCode != 101) {
			return null;
		}
		shadowOf(login).getNextStartedActivityForResult();
		shadowOf(login).getNextStartedActivity();
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		Flow.settle(() -> true);
		return started.intent;
	}

	/** The role screen's login button, as a non-fast account sees it. */
	private static LoginActivity switchAccount(RoleActivity role) {
		Flow.click(role, "Btn_Role_005");
		return Flow.next(role, LoginActivity.class);
	}

	private static RoleActivity roleAfter(LoginActivity login) {
		return Flow.next(login, RoleActivity.class);
	}

	private static String shown(RoleActivity role) {
		return ((TextView) Flow.view(role, "tView_Role_101")).getText().toString();
	}

	/** The body of the first request of that number among the portal's requests from index before on. */
	private JSONObject sent(int before, String number) throws Exception {
		List<String> requests = portal.requests();
		for (String r : requests.subList(before, requests.size())) {
			if (r.startsWith("16668/" + number + " ")) {
				// The body is everything after the first space: "16668/525 {\"gpid\":\"gp1\"}"
				// gives the JSON object holding gpid gp1.
				return new JSONObject(r.substring(r.indexOf(' ') + 1));
			}
		}
		throw new AssertionError("no " + number + " in " + requests.subList(before, requests.size()));
	}

	private static String unique() {
		// The nanosecond clock in base 36 gives a short suffix that differs between calls, so test
		// ids are unlikely to match accounts the portal already holds.
		return Long.toString(System.nanoTime(), 36);
	}
}

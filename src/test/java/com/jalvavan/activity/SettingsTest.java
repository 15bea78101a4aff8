/*
 * Checks the settings screen reached from RoleActivity, the rows it offers for each login type,
 * and what each option then does. The options lead through BindOldAccActivity, BindNewAccActivity,
 * ChangePassActivity and the provider sign-ins. Results travel from child to parent by hand:
 * deliver feeds a finished screen's result code and intent to the screen that started it, then
 * runs the main looper. Other devices are imitated by posting JSON straight to the portal's port
 * and number. Every refusal is read as the code shown in a dialog, and unique names keep the
 * accounts of different tests apart on the shared portal.
 */
package com.jalvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evnovex.jalvavan.AppActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.jalvavan.Flow;
import com.jalvavan.common.GameValue;
import com.nhn.android.naverlogin.OAuthLogin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * RoleActivity's settings (SettingActivity, request 13) show the rows of the login type, and
 * each option they hand back to RoleActivity works against the portal.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Keys of the four row labels a fast account sees, in order from Setting_text_01 to
	 * Setting_text_04.
	 */
	private static final String[] FAST_ROWS = {"setting_link_account", "setting_link_facebook", "setting_link_google",
			"setting_link_naver"};
	/**
	 * Appended by unique, so two names taken in quick succession still differ.
	 */
	private static int counter;
	private PortalServer portal;

	@Before
	public void setUp() {
		portal = Flow.portal();
		Flow.reset();
	}

	@After
	public void tearDown() {
		Flow.finish();
	}

	/** Reskind 3, BindOldAccActivity type 4: a wrong password shows the portal's code; then 510 and 507; the guest line makes a new guest. */
	@Test
	public void fastAccountBindsToExistingAccount() {
		String name = unique();
		String loginid = register(name, "secret1");
		RoleActivity role = Flow.quickLogin(Flow.startGame());
		String fastId = GameValue.getLoginid();
		setting(role, "Setting_btn_01", FAST_ROWS);
		BindOldAccActivity bind = Flow.next(role, BindOldAccActivity.class);

		bindOld(bind, name, "secret2");
		// A wrong password leaves the bind screen open with the portal's code "03". The right one
		// finishes it, and the role screen switches to the existing account's loginid and name.
		assertEquals("03", answer());
		assertFalse(bind.isFinishing());

		bindOld(bind, name, "secret1");
		deliver(role, bind);
		assertEquals(name, shownName(role));
		assertEquals(loginid, GameValue.getLoginid());
		assertTrue(sent("16668/510").contains("\"loginid\":\"" + fastId + "\""));
		assertTrue(sent("16668/507").contains("\"name\":\"" + name + "\""));

		// the guest line no longer reuses the merged guest account: a new one is made (517)
		Flow.click(role, "Btn_Role_005");
		int before = portal.requests().size();
		RoleActivity guest = Flow.quickLogin(Flow.next(role, LoginActivity.class));
		assertTrue(portal.requests().get(before).startsWith("16668/517 "));
		assertFalse(fastId.equals(shownName(guest)));
		assertEquals(GameValue.getLoginid(), shownName(guest));
	}

	/** BindOldAccActivity's create button, BindNewAccActivity bindKind 1: its checks, a taken name, then 509 and 507; no guest is saved. */
	@Test
	public void fastAccountBindsToNewAccount() {
		String taken = unique();
		String name = unique();
		register(taken, "secret9");
		RoleActivity role = Flow.quickLogin(Flow.startGame());
		String fastId = GameValue.getLoginid();
		setting(role, "Setting_btn_01", FAST_ROWS);
		BindOldAccActivity bind = Flow.next(role, BindOldAccActivity.class);
		Flow.click(bind, "Btn_login001");
		BindNewAccActivity create = Flow.next(bind, BindNewAccActivity.class);
		int before = portal.requests().size();

		fill(create, name, "secret1", "secret1");
		Flow.click(create, "Btn_Create001");
		assertEquals(Flow.text("String_139"), ShadowToast.getTextOfLatestToast());
		Flow.click(create, "cbx_create");
		fill(create, "abc", "secret1", "secret1");
		Flow.click(create, "Btn_Create001");
		// Local checks in order: the agreement box (off at first), a name of "abc" (String_101),
		// then differing passwords (String_100). None of them reaches the portal, as the unchanged
		// request count shows.
		assertEquals(Flow.text("String_101"), ShadowToast.getTextOfLatestToast());
		fill(create, name, "secret1", "secret2");
		Flow.click(create, "Btn_Create001");
		assertEquals(Flow.text("String_100"), ShadowToast.getTextOfLatestToast());
		assertEquals(before, portal.requests().size());

		fill(create, taken, "secret1", "secret1");
		Flow.click(create, "Btn_Create001");
		assertEquals("04", answer());

		fill(create, name, "secret1", "secret1");
		Flow.click(create, "Btn_Create001");
		// Two hand-offs: the create screen's result goes to the bind screen, which then finishes
		// and passes its own result to the role screen.
		deliver(bind, create);
		deliver(role, bind);
		assertEquals(name, shownName(role));
		assertEquals(fastId, GameValue.getLoginid());
		assertTrue(sent("16668/507").contains("\"name\":\"" + name + "\""));
		// The fast account keeps its loginid under the new name, and the saved FastAccount entry
		// is emptied to "".
		assertEquals("", role.getSharedPreferences("RoleData", 0).getString("FastAccount", null));
	}

	/** Reskind 4: Facebook sign-in, 536, then the Facebook login (535) of the same account. */
	@Test
	public void fastAccountBindsToFacebook() {
		String id = unique();
		LoginManager.setAccountForSignIn(id, "Fb " + id, "http://pic.example/fb.png");
		bindBySignIn(Flow.quickLogin(Flow.startGame()), "Setting_btn_02", "Fb " + id);
		assertTrue(sent("16668/535").contains("\"fbname\":\"Fb " + id + "\""));
	}

	/** Reskind 5: a Google id another account signed in with is refused (526 "04"); a new one binds (525). */
	@Test
	public void fastAccountBindsToGoogle() {
		String taken = unique();
		// Another device first signs in with the taken id through 525, so the portal already links
		// it to an account.
		post("16668/525", "{\"gpid\":\"" + taken + "\",\"password\":\"x\"}");
		GoogleSignInApi.setAccountForSignIn(taken, "Gp " + taken, null);
		RoleActivity role = Flow.quickLogin(Flow.startGame());
		String fastId = GameValue.getLoginid();
		setting(role, "Setting_btn_03", FAST_ROWS);
		signIn(role);
		assertEquals("04", answer());
		// The refused bind leaves the role screen showing the fast loginid.
		assertEquals(fastId, shownName(role));

		String id = unique();
		GoogleSignInApi.setAccountForSignIn(id, "Gp " + id, null);
		bindBySignIn(role, "Setting_btn_03", "Gp " + id);
	}

	/** Reskind 6 binds Naver (531, 530); the Naver account then becomes a regular one (kind 7, 537) that logs in (507). */
	@Test
	public void fastAccountBindsToNaverThenBecomesRegularAccount() {
		String name = unique();
		OAuthLogin.setAccountForSignIn("nv" + name, "Nv " + name);
		RoleActivity role = Flow.quickLogin(Flow.startGame());
		bindBySignIn(role, "Setting_btn_04", "Nv " + name);

		// After the Naver bind the settings show a single row, account creation, so rows 2 to 4
		// must be hidden.
		setting(role, "Setting_btn_01", "setting_make_account");
		BindNewAccActivity create = Flow.next(role, BindNewAccActivity.class);
		Flow.click(create, "cbx_create");
		fill(create, name, "secret1", "secret1");
		Flow.click(create, "Btn_Create001");
		deliver(role, create);
		assertEquals(name, shownName(role));
		assertTrue(sent("16668/537").contains("\"naverid\":\"nv" + name));

		Flow.click(role, "Btn_Role_005");
		role = accountLogin(Flow.next(role, LoginActivity.class), name, "secret1");
		assertEquals(name, shownName(role));
	}

	/** Reskind 1, ChangePassActivity: each check stops with its toast, a wrong old password with "03"; the new one logs in. */
	@Test
	public void changePassword() {
		String name = unique();
		register(name, "secret1");
		AppActivity app = Flow.startGame();
		RoleActivity role = accountLogin(Flow.loginScreen(app), name, "secret1");
		setting(role, "Setting_btn_01", "setting_change_password");
		ChangePassActivity change = Flow.next(role, ChangePassActivity.class);
		int before = portal.requests().size();

		String[][] refused = {{"abc", "secret2", "secret2", "String_102"}, {"secret1", "abc", "abc", "String_102"},
				{"secret1", "secret1", "secret1", "String_075"}, {"secret1", "secret2", "secret3", "String_080"}};
		for (String[] r : refused) {
			changePass(change, r[0], r[1], r[2]);
			// The key doubles as the failure message, so a failing row names itself.
			assertEquals(r[3], Flow.text(r[3]), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(before, portal.requests().size());

		changePass(change, "secret9", "secret2", "secret2");
		assertEquals("03", answer());

		changePass(change, "secret1", "secret2", "secret2");
		// Success shows layout_chgpass_002 and stores the new password under PassWord in RoleData.
		Flow.settle(() -> Flow.view(change, "layout_chgpass_002").getVisibility() == View.VISIBLE);
		assertEquals("secret2", role.getSharedPreferences("RoleData", 0).getString("PassWord", ""));

		Flow.click(role, "Btn_Role_005");
		role = accountLogin(Flow.next(role, LoginActivity.class), name, "secret2");
		assertEquals(name, shownName(role));
	}

	private static String unique() {
		// For a nanoTime of 123456789012 and a counter of 0: 123456789012 mod 100000000 is
		// 56789012, giving "set567890120". The counter keeps names apart even when the clock part
		// repeats.
		return "set" + (System.nanoTime() % 100000000L) + (counter++);
	}

	/** An existing account, as another device registered it (508); answers its loginid. */
	private static String register(String name, String password) {
		String reply = post("16668/508", "{\"name\":\"" + name + "\",\"password\":\"" + password + "\"}");
		// Keeps only the loginid digits, so a reply containing "loginid":"42" becomes "42". A
		// reply without a numeric loginid comes back unchanged.
		return reply.replaceAll(".*\"loginid\":\"([0-9]+)\".*", "$1");
	}

	/** What another device sends the portal. */
	private static String post(String request, String json) {
		try {
			// The request string supplies the port and the path: "16668/508" posts to port 16668,
			// path /508, on the local host.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + request).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// Any reply without "00" fails the test, with the reply as the message. An IOException
			// also fails it, as an AssertionError.
			assertTrue(reply, reply.contains("\"00\""));
			return reply;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the settings from the role screen, checks the rows it shows, taps one and hands its result back. */
	private static void setting(RoleActivity role, String button, String... rows) {
		Flow.click(role, "Btn_Role_007");
		SettingActivity setting = Flow.next(role, SettingActivity.class);
		// For rows 1 to 4, labels are checked only for the expected rows. From row 2 on, a layout
		// must be visible exactly when its row is expected, so with one expected row, layouts 2 to
		// 4 must be invisible.
		for (int i = 1; i <= 4; i++) {
			if (i <= rows.length) {
				assertEquals(Flow.text(rows[i - 1]), ((TextView) Flow.view(setting, "Setting_text_0" + i)).getText().toString());
			}
			if (i > 1) {
				assertEquals(i <= rows.length ? View.VISIBLE : View.INVISIBLE, Flow.view(setting, "Setting_layout_0" + i).getVisibility());
			}
		}
		Flow.click(setting, button);
		// The chosen option reaches RoleActivity as the settings screen's result, which is handed
		// over here.
		deliver(role, setting);
	}

	/** A sign-in option of the settings binds the fast account: the role screen shows the new name, same loginid. */
	private static void bindBySignIn(RoleActivity role, String button, String name) {
		String fastId = GameValue.getLoginid();
		setting(role, button, FAST_ROWS);
		signIn(role);
		// The bind completes asynchronously, so the test waits for the new name instead of
		// checking it at once. The loginid must stay the fast one.
		Flow.settle(() -> name.equals(shownName(role)));
		assertEquals(fastId, GameValue.getLoginid());
	}

	/** The provider's sign-in screen, when the option opened one (Google), answers with the account. */
	private static void signIn(RoleActivity role) {
		// Takes the next started activity out of the record. When none was started, as with
		// Facebook and Naver, nothing is delivered.
		Intent started = shadowOf(role).getNextStartedActivity();
		if (started != null) {
			shadowOf(role).receiveResult(started, Activity.RESULT_OK, started);
		}
	}

	/** A finished screen's result reaches the one that started it, as the system delivers it. */
	private static void deliver(Activity parent, Activity child) {
		Flow.settle(child::isFinishing);
		ShadowActivity shadow = shadowOf(child);
		// The child's own starting intent serves as the request. Idling the looper runs the
		// parent's result handling before the caller reads anything.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The login screen's account button and a login: the role screen comes up. */
	private static RoleActivity accountLogin(LoginActivity login, String name, String password) {
		Flow.click(login, "Btn_login_003");
		LoginMgrActivity mgr = Flow.next(login, LoginMgrActivity.class);
		Flow.type(mgr, "Edit_login001", name);
		Flow.type(mgr, "Edit_login002", password);
		Flow.click(mgr, "Btn_login002");
		deliver(login, mgr);
		return Flow.next(login, RoleActivity.class);
	}

	/** The portal's refusal, as the screen shows it in its dialog (closed with its button). */
	private static String answer() {
		// Progress dialogs are skipped so that the message read is the portal's answer, not the
		// wait indicator.
		Flow.settle(() -> Flow.latestDialog() != null && !(Flow.latestDialog() instanceof ProgressDialog)
				&& Flow.latestDialog().isShowing());
		String message = Flow.dialogMessage();
		Flow.pressYes();
		return message;
	}

	private static void bindOld(BindOldAccActivity bind, String name, String password) {
		Flow.type(bind, "Edit_login001", name);
		Flow.type(bind, "Edit_login002", password);
		Flow.click(bind, "Btn_login002");
	}

	private static void fill(Activity create, String name, String password, String again) {
		Flow.type(create, "Edit_Create001", name);
		Flow.type(create, "Edit_Create002", password);
		Flow.type(create, "Edit_Create007", again);
	}

	private static void changePass(ChangePassActivity change, String old, String pass, String again) {
		Flow.type(change, "eText_chgpass_001", old);
		Flow.type(change, "eText_chgpass_002", pass);
		Flow.type(change, "eText_chgpass_003", again);
		Flow.click(change, "Btn_chgpass_001");
	}

	private static String shownName(RoleActivity role) {
		return ((TextView) Flow.view(role, "tView_Role_101")).getText().toString();
	}

	/** The last request of that number the portal got, with its body. */
	private String sent(String request) {
		List<String> all = portal.requests();
		for (int i = all.size() - 1; i >= 0; i--) {
			// Matches the number followed by a space, so "16668/50" never matches "16668/507". The
			// search runs from the newest request, and "" is returned when nothing matches, which
			// fails the callers' contains checks.
			if (all.get(i).startsWith(request + " ")) {
				return all.get(i);
			}
		}
		return "";
	}
}

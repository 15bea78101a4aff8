/*
 * Robolectric tests that drive AppActivity from outside. They launch it through Flow or a bare
 * ActivityController, send engine request numbers through handlePlatformRequest, then check four
 * records: the lines Lua received on LuaJavaBridge, the requests the portal server logged, the
 * events AppsFlyerLib tracked, and the screens or dialogs started. setUp starts the portal server
 * and clears the JVM-wide records through Flow.reset before each test. tearDown destroys whatever
 * activity is still held in own and then the game Flow started. Answers come from request threads
 * that really run, so results are awaited with Flow.settle instead of being read right after the
 * call.
 */
package com.evnovex.jalvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.cocos2dx.lua.LuaJavaBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvavan.Flow;
import com.jalvavan.activity.LoginActivity;
import com.jalvavan.common.GameValue;
import com.jalvavan.hokakepay.google.GoogleBilling;
import com.valroza.support.valroza.ValroZaSupportXiaoMiSDK;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * Held so sent() can scan the requests this server logged across the test.
	 */
	private PortalServer portal;
	/**
	 * Controller for an activity a test builds itself rather than through Flow.startGame; tearDown
	 * pauses, stops and destroys it when still set, so a test that destroys it on its own must
	 * null it.
	 */
	private ActivityController<AppActivity> own;

	@Before
	public void setUp() {
		portal = Flow.portal();
		Flow.reset();
	}

	@After
	public void tearDown() {
		if (own != null) {
			own.pause().stop().destroy();
		}
		// Flow.finish covers only the game from Flow.startGame; activities held in own are handled
		// just above.
		Flow.finish();
	}

	/** Records the lifecycle calls AppActivity hands the supporter; installed as the supporter is. */
	static class RecordingSupporter extends ValroZaSupportXiaoMiSDK {
		/**
		 * Calls in arrival order; the lifecycle test compares the whole list, so an extra or
		 * missing forward fails it.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		public void start() {
			calls.add("start");
		}

		@Override
		public void resume() {
			calls.add("resume");
		}

		@Override
		public void pause() {
			calls.add("pause");
		}

		@Override
		public void destroy() {
			calls.add("destroy");
		}
	}

	@Test
	public void startBringsUpEngineSupporterAppsFlyerAndKeyHash() throws Exception {
		// Signs the package with the four bytes {1, 2, 3, 4} and grants phone state, so start-up
		// goes straight through and the key hash below is predictable.
		Flow.device(Manifest.permission.READ_PHONE_STATE);
		own = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity app = own.get();

		assertTrue(inContent(app, LuaGLSurfaceView.class) != null);
		assertTrue(ThirdpartySupporter.getSupporter() instanceof ValroZaSupportXiaoMiSDK);
		assertTrue(ThirdpartySupporter.getSupporter().getContext() == app);
		assertTrue(AppsFlyerLib.getInstance().isStarted());
		// Expected hash is the SHA digest of those same four signature bytes, Base64-encoded with
		// a trailing newline, matched against the first log under the "KeyHash:" tag.
		byte[] sha = MessageDigest.getInstance("SHA").digest(new byte[] { 1, 2, 3, 4 });
		assertEquals(Base64.getEncoder().encodeToString(sha) + "\n",
				ShadowLog.getLogsForTag("KeyHash:").get(0).msg);

		// launched again while the engine runs: the engine view comes up, the app's set-up is kept
		ActivityController<AppActivity> again = Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(inContent(again.get(), LuaGLSurfaceView.class) != null);
		// The supporter still points at the first activity, so the second launch did not replace
		// it.
		assertTrue(ThirdpartySupporter.getSupporter().getContext() == app);
		again.pause().stop().destroy();

		// The expected list below shows that create makes this recorder the supporter AppActivity
		// forwards its lifecycle to.
		RecordingSupporter recorder = new RecordingSupporter();
		recorder.create(app, (response, text, value) -> { }, app, app, new String[] { "x" });
		// Seven controller steps give five records: stop forwards nothing, and restart surfaces as
		// "start" because it runs onStart again.
		own.pause().stop().restart().resume().pause().stop().destroy();
		// Already destroyed here, so tearDown must not walk it through the lifecycle a second
		// time.
		own = null;
		assertEquals(Arrays.asList("pause", "start", "resume", "pause", "destroy"), recorder.calls);
	}

	@Test
	public void loginGivesLuaTheLoginidSetsUpPaymentAndBindsTheMenu() {
		// Cleared first so the wait below only passes once this login has set up payment again.
		GoogleBilling.initialized = false;
		AppActivity app = Flow.startGame();
		Flow.enterGame(Flow.quickLogin(app));
		Flow.settle(() -> GoogleBilling.initialized);

		assertFalse(GameValue.getLoginid().isEmpty());
		// Lua gets exactly one line, request number, payload and trailing 0 joined by "|", here 11
		// carrying the loginid.
		assertEquals(Arrays.asList("11|" + GameValue.getLoginid() + "|0"), LuaJavaBridge.responses());
		// The single bound connection is the menu service that enterGame hosted before the start
		// button was pressed.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	// Without READ_PHONE_STATE the question comes first, its answer opens the login
	@Test
	public void loginAsksForPhoneStateFirst() {
		// No permission granted, only the signature set.
		Flow.device();
		own = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity app = own.get();

		app.handlePlatformRequest(0, 10, "");
		// The phone-state question goes out with request code 2, and nothing else is asked.
		ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
		assertEquals(2, asked.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
		// Robolectric also records the permission question as a started-for-result intent; the
		// null check after it proves the login screen has not started yet.
		ShadowActivity.IntentForResult question = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, question.intent.getAction());
		assertNull(shadowOf(app).getNextStartedActivityForResult());

		// Granted before the callback so any permission check inside it sees the grant.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		app.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		ShadowActivity.IntentForResult login = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login screen is started for result with code 1 and carries openkind 1, the game id
		// and channel 1 as extras.
		assertEquals(1, login.requestCode);
		assertEquals(1, login.intent.getIntExtra("openkind", 0));
		assertEquals(17581788, login.intent.getIntExtra("gameid", 0));
		assertEquals(1, login.intent.getIntExtra("channel", 0));
	}

	@Test
	public void logoutLoginAgainAndExitAnswer21() {
		AppActivity app = Flow.startGame();
		app.handlePlatformRequest(0, 20, "");
		app.handlePlatformRequest(0, 14, "");
		app.handlePlatformRequest(0, -200, "");
		// Three different requests, 20, 14 and -200, each answer "21||0"; the answers arrive on
		// the looper, so the test waits until all three are in.
		Flow.settle(() -> LuaJavaBridge.responses().size() == 3);
		assertEquals(Arrays.asList("21||0", "21||0", "21||0"), LuaJavaBridge.responses());
	}

	@Test
	public void roleReportsReachPortalAndAppsFlyer() {
		AppActivity app = Flow.startGame();
		Flow.enterGame(Flow.quickLogin(app));
		String loginid = GameValue.getLoginid();
		// A name unique per run, so reports left on the shared portal by earlier tests cannot
		// match; sent() also filters by this loginid.
		String name = "Hero" + System.nanoTime();

		// After 3002, the first 3000 for the role produces both a 605 and a 606 report plus a
		// createRole event; a repeat 3000 adds only a 606.
		app.handlePlatformRequest(0, 3002, "");
		app.handlePlatformRequest(0, 3000, "1|" + name + "|3|77");
		Flow.settle(() -> sent("605", loginid).size() == 1 && sent("606", loginid).size() == 1);
		assertEquals(name, sent("605", loginid).get(0).get("nameingame").getAsString());
		assertEquals(name, sent("606", loginid).get(0).get("nameingame").getAsString());
		assertEquals("1", AppsFlyerLib.getInstance().lastValues("createRole").get("registration_method"));

		// a later login of the same role is no creation
		app.handlePlatformRequest(0, 3000, "1|" + name + "|3|77");
		Flow.settle(() -> sent("606", loginid).size() == 2);
		assertEquals(1, sent("605", loginid).size());

		// Only 1, 2, 10, 30, 50 and 70 become "LV n" events; 11 still reaches the portal as a 607
		// report but is not tracked.
		int[] levels = { 1, 2, 10, 30, 50, 70, 11 };
		for (int level : levels) {
			app.handlePlatformRequest(0, 3003, "a|b|" + level);
		}
		Flow.settle(() -> sent("607", loginid).size() == levels.length);
		List<String> names = AppsFlyerLib.getInstance().trackedEventNames();
		for (int level : new int[] { 1, 2, 10, 30, 50, 70 }) {
			assertEquals(level, AppsFlyerLib.getInstance().lastValues("LV " + level).get("level"));
		}
		assertFalse(names.contains("LV 11"));
		List<String> sentLevels = new ArrayList<String>();
		for (JsonObject report : sent("607", loginid)) {
			sentLevels.add(report.get("gamelv").getAsString());
			assertEquals(name, report.get("nameingame").getAsString());
		}
		// containsAll, because the order in which the seven reports reached the portal is not
		// checked.
		assertTrue(sentLevels.containsAll(Arrays.asList("1", "2", "10", "30", "50", "70", "11")));
	}

	@Test
	public void platformExtrasGiveDeviceLines() throws Exception {
		AppActivity app = Flow.startGame();
		// The Android id appears twice in the expected lines.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c93d2");
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator name contains a space, and the expected lines show it as "&nbsp;".
		shadowOf(telephony).setSimOperatorName("KT olleh");
		DisplayMetrics dm = app.getResources().getDisplayMetrics();

		// Robolectric's default active network: connected mobile with a 2G subtype
		app.handlePlatformRequest(0, 160, "");
		Flow.settle(() -> !LuaJavaBridge.responses().isEmpty());
		// Eleven values, each ending in CRLF, including screen size as width x height, OS release,
		// network kind and brand, wrapped as "160|lines|0".
		String lines = "ahg\r\nahg-android\r\nAndroid\r\n5a1e0c93d2\r\n1.0\r\n"
				+ dm.widthPixels + "x" + dm.heightPixels + "\r\n" + Build.VERSION.RELEASE + "\r\n5a1e0c93d2\r\n"
				+ "2G\r\nKT&nbsp;olleh\r\n" + Build.BRAND + "\r\n";
		assertEquals(Arrays.asList("160|" + lines + "|0"), LuaJavaBridge.responses());
	}

	@Test
	public void engineRequestsWebViewBackKeyMessagesAndQuit() {
		AppActivity app = Flow.startGame();
		// Request 192 adds a WebView to the engine frame and loads the payload as its URL.
		app.handlePlatformRequest(0, 192, "http://webview.gameportal.example/notice");
		assertEquals("http://webview.gameportal.example/notice",
				shadowOf(inContent(app, WebView.class)).getLastLoadedUrl());

		// The back key on the engine view sends 2602 to Lua, and sendMessage(n) answers "n||0".
		inContent(app, LuaGLSurfaceView.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Flow.settle(() -> LuaJavaBridge.responses().size() == 1);
		app.sendMessage(-1000);
		app.sendMessage(-1001);
		Flow.settle(() -> LuaJavaBridge.responses().size() == 3);
		assertEquals(Arrays.asList("2602||0", "-1000||0", "-1001||0"), LuaJavaBridge.responses());

		app.handlePlatformRequest(0, 2603, "");
		// Read without settling, so 210 is answered during the call; ShadowProcess then shows this
		// process was killed.
		assertEquals("210||0", LuaJavaBridge.responses().get(3));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitDialogAsksBeforeQuitting() {
		AppActivity app = Flow.startGame();
		app.showExitDialog();
		assertTrue(Flow.latestDialog().isShowing());
		assertEquals("게임을 종료할 지 여부입니다.？", Flow.dialogMessage());
		// The negative button only dismisses the dialog and leaves the activity running.
		Flow.pressDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Flow.latestDialog().isShowing());
		assertFalse(app.isFinishing());
	}

	/** The role reports (17888/number) the portal got for that loginid. */
	private List<JsonObject> sent(String number, String loginid) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (String request : portal.requests()) {
			// The portal logs each request as "17888/<number> <json>"; the space in the prefix
			// keeps "605" from matching a longer number such as "6050".
			if (request.startsWith("17888/" + number + " ")) {
				JsonObject body = JsonParser.parseString(request.substring(request.indexOf(' ') + 1)).getAsJsonObject();
				// A matching body without a loginid field makes this throw instead of skipping it.
				if (loginid.equals(body.get("loginid").getAsString())) {
					found.add(body);
				}
			}
		}
		return found;
	}

	/** The first view of that class in the engine's frame (the content's only child). */
	private static <T> T inContent(Activity app, Class<T> cls) {
		// The content view's first child is the engine's frame; only its direct children are
		// searched, and null means none is of that class.
		ViewGroup frame = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (cls.isInstance(frame.getChildAt(i))) {
				return cls.cast(frame.getChildAt(i));
			}
		}
		return null;
	}
}

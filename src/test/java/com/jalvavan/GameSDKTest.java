/*
 * Robolectric tests of GameSDK's static tracking and navigation calls against the AppsFlyerLib
 * records. Each test first brings the game up and has it ask for the login, which hands GameSDK
 * its activity, so these calls have an activity to work from. The tests check which event names
 * are tracked and in what order, the values each event carries, and that values outside the fixed
 * lists track nothing. The last test follows GameSDK.Custom into the role screen and on to its
 * settings screen.
 */
package com.jalvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.evnovex.jalvavan.AppActivity;
import com.jalvavan.activity.RoleActivity;
import com.jalvavan.activity.SettingActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameSDKTest {

	@Before
	public void setUp() {
		Flow.portal();
		Flow.reset();
	}

	@After
	public void tearDown() {
		Flow.finish();
	}

	/** The game is up and has asked for the login (10), which hands GameSDK its activity. */
	private AppActivity gameAskedForLogin() {
		AppActivity app = Flow.startGame();
		app.handlePlatformRequest(0, 10, "");
		return app;
	}

	@Test
	public void listedValuesSendTheirEvents() {
		// GameSDK needs the activity the login request hands it before any call below.
		gameAskedForLogin();
		AppsFlyerLib af = AppsFlyerLib.getInstance();
		// Only these listed values track an event: vip 1, 2, 7 and warrior counts 5, 15, 25, 40;
		// 3, 0, 16 and 41 track nothing.
		for (int vip : new int[] { 1, 2, 7 }) {
			GameSDK.vip_jalvavanSDK(vip);
			assertEquals(vip, af.lastValues("vip " + vip).get("level"));
		}
		for (int count : new int[] { 5, 15, 25, 40 }) {
			GameSDK.WarriorNum_jalvavanSDK(count);
			assertEquals(count, af.lastValues("WarriorNum " + count).get("score"));
		}
		// Login kind 1 tracks "Fast Login" and kind 3 tracks "SDK Login".
		GameSDK.trackLogin(1);
		GameSDK.trackLogin(3);
		GameSDK.FirstPay_jalvavanSDK();
		// The event name is the prefix joined to the method, "reg_" plus "google" giving
		// "reg_google", and the method is also stored as registration_method.
		GameSDK.playerdata_jalvavanSDK("reg_", "google");
		// The amount stays a string: it is recorded as revenue "1100" with currency KRW, and the
		// product id becomes content_id.
		GameSDK.pay_jalvavanSDK("com.evnovex.jalvavan.gold300", "1100");

		assertEquals(Arrays.asList("vip 1", "vip 2", "vip 7", "WarriorNum 5", "WarriorNum 15", "WarriorNum 25",
				"WarriorNum 40", "Fast Login", "SDK Login", "First Pay", "reg_google", "purchase"), af.trackedEventNames());
		assertEquals(1, af.lastValues("First Pay").get("level"));
		assertEquals("google", af.lastValues("reg_google").get("registration_method"));
		Map<String, Object> purchase = af.lastValues("purchase");
		assertEquals("1100", purchase.get("revenue"));
		assertEquals("KRW", purchase.get("currency"));
		assertEquals("com.evnovex.jalvavan.gold300", purchase.get("content_id"));
	}

	@Test
	public void unlistedValuesSendNothing() {
		gameAskedForLogin();
		GameSDK.vip_jalvavanSDK(3);
		GameSDK.vip_jalvavanSDK(0);
		GameSDK.WarriorNum_jalvavanSDK(16);
		GameSDK.WarriorNum_jalvavanSDK(41);
		assertTrue(AppsFlyerLib.getInstance().trackedEventNames().isEmpty());
	}

	@Test
	public void customOpensRoleScreenOnItsSettings() {
		AppActivity app = Flow.startGame();
		Flow.enterGame(Flow.quickLogin(app));

		GameSDK.Custom_jalvavanSDK();
		// Custom starts the role screen with Kind 1, which in turn starts settings for result with
		// request code 13.
		Intent opened = shadowOf(app).peekNextStartedActivity();
		assertEquals(1, opened.getIntExtra("Kind", 0));
		RoleActivity role = Flow.next(app, RoleActivity.class);
		ShadowActivity.IntentForResult settings = shadowOf(role).peekNextStartedActivityForResult();
		assertEquals(13, settings.requestCode);
		Flow.next(role, SettingActivity.class);
	}
}

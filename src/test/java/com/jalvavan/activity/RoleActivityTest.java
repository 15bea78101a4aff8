/*
 * Checks RoleActivity, the screen shown after a login, through Flow helpers that start the game,
 * sign in and tap its buttons. Entering the game is observed from Lua's side through
 * LuaJavaBridge.responses(), and tracking through the event names the AppsFlyer instance recorded.
 * Web pages are observed through the PostingWebView shadow, which keeps the address and body of
 * the latest post. A fast account and a Google account are used because the buttons branch on the
 * account type.
 */
package com.jalvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.cocos2dx.lua.LuaJavaBridge;
import com.evnovex.jalvavan.AppActivity;
import com.jalvavan.Flow;
import com.jalvavan.common.GameValue;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The role screen: start game, switch account, events and customer-centre pages. */
@RunWith(RobolectricTestRunner.class)
public class RoleActivityTest {
	@Before
	public void setUp() {
		Flow.portal();
		Flow.reset();
	}

	@After
	public void tearDown() {
		Flow.finish();
	}

	/** Lua asks for the login (10) and the player signs in with a new Google account. */
	private static RoleActivity googleLogin(AppActivity app) {
		return Flow.googleSignIn(Flow.loginScreen(app), "Mina");
	}

	private static int count(String event) {
		// Counts occurrences rather than presence, so a second "Fast Login" from a later entry
		// would turn the expected 1 into 2.
		return Collections.frequency(AppsFlyerLib.getInstance().trackedEventNames(), event);
	}

	// The first entry of a fast account reports "Fast Login"; the next one only logs in.
	@Test
	public void startGameHandsLoginToGameAndTracksFirstEntryOnly() {
		AppActivity app = Flow.startGame();
		RoleActivity role = Flow.quickLogin(app);
		String loginid = GameValue.getLoginid();
		Flow.enterGame(role);
		// Lua's answer has the form "11|<loginid>|0" and is the first response the bridge recorded
		// in this test.
		assertEquals("11|" + loginid + "|0", LuaJavaBridge.responses().get(0));
		assertTrue(role.isFinishing());
		assertEquals(1, count("Fast Login"));

		// Lua logs in again: the saved fast account signs in by itself.
		LoginActivity login = Flow.loginScreen(app);
		RoleActivity again = Flow.next(login, RoleActivity.class);
		Flow.click(again, "Btn_Role_006");
		// The second entry goes through the start button itself, so the test waits until the
		// bridge holds two responses before reading index 1.
		Flow.settle(() -> LuaJavaBridge.responses().size() == 2);
		assertEquals("11|" + loginid + "|0", LuaJavaBridge.responses().get(1));
		assertEquals(1, count("Fast Login"));
	}

	// A fast account is asked (String_081) before switching; "no" stays, "yes" goes back.
	@Test
	public void fastAccountIsAskedBeforeSwitching() {
		RoleActivity role = Flow.quickLogin(Flow.startGame());
		Flow.click(role, "Btn_Role_005");
		assertEquals(Flow.text("String_081"), Flow.dialogMessage());
		// The negative button must leave the role screen open and start nothing. Only the positive
		// one leads to LoginActivity with openkind 0 and resets the login type to 0.
		Flow.pressDialog(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(role).peekNextStartedActivity());
		assertFalse(role.isFinishing());

		Flow.click(role, "Btn_Role_005");
		Flow.pressYes();
		LoginActivity login = Flow.next(role, LoginActivity.class);
		assertEquals(0, login.getIntent().getIntExtra("openkind", -1));
		assertTrue(role.isFinishing());
		assertEquals(0, GameValue.getLoginType());
	}

	// Another account switches at once and its first entry reports "SDK Login".
	@Test
	public void accountSwitchesWithoutQuestionAndTracksSdkLogin() {
		AppActivity app = Flow.startGame();
		RoleActivity role = googleLogin(app);
		// A Google account gets no question: the click alone finishes the role screen and starts
		// the login screen.
		Flow.click(role, "Btn_Role_005");
		LoginActivity login = Flow.next(role, LoginActivity.class);
		assertTrue(role.isFinishing());

		Flow.enterGame(Flow.googleSignIn(login, "Mina"));
		assertEquals(1, count("SDK Login"));
		assertEquals(0, count("Fast Login"));
	}

	// Events and customer centre post loginid, gameid and token to the webview host's pages.
	@Config(shadows = PostingWebView.class)
	@Test
	public void eventsAndCentreOpenPostedPagesAndClearRedPoints() {
		RoleActivity role = googleLogin(Flow.startGame());
		// Overlay drawing is granted first, because without it the events button opens the overlay
		// permission settings instead, as the last test shows.
		ShadowSettings.setCanDrawOverlays(true);
		// The body both pages must receive: loginid, gameid and token as form fields joined with
		// "&".
		String data = "loginid=" + GameValue.getLoginid() + "&gameid=" + GameValue.getGameIdString()
				+ "&token=" + GameValue.getToken();
		View actionPoint = Flow.view(role, "iView_Role_001_node");
		View centrePoint = Flow.view(role, "iView_Role_003_node");
		assertEquals(View.VISIBLE, actionPoint.getVisibility());
		assertEquals(View.VISIBLE, centrePoint.getVisibility());

		Flow.click(role, "Btn_Role_001");
		WebActivity events = Flow.next(role, WebActivity.class);
		assertEquals(Flow.text("String_022"), ((TextView) Flow.view(events, "title_web")).getText().toString());
		assertEquals("http://webview.gameportal.example:17168/sdkaction_hv.html", PostingWebView.url);
		assertEquals(data, new String(PostingWebView.body));
		// The events red point turns invisible and its stored value drops to 0 as soon as the page
		// opens.
		assertEquals(View.INVISIBLE, actionPoint.getVisibility());
		assertEquals(0, GameValue.getLastActionRedPoint());

		Flow.click(role, "Btn_Role_003");
		Flow.next(role, WebActivity.class);
		assertEquals(View.INVISIBLE, centrePoint.getVisibility());
		assertEquals("http://webview.gameportal.example:17178/support_hv.html", PostingWebView.url);
		assertEquals(data, new String(PostingWebView.body));
		assertEquals(0, GameValue.getQaRedPoint());
	}

	// A fast account gets String_138 instead of the centre; without the overlay grant
	// the events button asks for it and keeps its red point.
	@Test
	public void fastAccountGetsNoCentreAndOverlayIsAskedFor() {
		RoleActivity role = Flow.quickLogin(Flow.startGame());
		ShadowSettings.setCanDrawOverlays(true);
		Flow.click(role, "Btn_Role_003");
		assertEquals(Flow.text("String_138"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(role).peekNextStartedActivity());

		// Once the grant is revoked, the events tap starts the system overlay settings action, and
		// both the red point and its stored value 1 stay.
		ShadowSettings.setCanDrawOverlays(false);
		Flow.click(role, "Btn_Role_001");
		assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(role).getNextStartedActivity().getAction());
		assertEquals(View.VISIBLE, Flow.view(role, "iView_Role_001_node").getVisibility());
		assertEquals(1, GameValue.getLastActionRedPoint());
	}

	/** The WebView as a page sees it: what was posted to which address. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static, so the test can read them without reaching the shadow instance. Each postUrl
		 * call replaces both fields, so they describe only the latest post.
		 */
		static String url;
		static byte[] body;

		@Implementation
		protected void postUrl(String address, byte[] postData) {
			url = address;
			// Only records the call and does nothing else with the post.
			body = postData;
		}
	}
}

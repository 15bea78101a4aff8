/*
 * Robolectric tests of the floating pop button and menu FloatingService adds as overlay windows
 * after login. Windows are found by searching every view Robolectric's window manager holds. Taps
 * and drags are sent as timed MotionEvents, and the main looper is idled after each one. Pop
 * positions are read from the window's LayoutParams, where x and y count from the screen centre.
 * Each test logs in first, by quick login or a new account, because the menu's buttons act
 * differently for the two.
 */
package com.jalvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evnovex.jalvavan.AppActivity;
import com.jalvavan.Flow;
import com.jalvavan.common.GameValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating pop and menu FloatingService keeps over the game after login. */
@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {
	private AppActivity app;

	@Before
	public void setUp() {
		Flow.portal();
		Flow.reset();
		app = Flow.startGame();
	}

	@After
	public void tearDown() {
		Flow.finish();
	}

	@Test
	public void menuAfterQuickLogin() {
		Flow.enterGame(Flow.quickLogin(app));
		View pop = window("layout_floating_010");
		View menu = window("layout_floating_001");
		// The pop starts with x at half the screen width, docked on the right with its right-hand
		// button showing.
		int half = GameValue.getScreenWidth() / 2;
		assertEquals(half, params(pop).x);
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals(View.VISIBLE, pop.findViewById(Flow.id("id", "floating_pop_btn_right")).getVisibility());
		assertEquals(View.INVISIBLE, menu.getVisibility());

		tap(pop, "floating_pop_btn_right");
		assertEquals(View.INVISIBLE, pop.getVisibility());
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(Flow.id("id", "layout_floating_004")).getVisibility());
		View panel = menu.findViewById(Flow.id("id", "layout_floating_002"));
		// The menu panel sits flush against the right edge: its x equals screen width minus its
		// own width.
		assertEquals(GameValue.getScreenWidth() - panel.getWidth(), panel.getX(), 0);

		tap(menu, "floating_user");
		assertEquals(View.INVISIBLE, menu.getVisibility());
		// The user button hides the menu and opens the role screen with Kind 1 for a quick-login
		// player; a regular account gets Kind 2.
		RoleActivity role = Flow.next(app, RoleActivity.class);
		assertEquals(1, role.getIntent().getIntExtra("Kind", 0));
		Flow.click(role, "Btn_Role_006");
		// Pressing start on that role screen brings the menu back.
		assertEquals(View.VISIBLE, menu.getVisibility());

		tap(menu, "floating_gm");
		// For a quick-login player the support button shows String_138 and keeps the menu open.
		assertEquals(Flow.text("String_138"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, menu.getVisibility());

		tap(menu, "floating_close");
		assertEquals(View.INVISIBLE, menu.getVisibility());
		// Close asks through DialogActivity; the negative answer brings the menu back.
		Flow.next(app, DialogActivity.class);
		Flow.pressDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// The action button opens its web page only with the overlay grant, given here first.
		ShadowSettings.setCanDrawOverlays(true);
		tap(menu, "floating_action");
		WebActivity web = Flow.next(app, WebActivity.class);
		assertTrue(web.getIntent().getStringExtra("url").endsWith(":17168/sdkaction_hv.html"));
		assertEquals(View.INVISIBLE, menu.getVisibility());
	}

	@Test
	public void dragDocksToNearestEdge() {
		Flow.enterGame(Flow.quickLogin(app));
		View pop = window("layout_floating_010");
		int w = GameValue.getScreenWidth();
		int h = GameValue.getScreenHeight();

		// held 300 ms and dropped 20 px from the left edge: it docks on the left
		long down = SystemClock.uptimeMillis();
		View right = pop.findViewById(Flow.id("id", "floating_pop_btn_right"));
		// Pressed at raw x 400 and moved to 420 - w after 300 ms, a shift of 20 - w; from x = w/2
		// that gives 20 - w/2, so for w = 1080 it is -520.
		touch(right, down, down, MotionEvent.ACTION_DOWN, 400, 100);
		touch(right, down, down + 300, MotionEvent.ACTION_MOVE, 420 - w, 100);
		assertEquals(20 - w / 2, params(pop).x);
		assertEquals(View.VISIBLE, pop.findViewById(Flow.id("id", "floating_pop_btn")).getVisibility());
		touch(right, down, down + 350, MotionEvent.ACTION_UP, 420 - w, 100);
		// On release it docks on the left at -w/2, -540 for w = 1080, and the left-hand button
		// shows.
		assertEquals(-w / 2, params(pop).x);
		assertEquals(View.VISIBLE, pop.findViewById(Flow.id("id", "floating_pop_btn_left")).getVisibility());

		// dropped 10 px below the top and 100 px in from the side: it docks on the top
		View left = pop.findViewById(Flow.id("id", "floating_pop_btn_left"));
		touch(left, down, down, MotionEvent.ACTION_DOWN, 0, 200);
		touch(left, down, down + 300, MotionEvent.ACTION_MOVE, 100, 210 - h / 2);
		touch(left, down, down + 300, MotionEvent.ACTION_UP, 100, 210 - h / 2);
		// Docked on the top: y becomes the window's half height minus half the screen height, and
		// x keeps 100 - w/2.
		assertEquals(params(pop).height / 2 - h / 2, params(pop).y);
		assertEquals(100 - w / 2, params(pop).x);
		assertEquals(View.VISIBLE, pop.findViewById(Flow.id("id", "floating_pop_btn_up")).getVisibility());

		// a press under 200 ms is a tap however far it goes: the pop stays and the menu opens
		// beside it, on the left half
		View up = pop.findViewById(Flow.id("id", "floating_pop_btn_up"));
		down = SystemClock.uptimeMillis();
		touch(up, down, down, MotionEvent.ACTION_DOWN, 100, 10);
		touch(up, down, down + 100, MotionEvent.ACTION_MOVE, 300, 200);
		touch(up, down, down + 150, MotionEvent.ACTION_UP, 300, 200);
		// x is unchanged from the top dock, showing the press was taken as a tap, not a drag.
		assertEquals(100 - w / 2, params(pop).x);
		View menu = window("layout_floating_001");
		assertEquals(View.VISIBLE, menu.getVisibility());
		// With the pop on the left half, layout 003 shows and layout 004 stays hidden.
		assertEquals(View.VISIBLE, menu.findViewById(Flow.id("id", "layout_floating_003")).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(Flow.id("id", "layout_floating_004")).getVisibility());
	}

	@Test
	public void regularAccountMenu() {
		Flow.enterGame(Flow.googleSignIn(Flow.loginScreen(app), "Min"));
		View menu = window("layout_floating_001");
		tap(window("layout_floating_010"), "floating_pop_btn_right");

		tap(menu, "floating_user");
		assertEquals(2, Flow.next(app, RoleActivity.class).getIntent().getIntExtra("Kind", 0));

		// without the overlay grant the support button opens the grant's settings screen
		tap(menu, "floating_gm");
		// Without the overlay grant the support button starts the overlay-permission settings
		// screen instead of the web page.
		assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(app).getNextStartedActivity().getAction());
		ShadowSettings.setCanDrawOverlays(true);
		tap(menu, "floating_gm");
		WebActivity web = Flow.next(app, WebActivity.class);
		assertTrue(web.getIntent().getStringExtra("url").endsWith(":17178/support_hv.html"));
		// The support page gets loginid, the game id and the session token as its form data.
		assertEquals("loginid=" + GameValue.getLoginid() + "&gameid=17581788&token=" + GameValue.getToken(),
				web.getIntent().getStringExtra("data"));
	}

	/** The overlay window holding the view of that id. */
	private static View window(String idName) {
		// Searches all views the window manager holds and returns the first one whose tree
		// contains the id.
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl shadow = Shadow.extract(wm);
		for (View view : shadow.getViews()) {
			if (view.findViewById(Flow.id("id", idName)) != null) {
				return view;
			}
		}
		throw new AssertionError("no window holds " + idName);
	}

	private static WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	/** A quick finger tap on the button of that id in that window. */
	private static void tap(View window, String idName) {
		View button = window.findViewById(Flow.id("id", idName));
		long down = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at (5, 5), well under the 200 ms below which a press counts as a
		// tap.
		touch(button, down, down, MotionEvent.ACTION_DOWN, 5, 5);
		touch(button, down, down + 50, MotionEvent.ACTION_UP, 5, 5);
	}

	private static void touch(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// Idled after each event so whatever the touch posted has run before the next event or
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

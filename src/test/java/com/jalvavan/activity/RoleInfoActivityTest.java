/*
 * Exercises the profile screen, RoleInfoActivity, reached from a role screen after a Google
 * sign-in. The tests type into its fields, pick spinner positions and tap its buttons. They then
 * read toasts, dialogs, view states and the portal's recorded requests. The mailed code comes from
 * the portal server itself through codeSentTo. The 60-second lock on the code button is driven by
 * advancing the main looper's clock instead of waiting.
 */
package com.jalvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.evnovex.jalvavan.AppActivity;
import com.jalvavan.Flow;
import com.jalvavan.common.GameValue;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The profile screen opened by the role screen's profile button. */
@RunWith(RobolectricTestRunner.class)
public class RoleInfoActivityTest {
	private PortalServer portal;
	private int before;

	@Before
	public void setUp() {
		portal = Flow.portal();
		Flow.reset();
		// Taken after Flow.reset() and before any screen opens, so the sign-in's own requests
		// count as this test's. Only requests left over from earlier tests are excluded.
		before = portal.requests().size();
	}

	@After
	public void tearDown() {
		Flow.finish();
	}

	/** Lua asks for the login (10), the player signs in with a new Google account and taps the profile. */
	private RoleActivity role() {
		AppActivity app = Flow.startGame();
		return Flow.googleSignIn(Flow.loginScreen(app), "Mina");
	}

	private static RoleInfoActivity profile(RoleActivity role) {
		Flow.click(role, "Btn_Role_004");
		return Flow.next(role, RoleInfoActivity.class);
	}

	private static void select(Activity a, String spinner, int position) {
		((Spinner) Flow.view(a, spinner)).setSelection(position);
		// Idling the main looper runs whatever the selection queued, so views that depend on the
		// choice, such as the day list, are current when the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many of this test's requests went to that port and number. */
	private int sent(String request) {
		int n = 0;
		for (String r : portal.requests().subList(before, portal.requests().size())) {
			// A prefix match on "port/number": "16888/702" counts every code request of the test.
			if (r.startsWith(request)) {
				n++;
			}
		}
		return n;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// A new profile is filled in with the mailed code, stored (524) and shown locked next time (523).
	@Test
	public void profileIsStoredAndShownLocked() {
		RoleActivity role = role();
		RoleInfoActivity info = profile(role);
		String email = "mina" + System.nanoTime() + "@mail.example";
		Flow.type(info, "eText_RoleInfo_001", "Kim Mina");
		// Year position 49 (1960 - 1911) is 1960, since the list starts at 1911. Day position 14
		// shows 15, as the reopened profile confirms.
		select(info, "spinner_roleinfo_002", 1960 - 1911);
		select(info, "spinner_roleinfo_003", 4);
		select(info, "spinner_roleinfo_004", 14);
		Flow.type(info, "eText_RoleInfo_008", email);
		Flow.click(info, "Btn_rloeinfo_012");
		Flow.settle(() -> Flow.text("String_074").equals(toast()));
		String code = portal.codeSentTo(email);

		// A code with "x" in front is refused with dialog "07" and the screen stays open. The
		// plain code then closes it with String_040 and clears the data red point.
		Flow.type(info, "eText_RoleInfo_012", "x" + code);
		Flow.click(info, "Btn_rloeinfo_009");
		Flow.settle(() -> Flow.latestDialog() != null && Flow.latestDialog().isShowing() && "07".equals(Flow.dialogMessage()));
		assertFalse(info.isFinishing());

		Flow.type(info, "eText_RoleInfo_012", code);
		Flow.click(info, "Btn_rloeinfo_009");
		Flow.settle(info::isFinishing);
		assertEquals(Flow.text("String_040"), toast());
		assertEquals(0, GameValue.getDataRedPoint());

		RoleInfoActivity again = profile(role);
		EditText name = Flow.view(again, "eText_RoleInfo_001");
		EditText mail = Flow.view(again, "eText_RoleInfo_008");
		Spinner year = Flow.view(again, "spinner_roleinfo_002");
		Spinner day = Flow.view(again, "spinner_roleinfo_004");
		assertEquals("Kim Mina", name.getText().toString());
		assertFalse(name.isEnabled());
		assertEquals(email, mail.getText().toString());
		assertFalse(mail.isEnabled());
		// Once stored, name, email and birthday are locked and the mail-code row is hidden, while
		// the phone field stays editable.
		assertEquals(View.INVISIBLE, Flow.view(again, "layout_roleinfo_mailcode").getVisibility());
		assertTrue(year.getSelectedItem().toString().startsWith("1960"));
		assertFalse(year.isEnabled());
		assertTrue(day.getSelectedItem().toString().startsWith("15"));
		assertTrue(((EditText) Flow.view(again, "eText_RoleInfo_006")).isEnabled());
	}

	// The agreement, an empty name, no birthday, an empty email or code each stop the submit.
	@Test
	public void eachMissingFieldStopsTheSubmit() {
		RoleInfoActivity info = profile(role());
		// The agreement box starts checked: this tap unchecks it so its check fails first, and the
		// next tap checks it again.
		Flow.click(info, "cbx_roleInfo");
		Flow.click(info, "Btn_rloeinfo_009");
		assertEquals(Flow.text("String_139"), toast());
		Flow.click(info, "cbx_roleInfo");
		// Each later tap fixes the field the previous toast complained about, so the toasts appear
		// in the order of the checks.
		Flow.click(info, "Btn_rloeinfo_009");
		assertEquals(Flow.text("String_041"), toast());
		Flow.type(info, "eText_RoleInfo_001", "Kim Mina");
		Flow.click(info, "Btn_rloeinfo_009");
		assertEquals(Flow.text("String_141"), toast());
		select(info, "spinner_roleinfo_002", 1960 - 1911);
		Flow.click(info, "Btn_rloeinfo_009");
		assertEquals(Flow.text("String_118"), toast());
		Flow.type(info, "eText_RoleInfo_008", "mina@mail.example");
		Flow.click(info, "Btn_rloeinfo_009");
		assertEquals(Flow.text("String_073"), toast());
		assertEquals(0, sent("16668/524"));
		assertFalse(info.isFinishing());
	}

	// The day list follows the chosen month and year (February 1960 has 29 days, 1961 28).
	@Test
	public void dayListFollowsMonthAndYear() {
		RoleInfoActivity info = profile(role());
		Spinner day = Flow.view(info, "spinner_roleinfo_004");
		select(info, "spinner_roleinfo_002", 1960 - 1911);
		select(info, "spinner_roleinfo_003", 1);
		// Month position 1 is February: 29 days for 1960, and changing only the year to 1961
		// rebuilds the list with 28.
		assertEquals(29, day.getCount());
		select(info, "spinner_roleinfo_002", 1961 - 1911);
		assertEquals(28, day.getCount());
	}

	// The code button sends the code (702 type 3) and stays locked for 60 seconds.
	@Test
	public void emailCodeButtonLocksForSixtySeconds() {
		RoleInfoActivity info = profile(role());
		Flow.type(info, "eText_RoleInfo_008", "mina" + System.nanoTime() + "@mail.example");
		Flow.click(info, "Btn_rloeinfo_012");
		Flow.settle(() -> Flow.text("String_074").equals(toast()));
		// The newest request is the code request, with type "3" in its body.
		assertTrue(portal.requests().get(portal.requests().size() - 1).contains("\"type\":\"3\""));
		Flow.click(info, "Btn_rloeinfo_012");
		// The immediate tap and a tap after 59 seconds are both ignored, so the count stays 1. One
		// more second ends the lock and the next tap sends again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		Flow.click(info, "Btn_rloeinfo_012");
		assertEquals(1, sent("16888/702"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Flow.click(info, "Btn_rloeinfo_012");
		Flow.settle(() -> sent("16888/702") == 2);
	}

	// Phone and email are checked (701) when they lose focus; a free email leaves the code
	// button usable.
	@Test
	public void phoneAndEmailAreCheckedOnLeavingThem() {
		RoleInfoActivity info = profile(role());
		EditText name = Flow.view(info, "eText_RoleInfo_001");
		EditText phone = Flow.view(info, "eText_RoleInfo_006");
		EditText mail = Flow.view(info, "eText_RoleInfo_008");
		phone.setText("123");
		phone.requestFocus();
		name.requestFocus();
		// "123" is refused on the device with String_101, and no 701 request goes out.
		assertEquals(Flow.text("String_101"), toast());
		assertEquals(0, sent("16888/701"));

		phone.setText("01012345678");
		phone.requestFocus();
		name.requestFocus();
		Flow.settle(() -> sent("16888/701") == 1);
		assertTrue(portal.requests().get(portal.requests().size() - 1).contains("\"mobilephone\":\"01012345678\""));

		mail.setText("free" + System.nanoTime() + "@mail.example");
		mail.requestFocus();
		name.requestFocus();
		Flow.settle(() -> sent("16888/701") == 2);
		long end = System.currentTimeMillis() + 300;
		// Waits 300 ms of wall time, so a late answer to the email check would already have shown
		// its String_072 toast when the toast is read.
		Flow.settle(() -> System.currentTimeMillis() > end);
		assertNotEquals(Flow.text("String_072"), toast());
		Flow.click(info, "Btn_rloeinfo_012");
		Flow.settle(() -> sent("16888/702") == 1);
	}

	// The policy link opens its page by GET.
	@Test
	public void policyLinkOpensItsPage() {
		RoleInfoActivity info = profile(role());
		ShadowSettings.setCanDrawOverlays(true);
		Flow.click(info, "textView2");
		WebActivity page = Flow.next(info, WebActivity.class);
		WebView web = Flow.view(page, "web_view_001");
		// The page is loaded by address rather than posted, so the shadow's last loaded URL holds
		// it.
		assertEquals("http://www.portal.example/privacy-mobile.html", shadowOf(web).getLastLoadedUrl());
	}
}

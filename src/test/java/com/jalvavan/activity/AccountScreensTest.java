/*
 * Robolectric tests of the account login form, the register form and the password finder, run
 * against the portal server. setUp brings the game to the login screen; openMgr, openCreate,
 * submit and fill then move through the forms by clicking and typing. Input rules are checked by
 * the toast each bad entry shows and by the portal's request count not growing. Portal refusals
 * are read from the dialog that replaces the loading dialog. Accounts are registered straight at
 * the portal under unique names, so the shared server never sees a name twice.
 */
package com.jalvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evnovex.jalvavan.AppActivity;
import com.jalvavan.Flow;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The account form, the register form and the password finder. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private PortalServer portal;
	/**
	 * The login screen from setUp; openMgr starts the account form from it.
	 */
	private LoginActivity login;
	/**
	 * Kept so the account form's result can be handed back to the login screen under the intent
	 * that started it.
	 */
	private Intent mgrIntent;
	private LoginMgrActivity mgr;

	@Before
	public void setUp() {
		portal = Flow.portal();
		Flow.reset();
		AppActivity app = Flow.startGame();
		login = Flow.loginScreen(app);
	}

	@After
	public void tearDown() {
		Flow.finish();
	}

	@Test
	public void accountLoginChecksInputShowsPortalAnswerAndOpensRoleScreen() {
		String name = register();
		openMgr();
		// The three bad submits must be refused locally, so the count must not grow.
		int before = portal.requests().size();
		// "short" fails the name rule; passwords of 5 and 17 characters fail the password rule,
		// while the 7-character ones below pass.
		submit("short", "secret1");
		assertEquals(Flow.text("String_101"), ShadowToast.getTextOfLatestToast());
		submit(name, "12345");
		assertEquals(Flow.text("String_102"), ShadowToast.getTextOfLatestToast());
		submit(name, "12345678901234567");
		assertEquals(Flow.text("String_102"), ShadowToast.getTextOfLatestToast());
		assertEquals(before, portal.requests().size());

		submit(name, "wrong12");
		// A wrong password gets portal answer "03", and the form stays open.
		assertEquals("03", answer());
		assertFalse(mgr.isFinishing());

		submit(name, "secret1");
		Flow.settle(mgr::isFinishing);
		// Robolectric does not hand a finished screen's result back by itself, so the form's code
		// and data are passed to the login screen here.
		shadowOf(login).receiveResult(mgrIntent, shadowOf(mgr).getResultCode(), shadowOf(mgr).getResultIntent());
		RoleActivity role = Flow.next(login, RoleActivity.class);
		assertEquals(name, ((TextView) Flow.view(role, "tView_Role_101")).getText().toString());
	}

	@Test
	public void createdAccountLogsIn() {
		openMgr();
		String name = "c" + unique();
		CreateActivity create = openCreate();
		// The checkbox is ticked first; unticked, the form stops with String_139, as the next test
		// shows.
		Flow.click(create, "cbx_create");
		fill(create, name, "secret1", "secret1");
		Flow.settle(create::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		// Passes the register form's result to the account form, which then logs in and finishes
		// with RESULT_OK.
		shadowOf(mgr).receiveResult(shadowOf(mgr).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(create).getResultIntent());
		Flow.settle(mgr::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(mgr).getResultCode());
		// The last 507 request carries the new name.
		assertTrue(last("16668/507 ").contains("\"name\":\"" + name + "\""));
	}

	@Test
	public void createFormStopsOnEachRuleAndShowsPortalAnswer() {
		String taken = register();
		openMgr();
		CreateActivity create = openCreate();
		int before = portal.requests().size();
		// Checks run in order: unticked box gives String_139, then short name String_101, then
		// mismatched passwords String_100, and none of them reaches the portal.
		fill(create, "c" + unique(), "secret1", "secret1");
		assertEquals(Flow.text("String_139"), ShadowToast.getTextOfLatestToast());
		Flow.click(create, "cbx_create");
		fill(create, "short", "secret1", "secret1");
		assertEquals(Flow.text("String_101"), ShadowToast.getTextOfLatestToast());
		fill(create, "c" + unique(), "secret1", "secret2");
		assertEquals(Flow.text("String_100"), ShadowToast.getTextOfLatestToast());
		assertEquals(before, portal.requests().size());

		// A name already registered is refused by the portal with "04".
		fill(create, taken, "secret1", "secret1");
		assertEquals("04", answer());
		assertFalse(create.isFinishing());
	}

	@Test
	public void findPasswordMailsKnownNameAndShowsPortalAnswerForUnknown() {
		String name = register();
		openMgr();
		Flow.click(mgr, "Btn_login003");
		FindPassActivity find = Flow.next(mgr, FindPassActivity.class);
		Flow.type(find, "eText_findpass_001", "n" + unique());
		Flow.click(find, "Btn_findpass_001");
		// An unknown name gets portal answer "02".
		assertEquals("02", answer());

		Flow.type(find, "eText_findpass_001", name);
		Flow.click(find, "Btn_findpass_001");
		View done = Flow.view(find, "layout_findpass_002");
		// A known name swaps the first layout for the done layout, and the portal records a code
		// sent to that name.
		Flow.settle(() -> done.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, Flow.view(find, "layout_findpass_001").getVisibility());
		assertNotNull(portal.codeSentTo(name));
	}

	/** LoginActivity's account button opens the account form. */
	private void openMgr() {
		Flow.click(login, "Btn_login_003");
		// Peeked before next consumes it, so mgrIntent is the same intent the form is built from.
		mgrIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
		mgr = Flow.next(login, LoginMgrActivity.class);
	}

	private CreateActivity openCreate() {
		Flow.click(mgr, "Btn_login001");
		return Flow.next(mgr, CreateActivity.class);
	}

	private void submit(String name, String password) {
		Flow.type(mgr, "Edit_login001", name);
		Flow.type(mgr, "Edit_login002", password);
		Flow.click(mgr, "Btn_login002");
	}

	private static void fill(CreateActivity create, String name, String password, String again) {
		Flow.type(create, "Edit_Create001", name);
		Flow.type(create, "Edit_Create002", password);
		Flow.type(create, "Edit_Create007", again);
		Flow.click(create, "Btn_Create001");
	}

	/** The message of the dialog that replaces the loading dialog. */
	private static String answer() {
		// The loading dialog is a ProgressDialog; once a different dialog is latest, its message
		// is the portal's answer.
		Flow.settle(() -> !(Flow.latestDialog() instanceof ProgressDialog));
		return Flow.dialogMessage();
	}

	private String last(String prefix) {
		List<String> requests = portal.requests();
		// Scans newest first, so the most recent matching request wins.
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).startsWith(prefix)) {
				return requests.get(i);
			}
		}
		throw new AssertionError("no " + prefix + "in " + requests);
	}

	/** An account made at the portal beforehand, password secret1. */
	private static String register() {
		String name = "a" + unique();
		// Posted straight to the portal's 508 request with password secret1, not through the
		// forms.
		HttpSend.Post(GameValue.getSdkUrl() + ":16668/508", "{\"name\":\"" + name + "\",\"password\":\"secret1\"}");
		return name;
	}

	private static String unique() {
		// Base 36 keeps names short; nanoTime 36 would give "10", and a prefix makes every name at
		// least two characters.
		return Long.toString(System.nanoTime(), 36);
	}
}

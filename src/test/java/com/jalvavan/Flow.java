/*
 * Static helpers shared by the Robolectric tests to put the app through real user paths. device,
 * startGame, loginScreen, quickLogin, googleSignIn and enterGame chain into a login, and each call
 * returns the next screen for the one after it. next waits for a started intent and brings the
 * screen up. settle pumps the main looper until a condition holds, so answers posted by the app's
 * request threads get handled. The game controller is static state: reset before a test, finish
 * after it, and startGame only once in between.
 */
package com.jalvavan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.cocos2dx.lua.LuaJavaBridge;
import com.evnovex.jalvavan.AppActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.iab.billing.util.IabHelper;
import com.jalvavan.activity.FloatingService;
import com.jalvavan.activity.LoginActivity;
import com.jalvavan.activity.RoleActivity;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.ResourceUtil;
import com.jalvavan.function.StringUtil;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

/** Test helpers: the app's request threads run for real, so tests wait for them on the main looper. */
public final class Flow {
	/**
	 * The controller startGame built; finish destroys it, and a second startGame without finish
	 * would leave the first one running.
	 */
	private static ActivityController<AppActivity> game;

	private Flow() {
	}

	public static PortalServer portal() {
		return PortalServer.start();
	}

	/** The device as installed: the app is signed, and the user granted what is named. */
	public static void device(String... granted) {
		Application app = RuntimeEnvironment.getApplication();
		// Replaces the package's signatures with one made of bytes {1, 2, 3, 4}, the bytes
		// AppActivityTest hashes for the key hash log.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
		// With no arguments nothing is granted, which is how the permission-question path is
		// reached.
		shadowOf(app).grantPermissions(granted);
	}

	/** Runs the main looper until done holds, letting request threads post their answers. */
	public static void settle(BooleanSupplier done) {
		// Fifteen-second deadline; each round idles the main looper, checks done, then sleeps 20
		// ms so request threads can post.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after idling, so an answer posted just before the check is already handled.
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt turns into a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Clears what lives for the whole test JVM (stand-ins' records, the session); each test
	 * calls it first, and finish() last.
	 */
	public static void reset() {
		LuaJavaBridge.clear();
		AppsFlyerLib.getInstance().clearTracked();
		IabHelper.setPaidForTest(false);
		LoginManager.setAccountForSignIn(null, null, null);
		GoogleSignInApi.setAccountForSignIn(null, null, null);
		OAuthLogin.setAccountForSignIn(null, null);
		GameValue.reset();
		StringUtil.init();
	}

	/** Destroys the game started by startGame, so the next test can start it again. */
	public static void finish() {
		if (game != null) {
			// Nulled after destroying so a second finish, from an @After after a test already
			// finished, does nothing.
			game.pause().stop().destroy();
			game = null;
		}
	}

	/** The game comes up as the launcher starts it (device signed, phone-state permission given). */
	public static AppActivity startGame() {
		// Phone state is always granted here, so request 10 opens the login screen straight away
		// without the permission question.
		device(Manifest.permission.READ_PHONE_STATE);
		game = Robolectric.buildActivity(AppActivity.class).setup();
		return game.get();
	}

	/** Lua asks for the login (10) and the player takes the quick login: the role screen comes up. */
	public static RoleActivity quickLogin(AppActivity app) {
		return quickLogin(loginScreen(app));
	}

	/** Lua asks for the login (10): the login screen comes up. */
	public static LoginActivity loginScreen(AppActivity app) {
		app.handlePlatformRequest(0, 10, "");
		return next(app, LoginActivity.class);
	}

	/** The player takes the quick login on the login screen: the role screen comes up. */
	public static RoleActivity quickLogin(LoginActivity login) {
		// The guest line opens a confirmation dialog; pressYes accepts it and the role screen
		// follows.
		click(login, "textView20");
		pressYes();
		return next(login, RoleActivity.class);
	}

	/** "Start game" on the role screen, the menu service hosted as the system would: Lua gets 11. */
	public static void enterGame(RoleActivity role) {
		// Hosted before the click so the service binding the click triggers connects to this
		// instance.
		hostService(FloatingService.class);
		click(role, "Btn_Role_006");
		// Returns once Lua has its first line, the 11 login answer.
		settle(() -> !LuaJavaBridge.responses().isEmpty());
	}

	/** The player signs in on the login screen with a new Google account of that name: the role screen comes up. */
	public static RoleActivity googleSignIn(LoginActivity login, String name) {
		// A fresh id on each call makes the account new to the portal.
		GoogleSignInApi.setAccountForSignIn("gp" + System.nanoTime(), name, null);
		click(login, "Btn_login_002");
		// the sign-in screen returns what it was given; it is dropped from both records of started screens
		Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).getNextStartedActivity();
		// The sign-in intent comes back as its own result data, which the sign-in stand-by account
		// set just above answers.
		shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, signIn);
		return next(login, RoleActivity.class);
	}

	/** What the system does when the game binds a service: creates it and hands over its binder. */
	private static <T extends Service> T hostService(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, cls);
		// The service is created, and its onBind binder is registered for its component, so a
		// later bindService gets that binder.
		T service = Robolectric.buildService(cls, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(intent));
		return service;
	}

	public static int id(String type, String name) {
		return ResourceUtil.getResId(RuntimeEnvironment.getApplication(), type, name);
	}

	public static String text(String stringName) {
		return RuntimeEnvironment.getApplication().getString(id("string", stringName));
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity activity, String idName) {
		// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
		// caller's use.
		return (T) activity.findViewById(id("id", idName));
	}

	public static void click(Activity activity, String idName) {
		view(activity, idName).performClick();
		// Idled so work the click posted, such as dialogs or started screens, runs before the
		// caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, String idName, String value) {
		((EditText) view(activity, idName)).setText(value);
	}

	/**
	 * The activity that from starts next, once it is started (request threads may still be
	 * running), built and brought up the way the system would.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// the record of started screens is the app's and may hold older ones: wait for this one
		try {
			// Peeks without consuming, so the intent stays queued until it matches the expected
			// class.
			settle(() -> {
				Intent started = shadowOf(from).peekNextStartedActivity();
				return started != null && started.getComponent() != null
						&& expected.getName().equals(started.getComponent().getClassName());
			});
		} catch (AssertionError e) {
			// On timeout the failure names whatever intent is at the head, or null, to show what
			// started instead.
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got "
					+ shadowOf(from).peekNextStartedActivity());
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Consumed, then built from that same intent and taken through create, start and resume.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	public static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	public static void pressDialog(int which) {
		latestDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void pressYes() {
		// The positive button, the "yes" in the quick-login confirmation.
		pressDialog(DialogInterface.BUTTON_POSITIVE);
	}
}

/*
 * Drives Lua's recharge request 40 under Robolectric. A quick login sets up billing, and the
 * request then opens googleActivity. googleActivity posts 19008/801 for a serial and starts the
 * purchase screen, and buy hands that screen's intent back as its result. With IabHelper's paid
 * flag, the purchase is reported in 19008/802, Lua gets "41||0" and AppsFlyer logs it; without the
 * flag none of these follow. bodies reads only the "path json" log lines after seen, which is the
 * log's length at setUp.
 */
package com.jalvavan.hokakepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.cocos2dx.lua.LuaJavaBridge;
import com.evnovex.jalvavan.AppActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iab.billing.util.IabHelper;
import com.jalvavan.Flow;
import com.jalvavan.common.GameValue;
import com.jalvavan.hokakepay.google.GoogleBilling;
import com.jalvavan.hokakepay.google.googleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** Request 40 (recharge) through GamePay, GoogleBilling and googleActivity. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static final String GOLD60 = "com.evnovex.jalvavan.gold60";
	private PortalServer portal;
	private AppActivity app;
	/**
	 * Length of the portal log at setUp. bodies ignores the lines before it, so requests logged
	 * before this test never match.
	 */
	private int seen;

	@Before
	public void setUp() {
		portal = Flow.portal();
		Flow.reset();
		// Taken before startGame, so requests sent while the game starts still count for this
		// test.
		seen = portal.requests().size();
		app = Flow.startGame();
	}

	@After
	public void tearDown() {
		Flow.finish();
	}

	@Test
	public void paidRecharge() {
		login();
		// unpaidRecharge leaves this unset, and there no 802 report, Lua response or purchase
		// event follows.
		IabHelper.setPaidForTest(true);
		googleActivity pay = recharge("R" + System.nanoTime());
		Intent buy = buy(pay);
		Flow.settle(() -> LuaJavaBridge.responses().contains("41||0"));

		assertEquals("1100", AppsFlyerLib.getInstance().lastValues("purchase").get("revenue"));
		JsonObject sent = lastBody("19008/802");
		// The reported moneyid is the developerPayload put on the purchase intent, which
		// unpaidRecharge shows starts with "M".
		assertEquals(buy.getStringExtra("developerPayload"), sent.get("moneyid").getAsString());
		assertEquals(GOLD60, sent.getAsJsonObject("PURCHASE_DATA").get("productId").getAsString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void unpaidRecharge() {
		login();
		String order = "R" + System.nanoTime();
		googleActivity pay = recharge(order);
		Intent buy = buy(pay);
		JsonObject serial = lastBody("19008/801");
		assertEquals(GOLD60, serial.get("productname").getAsString());
		assertEquals(order, serial.get("remark").getAsString());
		assertEquals(GameValue.getLoginid(), serial.get("loginid").getAsString());
		assertEquals(GOLD60, buy.getStringExtra("sku"));
		assertTrue(buy.getStringExtra("developerPayload").startsWith("M"));
		Flow.settle(() -> true);
		assertTrue(pay.isFinishing());
		assertTrue(LuaJavaBridge.responses().isEmpty());
		assertFalse(AppsFlyerLib.getInstance().trackedEventNames().contains("purchase"));
		assertTrue(bodies("19008/802").isEmpty());
	}

	/** The first paid purchase marks FirstPay and sends "First Pay"; a later one does not. */
	@Test
	public void firstPayOnce() {
		login();
		IabHelper.setPaidForTest(true);
		buy(recharge("R" + System.nanoTime()));
		Flow.settle(() -> LuaJavaBridge.responses().contains("41||0"));
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("RoleData", Context.MODE_PRIVATE).getInt("FirstPay", 0));

		// the purchase was consumed: the same product is bought again, not sent again; the
		// caller's ResultHandler gets the purchase
		List<String> results = new ArrayList<>();
		// Called directly rather than through request 40, so the test can pass its own
		// ResultHandler, results::add.
		GamePay.google_pay(app, GOLD60, "1100", "R2", "R2", results::add);
		buy(Flow.next(app, googleActivity.class));
		Flow.settle(() -> !results.isEmpty());
		String orderId = lastBody("19008/802").getAsJsonObject("PURCHASE_DATA").get("orderId").getAsString();
		// The handler's text holds loginid, then the new purchase's orderId as serialid, then
		// productname, and it is compared as one exact string.
		assertEquals("{\"loginid\":\"" + GameValue.getLoginid() + "\",\"serialid\":\"" + orderId
				+ "\",\"productname\":\"" + GOLD60 + "\"}", results.get(0));
		assertEquals(2, bodies("19008/802").size());
		assertEquals(1, Collections.frequency(AppsFlyerLib.getInstance().trackedEventNames(), "First Pay"));
	}

	/**
	 * Lua asks again while the check of a paid purchase runs: the owned purchase is sent again
	 * with the same moneyid, which the pay server refuses; the purchase is reported once, and the
	 * answer that finds it gone from the inventory shows its text.
	 */
	@Test
	public void rechargeWhileChecking() {
		login();
		IabHelper.setPaidForTest(true);
		buy(recharge("R" + System.nanoTime()));
		app.handlePlatformRequest(0, 40, "R2|1100|a|b|c|d|e|f|g|7");
		// Also waiting for the progress dialog to go makes dialogMessage read the answer rather
		// than the progress dialog.
		Flow.settle(() -> bodies("19008/802").size() == 2 && !(Flow.latestDialog() instanceof ProgressDialog));

		List<JsonObject> sent = bodies("19008/802");
		assertEquals(sent.get(0).get("moneyid"), sent.get(1).get("moneyid"));
		assertEquals(Collections.singletonList("41||0"), LuaJavaBridge.responses());
		String shown = Flow.dialogMessage();
		assertTrue(shown, shown.equals("06") || shown.contains("\"error\":\"00\""));
		// buy already took the first purchase's entries, so null means the second request started
		// no screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// it left the inventory: a new recharge opens the purchase screen
		purchaseScreen(recharge("R3"));
	}

	/** Before init_pay (a fresh install, before any login) a recharge only says so. */
	@Test
	public void rechargeBeforeInit() {
		// Forced false to stand for a fresh install: this test never logs in, so init_pay does not
		// run.
		GoogleBilling.initialized = false;
		app.handlePlatformRequest(0, 40, "R1|1100|a|b|c|d|e|f|g|7");
		assertEquals("google not Init", Flow.dialogMessage());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Quick login and "start game": GamePay.init_pay runs and billing is set up. */
	private void login() {
		Flow.enterGame(Flow.quickLogin(app));
		Flow.settle(() -> GoogleBilling.initialized);
		// Drops the responses Lua got during login, so the checks of responses() see only the
		// recharge's.
		LuaJavaBridge.clear();
	}

	/** Lua's request 40 for the seventh product at 1100: googleActivity opens. */
	private googleActivity recharge(String order) {
		// Fields: the order, amount 1100, seven arbitrary fields a to g, then product 7.
		app.handlePlatformRequest(0, 40, order + "|1100|a|b|c|d|e|f|g|7");
		return Flow.next(app, googleActivity.class);
	}

	/** googleActivity gets its serial (801) and starts the purchase screen. */
	private static Intent purchaseScreen(googleActivity pay) {
		// the record of screens started for a result is the app's: wait for the purchase screen itself
		Flow.settle(() -> shadowOf(pay).peekNextStartedActivityForResult() != null
				&& "com.iab.billing.util.PURCHASE".equals(shadowOf(pay).peekNextStartedActivityForResult().intent.getAction()));
		return shadowOf(pay).peekNextStartedActivityForResult().intent;
	}

	/** The purchase screen returns. */
	private static Intent buy(googleActivity pay) {
		Intent buy = purchaseScreen(pay);
		// Robolectric records a startActivityForResult in both lists. Both entries are taken, so
		// the next purchaseScreen and rechargeWhileChecking's assertNull see only later starts.
		shadowOf(pay).getNextStartedActivityForResult();
		shadowOf(pay).getNextStartedActivity();
		// The purchase intent is handed back as its own result data, so the result carries the sku
		// and developerPayload it was started with.
		shadowOf(pay).receiveResult(buy, Activity.RESULT_OK, buy);
		return buy;
	}

	private List<JsonObject> bodies(String request) {
		List<JsonObject> found = new ArrayList<>();
		List<String> lines = portal.requests();
		for (String line : lines.subList(seen, lines.size())) {
			if (line.startsWith(request + " ")) {
				// A line "19008/802 {...}" yields the JSON after the path and its space. The space
				// must follow, so a path that is only a prefix of another does not match.
				found.add(JsonParser.parseString(line.substring(request.length() + 1)).getAsJsonObject());
			}
		}
		return found;
	}

	private JsonObject lastBody(String request) {
		List<JsonObject> found = bodies(request);
		// With no matching body this calls get(-1) and throws IndexOutOfBoundsException, failing
		// the test.
		return found.get(found.size() - 1);
	}
}

/*
 * Walks through one guest login end to end, printing each step. It starts the game, lets Lua
 * request the login, and takes the quick login on the login screen. It then presses start on the
 * role screen and lists every line Lua received. It has no assertions and no @After, so it calls
 * Flow.finish itself.
 */
package com.evnovex.jalvavan;

import android.widget.TextView;

import com.cocos2dx.lua.LuaJavaBridge;
import com.jalvavan.Flow;
import com.jalvavan.activity.LoginActivity;
import com.jalvavan.activity.RoleActivity;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs AppActivity under Robolectric with the stand-ins and the portal stand-in, plays
 * the Lua side for a login (request 10) and prints what Lua receives. Not a test: run it with
 * mvn test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		// Only started, not kept: the login requests need a server to answer them.
		Flow.portal();
		Flow.reset();
		AppActivity app = Flow.startGame();
		System.out.println("AppActivity is up; supporter: " + ThirdpartySupporter.getSupporter().getClass().getName());
		System.out.println("Lua -> 10 (login)");
		LoginActivity login = Flow.loginScreen(app);
		// textView20 is the guest line that quickLogin taps next.
		System.out.println("Login screen: " + ((TextView) Flow.view(login, "textView20")).getText()
				+ " | Google | Account | Facebook | Naver");
		System.out.println("Quick login: tap the guest line, answer yes");
		RoleActivity role = Flow.quickLogin(login);
		System.out.println("Role screen shows: " + ((TextView) Flow.view(role, "tView_Role_101")).getText());
		System.out.println("Start game");
		Flow.enterGame(role);
		// After enterGame these are the answers Lua got, such as the 11 line with the loginid.
		for (String line : LuaJavaBridge.responses()) {
			System.out.println("Lua received: " + line);
		}
		Flow.finish();
	}
}

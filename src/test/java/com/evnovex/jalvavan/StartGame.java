package com.evnovex.jalvavan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.cocos2dx.lua.LuaJavaBridge;
import com.jalvavan.Flow;
import com.jalvavan.activity.FloatingService;
import com.jalvavan.activity.LoginActivity;
import com.jalvavan.activity.RoleActivity;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		Flow.portal();
		Flow.device(Manifest.permission.READ_PHONE_STATE);
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("AppActivity is up; supporter: " + ThirdpartySupporter.getSupporter().getClass().getName());

		System.out.println("Lua -> 10 (login)");
		app.handlePlatformRequest(0, 10, "");
		LoginActivity login = Flow.next(app, LoginActivity.class);
		TextView hint = Flow.view(login, "textView20");
		System.out.println("Login screen shows: " + hint.getText() + " | Google | Account | Facebook | Naver");

		System.out.println("Quick login: tap the hint, answer yes");
		hint.performClick();
		Flow.pressYes();
		Flow.settle(() -> shadowOf(login).peekNextStartedActivity() != null);
		RoleActivity role = Flow.next(login, RoleActivity.class);
		System.out.println("Role screen shows: " + ((TextView) Flow.view(role, "tView_Role_101")).getText());

		System.out.println("Start game");
		Flow.hostService(FloatingService.class);
		Flow.click(role, "Btn_Role_006");
		Flow.settle(() -> !LuaJavaBridge.responses().isEmpty());
		for (String line : LuaJavaBridge.responses()) {
			System.out.println("Lua received: " + line);
		}
	}
}

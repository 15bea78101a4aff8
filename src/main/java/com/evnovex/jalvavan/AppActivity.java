/*
 * Hosts the Cocos2d-x game on Android and links it to the third-party layer. It registers itself
 * as handler and helper with a ThirdpartyResponseSupporter, and passes lifecycle events and
 * activity results on to the shared ThirdpartySupporter. Requests from Lua arrive in
 * handlePlatformRequest: a few codes are handled here and the rest go to the supporter. Responses
 * come back through handlePlatformResponse or thirdpartyPlatformResponse and are posted to the GL
 * thread for LuaJavaBridge. Immersive mode is applied again on create, resume and focus gain.
 */
package com.evnovex.jalvavan;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.cocos2dx.lua.LuaJavaBridge;
import com.jalvavan.GameSDK;
import com.jalvavan.hokakepay.GamePay;
import com.valroza.support.ThirdpartyResponseSupporter;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity implements ThirdpartyHandler, ThirdpartyHelper {

	public static final int STATUS_None           = 0;
	public static final int STATUS_WaitingReady   = 2;
	public static final int STATUS_Ready          = 3;
	public static final int STATUS_Speaking       = 4;
	public static final int STATUS_Recognition    = 5;

	private String OC;
	private String OU;

	private boolean mGooglePayInit = false;
	private boolean isLogin = false;

	public String   mOrderID;
	public String   monny;
	public String   productName;

	String filePath = null;

	/**
	 * If getContext() is already non-null, only the engine's activity is created. Otherwise the
	 * supporter is built first, then the engine, then AppsFlyer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// context already set: the app's own set-up has run
		if (getContext() != null) {
			super.onCreate(savedInstanceState);
			return;
		}

		hideNavigationBar();

		try {
			getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String appId = getString(R.string.app_name);
		// This activity is passed for all three object parameters, and the app name is the only
		// entry of the string array.
		new ThirdpartyResponseSupporter(this, this, this, new String[] { appId });

		super.onCreate(savedInstanceState);

		//appsflyer
		GameSDK.init_AppsFlyer(this);

		printKeyHash();
	}

	/**
	 * Logs a hash for each signing certificate of this package: the Base64 of its SHA-1 digest
	 * ("SHA" is the Java alias), written to both Logcat and standard output. Base64.DEFAULT ends
	 * its output with a newline. Lookup and digest failures are only logged, so onCreate carries
	 * on either way.
	 */
	private void printKeyHash() {
		try {
			PackageInfo info = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", keyHash);
				System.out.println("KeyHash====" + keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("KeyHash:", e.toString());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			Log.d("KeyHash:", e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		super.onCreateView();
		// The view from super.onCreateView is not used. The LuaGLSurfaceView returned in its place
		// adds back-key handling.
		Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);

		// Arguments are red, green, blue, alpha, depth and stencil sizes: RGB565 with no alpha, a
		// 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideNavigationBar();
		ThirdpartySupporter.getSupporter().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ThirdpartySupporter.getSupporter().pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ThirdpartySupporter.getSupporter().start();
	}

	@Override
	protected void onDestroy() {
		// Payment is closed and the supporter is destroyed only after the engine's own teardown
		// has run.
		super.onDestroy();
		GamePay.close_pay();
		ThirdpartySupporter.getSupporter().destroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideNavigationBar();
		}
	}

	@Override
	protected void toBack(boolean isFinish) {
		super.toBack(isFinish);
		// Tells Lua on the calling thread, with response 210, empty text and value 0, and then
		// ends the process. This differs from handlePlatformResponse, which posts to the GL
		// thread.
		LuaJavaBridge.handlePlatformResponse(210, "", 0);
		Process.killProcess(Process.myPid());
	}

	@SuppressLint("NewApi")
	public void hideNavigationBar() {
		int Flag_HideNavigationBar = 0;
		// From KitKat on, IMMERSIVE_STICKY hides the bars again after a swipe briefly shows them.
		// Older versions get LOW_PROFILE instead, because the immersive flag only exists from
		// KitKat.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Flag_HideNavigationBar = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else {
			Flag_HideNavigationBar = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(Flag_HideNavigationBar);
	}

	@Override
	public void destory() {
		// Request -200 is neither 192 nor 2603, so it reaches the supporter before the engine's
		// destory runs. The half-second sleep then comes before the package restart and
		// System.exit.
		handlePlatformRequest(0, -200, "");
		super.destory();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}catch (Exception e){

		}
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
		System.exit(0);
	}

	@Override
	public void finish() {
		super.finish();
		// Because destory ends with System.exit, finishing this activity ends the whole process.
		destory();
	}


	@Override
	public void handleMessage(Message message) {
		switch(message.what){
			// Messages -1000 and -1001 become platform requests with the same code, kind 0 and
			// empty text. Every other message goes to the engine.
			case -1001:
			case -1000:
				handlePlatformRequest(0, message.what, "");
				break;
			default:
				super.handleMessage(message);
		}
	}


	@Override
	public void handlePlatformRequest(final int kind, int request, final String pText) {
		Log.d("hanwen","handlePlatformRequest: platform:"+kind+",request:"+request+",data:"+pText);
		// Only 192 and 2603 are handled here: 192 opens a web view with pText, and 2603 leaves
		// through toBack. Any other code goes to the supporter, for example 2602 from the back key
		// or 10 after the permission answer.
		if (request == 192)
		{
			openWebview(pText);
		}	else if( request == 2603){
			// quit this game
			toBack(true);
			System.gc();
		} else {
			ThirdpartySupporter.getSupporter().handlePlatformRequest(kind, request, pText);
		}

	}

	@Override
	public void handlePlatformResponse(final int response, final String pText, final int value) {
		// Posted with runOnGLThread so that LuaJavaBridge runs on the engine's GL thread and not
		// on the caller's thread.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LuaJavaBridge.handlePlatformResponse(response, pText, value);
			}
		});

	}

	@Override
	public void showExitDialog() {
		showExitDialog("제시", "게임을 종료할 지 여부입니다.？", "OK", "NO");
	}

	@Override
	public void thirdpartyPlatformResponse(final int response, final String pText, final int value) {
		// Same path as handlePlatformResponse: both interfaces deliver into LuaJavaBridge on the
		// GL thread.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LuaJavaBridge.handlePlatformResponse(response, pText, value);
			}
		});

	}

	@Override
	public String getApplicationName() {
		// The helper getters below all delegate to Cocos2dxHelper.SystemInfoHelper.
		return Cocos2dxHelper.SystemInfoHelper.getApplicationName();
	}

	@Override
	public String getDisplayMetrics() {
		return Cocos2dxHelper.SystemInfoHelper.getDisplayMetrics();
	}

	@Override
	public String getValroZaIMEI() {
		return Cocos2dxHelper.SystemInfoHelper.getValroZaIMEI();
	}

	@Override
	public String[] getVersion() {
		return Cocos2dxHelper.SystemInfoHelper.getVersion();
	}

	@Override
	public void sendMessage(int arg0) {
		// The single argument is passed as both values of the engine's two-argument sendMessage.
		super.sendMessage(arg0, arg0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Each result reaches the supporter only after the engine has seen it.
		ThirdpartySupporter.getSupporter().activityResult(requestCode, resultCode, intent);
	}

	/**
	 * Request code 2 is init_jalvavanSDK's READ_PHONE_STATE question: the login request is sent
	 * again once it is answered.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 2) {
			handlePlatformRequest(0, 10, "");
		}
	}


} // end of the class

// Stand-in for the Cocos2d-x engine's activity: holds the engine view in a FrameLayout, runs
// "GL thread" work on the main looper (there is no GL thread here), passes Handler messages to
// handleMessage, and offers the exit dialog, move-to-back and the web view over the engine view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static final String TAG = "Cocos2dxActivity";

	// The running engine activity; set in onCreate, cleared in onDestroy.
	private static Context sContext = null;

	private FrameLayout mFrameLayout;
	private Cocos2dxGLSurfaceView mGLSurfaceView;
	private WebView mWebView;

	// Every message sent through sendMessage arrives here on the main thread.
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Cocos2dxActivity.this.handleMessage(msg);
		}
	};

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;

		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// No renderer is set on the view here, whereas Cocos2d-x's activity gives it a
		// Cocos2dxRenderer and adds a Cocos2dxEditText for text input.
		mGLSurfaceView = onCreateView();
		mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(mFrameLayout);
		// the engine view takes the keys (back goes to the game)
		mGLSurfaceView.requestFocus();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sContext == this) {
			sContext = null;
		}
	}

	/** No GL thread here: the runnable runs on the main looper. */
	public void runOnGLThread(Runnable runnable) {
		mHandler.post(runnable);
	}

	public void handleMessage(Message msg) {
	}

	public void sendMessage(int what, int arg) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg;
		mHandler.sendMessage(msg);
	}

	public void showExitDialog(final String title, final String message, final String ok, final String no) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(Cocos2dxActivity.this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setNegativeButton(no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		});
	}

	protected void toBack(boolean isFinish) {
		Log.d(TAG, "toBack isFinish=" + isFinish);
		moveTaskToBack(true);
	}

	/** Engine shutdown stand-in: there is no native engine to stop. */
	public void destory() {
		Log.d(TAG, "destory: engine shut down");
	}

	/** Shows a WebView over the engine view and loads the url in it. */
	public void openWebview(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView == null) {
					mWebView = new WebView(Cocos2dxActivity.this);
					mWebView.setWebViewClient(new WebViewClient());
					mFrameLayout.addView(mWebView, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				}
				mWebView.loadUrl(url);
			}
		});
	}
}

// Stand-in for the Cocos2d-x engine's GL view: a GLSurfaceView with no renderer (nothing is drawn
// here). It takes focus so keys reach it, and it keeps the back key for the game.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	/** The back key belongs to the game, so it is consumed here rather than finishing the activity. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes nowhere here; Cocos2d-x queues it to the renderer's key handler.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

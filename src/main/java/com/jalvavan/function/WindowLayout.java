/*
 * Sizes an activity's window to the screen dimensions held in GameValue. The window is fully
 * opaque and dims nothing behind it.
 */
package com.jalvavan.function;

import android.app.Activity;
import android.view.WindowManager;

import com.jalvavan.common.GameValue;

public class WindowLayout {

    /**
     * 充满屏幕
     */
    public static void fitToScreen(Activity activity) {
    	WindowManager.LayoutParams winpar = activity.getWindow().getAttributes();
    	winpar.height = GameValue.getScreenHeight();
    	winpar.width = GameValue.getScreenWidth();
    	winpar.alpha = 1;
    	winpar.dimAmount = 0f;
    	// The edited attributes apply only once they are set back on the window.
    	activity.getWindow().setAttributes(winpar);
    }
}

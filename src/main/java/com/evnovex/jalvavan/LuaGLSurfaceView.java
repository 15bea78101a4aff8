/*
 * GL surface used by AppActivity. On a back-key press with a third-party handler registered, it
 * sends request 2602 to the supporter, then lets the engine handle the key as usual.
 */
package com.evnovex.jalvavan;

import android.content.Context;
import android.view.KeyEvent;

import com.valroza.thirdparty.join.ThirdpartySupporter;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ThirdpartySupporter.getThirdpartyHandler() != null) {
                ThirdpartySupporter.getSupporter().handlePlatformRequest(
                        0, 2602, "");
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public LuaGLSurfaceView(Context context) {
        super(context);
    }
};

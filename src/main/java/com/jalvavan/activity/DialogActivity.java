/*
 * Shows the quit confirmation as soon as it is created, with no layout of its own, and finishes
 * itself whichever button is pressed.
 */
package com.jalvavan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalvavan.GameSDK;

/**
 * Opened by the floating menu's close button ("kind" 1): asks whether to quit the game. Yes ends
 * the game; no shows the floating menu again.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setCancelable(false) stops the back key and outside taps from closing the dialog, so one
        // of the two buttons always decides.
        new AlertDialog.Builder(this)
                .setTitle("제시")
                .setMessage("게임을 종료할 지 여부입니다.？")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This activity is finished first, then the game activity held by GameSDK,
                        // which ends the game.
                        finish();
                        GameSDK.getActivity().finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The floating menu is restored before this activity closes, so it is back
                        // once the dialog is gone.
                        GameSDK.updateFloatingService(true, false);
                        finish();
                    }
                })
                .show();
    }
}

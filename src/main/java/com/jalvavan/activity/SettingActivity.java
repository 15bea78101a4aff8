/*
 * Lets the player pick one of up to five options and returns the choice to the activity that
 * started this one. onCreate inflates the layout, wires five image buttons, then labels and hides
 * rows by GameValue.getLoginType(), and last fits the window with WindowLayout. Each button
 * finishes with RESULT_OK and an Intent whose int extra "reskind" names the option. Only the
 * Setting_btn_01 button takes its value from the login type. Labels come from the string array
 * "rolesetting", found by name through ResourceUtil.
 */
package com.jalvavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavan.common.GameValue;
import com.jalvavan.function.ResourceUtil;
import com.jalvavan.function.WindowLayout;

public class SettingActivity extends Activity {

    /**
     * Entries of the "rolesetting" array. setupRoleTexts reads indexes 0 and 2 to 6, so login type
     * 7 needs at least seven entries or the lookup throws.
     */
    private String[] roleNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because bindButtons and setupRoleTexts find its views with
        // findViewById, which would return null otherwise.
        setContentView(ResourceUtil.getResId(getApplication(), "layout", "activity_setting"));

        bindButtons();
        setupRoleTexts();
        WindowLayout.fitToScreen(this);
    }

    /**
     * Maps buttons to "reskind" values. Setting_btn gives 0, Setting_btn_02 gives 4, _03 gives 5
     * and _04 gives 6. Setting_btn_01 gives 1, 3 or 7 depending on the login type. Each lookup is
     * cast to ImageButton, so these ids must exist in activity_setting.
     */
    private void bindButtons() {
        ((ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_btn")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithReskind0();
                    }
                });

        ((ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_btn_01")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithRoleReskind();
                    }
                });

        ((ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_btn_02")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithReskind4();
                    }
                });

        ((ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_btn_03")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithReskind5();
                    }
                });

        ((ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_btn_04")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithReskind6();
                    }
                });
    }

    /**
     * Login type 1 labels all four rows with entries 2 to 5 and leaves them visible. Type 7 labels
     * row 01 with entry 6 and hides the other three. Any other type keeps the layout's own texts
     * and visibility. The early returns keep one type from running into a later branch.
     */
    private void setupRoleTexts() {
        int resourceId = ResourceUtil.getResId(getApplication(), "array", "rolesetting");
        roleNames = getResources().getStringArray(resourceId);

        // Types 4 and 2 show one row labeled by entry 0 and hide rows 02 to 04. Hidden rows are
        // INVISIBLE, so they keep their space.
        if (GameValue.getLoginType() == 4 || GameValue.getLoginType() == 2) {
            ((TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_text_01")))
                    .setText(roleNames[0]);
            ((LinearLayout) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_layout_02")))
                    .setVisibility(View.INVISIBLE);
            ((LinearLayout) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_layout_03")))
                    .setVisibility(View.INVISIBLE);
            ((LinearLayout) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_layout_04")))
                    .setVisibility(View.INVISIBLE);
            return;
        }

        if (GameValue.getLoginType() == 1) {
            ((TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_text_01")))
                    .setText(roleNames[2]);
            ((TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_text_02")))
                    .setText(roleNames[3]);
            ((TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_text_03")))
                    .setText(roleNames[4]);
            ((TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_text_04")))
                    .setText(roleNames[5]);
            return;
        }

        if (GameValue.getLoginType() == 7) {
            ((TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_text_01")))
                    .setText(roleNames[6]);
            ((LinearLayout) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_layout_02")))
                    .setVisibility(View.INVISIBLE);
            ((LinearLayout) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_layout_03")))
                    .setVisibility(View.INVISIBLE);
            ((LinearLayout) findViewById(ResourceUtil.getResId(getApplication(), "id", "Setting_layout_04")))
                    .setVisibility(View.INVISIBLE);
        }
    }

    /**
     * setResult must run before finish so that the caller receives the Intent; every finishWith
     * method follows this order.
     */
    private void finishWithReskind0() {
        Intent intent = new Intent();
        intent.putExtra("reskind", 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Types 4 and 2 report 1, type 1 reports 3, and type 7 reports 7. Any other login type matches
     * no branch, so the click sets no result and the screen stays open.
     */
    private void finishWithRoleReskind() {
        if (GameValue.getLoginType() == 4 || GameValue.getLoginType() == 2) {
            Intent intent = new Intent();
            intent.putExtra("reskind", 1);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        if (GameValue.getLoginType() == 1) {
            Intent intent = new Intent();
            intent.putExtra("reskind", 3);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        if (GameValue.getLoginType() == 7) {
            Intent intent = new Intent();
            intent.putExtra("reskind", 7);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Setting_btn_02 reports 4 for every login type, as the methods for 5 and 6 below do for their
     * buttons.
     */
    private void finishWithReskind4() {
        Intent intent = new Intent();
        intent.putExtra("reskind", 4);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithReskind5() {
        Intent intent = new Intent();
        intent.putExtra("reskind", 5);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithReskind6() {
        Intent intent = new Intent();
        intent.putExtra("reskind", 6);
        setResult(RESULT_OK, intent);
        finish();
    }
}

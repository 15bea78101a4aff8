/*
 * Requests a password reset for the typed account name. The submit button shows a progress dialog
 * and calls VerificationCodeSender, which answers through resultHandler. resultHandler dismisses
 * the dialog, then shows an alert with the error or replaces the form panel with the success
 * panel. The name is sent without any check, even when empty. The activity stays open after
 * success until the back button is pressed.
 */
package com.jalvavan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalvavan.account.VerificationCodeSender;
import com.jalvavan.function.ResourceUtil;
import com.jalvavan.function.WindowLayout;

/**
 * Sends the typed account name to the portal, which mails a new password to the account's
 * address; the form is then replaced by the success panel.
 */
public class FindPassActivity extends Activity {
    private EditText accountEdit;
    /**
     * The form panel (name field and submit button), hidden once the request succeeds.
     */
    private LinearLayout formLayout;
    /**
     * The panel shown in place of the form after a successful request.
     */
    private LinearLayout successLayout;
    /**
     * Created on each submit and dismissed by resultHandler.
     */
    private ProgressDialog progressDialog;

    Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog closes before the result is inspected, whatever the outcome.
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String result = bundle.getString("senddata");
            Boolean success = bundle.getBoolean("sendresult");

            // On failure the form stays visible so the user can correct the name and submit again.
            if (!success) {
                int okId = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(FindPassActivity.this)
                        .setMessage(result)
                        .setPositiveButton(okId, null)
                        .show();
            } else {
                // Hiding the form also hides the submit button, so the request cannot be sent
                // twice after success.
                formLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(getApplication(), "layout", "activity_find_pass"));
        // The views are looked up first, and fitToScreen runs afterwards on the inflated layout.
        initViews();
        WindowLayout.fitToScreen(this);
    }

    private void initViews() {
        ImageButton backBtn = (ImageButton) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "findPass_btn"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        formLayout = (LinearLayout) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "layout_findpass_001"));
        successLayout = (LinearLayout) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "layout_findpass_002"));
        accountEdit = (EditText) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "eText_findpass_001"));

        Button submitBtn = (Button) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "Btn_findpass_001"));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new dialog and starts a new request. Nothing blocks a second
                // tap while one is running other than the dialog covering the screen.
                progressDialog = ProgressDialog.show(FindPassActivity.this, "", "Loading", false);
                // 4 is passed as the first argument, followed by the raw text of the field and
                // three empty strings.
                new VerificationCodeSender(FindPassActivity.this).execute(4,
                        accountEdit.getText().toString(), "", "", "", resultHandler);
            }
        });
    }
}

/*
 * Runs account registration and validates input before any request is made. submitBind checks four
 * things in order: agreement ticked, name valid, password length valid, confirmation matching. The
 * first failing check shows a toast and stops. When all pass, it shows a progress dialog and
 * starts AccountRegister, whose message goes to registerHandler. registerHandler closes the dialog
 * and either shows the error or returns the credentials. The fields and the initViews, onReady and
 * submitBind methods are protected, so a subclass can reuse the form and change these steps.
 */
package com.jalvavan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalvavan.account.AccountRegister;
import com.jalvavan.common.GameValue;
import com.jalvavan.common.InputValidator;
import com.jalvavan.function.ResourceUtil;
import com.jalvavan.function.WindowLayout;

/**
 * Register form opened for a result ("type" is the login type). On success it returns the new
 * account's name and password with RESULT_OK, and the caller logs in with them.
 */
public class CreateActivity extends Activity {
    /**
     * Read from the "type" extra, defaulting to 0. It is passed to AccountRegister and returned as
     * "logintype" in the result.
     */
    protected int loginType;
    protected EditText accountEdit;
    protected EditText passwordEdit;
    protected EditText confirmPasswordEdit;
    /**
     * Toggled by the agreement checkbox. submitBind refuses to continue while it is false.
     */
    protected boolean agreed = false;
    /**
     * Created in submitBind just before the request and dismissed by registerHandler, so the
     * handler expects a request to have been started first.
     */
    protected ProgressDialog progressDialog;
    private ImageButton agreeBox;

    /**
     * Handles the result of AccountRegister
     */
    Handler registerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before the result is checked, so the dialog closes on failure as well as
            // on success.
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String result = bundle.getString("senddata");
            Boolean success = bundle.getBoolean("sendresult");

            // On failure the text in senddata is shown as is, and the form stays open so the user
            // can retry.
            if (!success) {
                int okId = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(CreateActivity.this)
                        .setMessage(result)
                        .setPositiveButton(okId, null)
                        .show();
            } else {
                // The phoneTitle, account and password keys are copied from the message bundle. A
                // key missing from the bundle is passed on as null.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("logintype", loginType);
                resultIntent.putExtra("phoneTitle", bundle.getString("phoneTitle"));
                resultIntent.putExtra("account", bundle.getString("account"));
                resultIntent.putExtra("password", bundle.getString("password"));
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(getApplication(), "layout", "activity_create"));

        // The login type defaults to 0 when the caller gives no "type" extra.
        loginType = getIntent().getIntExtra("type", 0);
        initViews();
        // onReady runs after initViews, so an override can use the views that are already bound.
        onReady();

        // Called after setContentView so the layout it adjusts already exists.
        WindowLayout.fitToScreen(this);
    }

    protected void initViews() {
        ImageButton backBtn = (ImageButton) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "create_btn"));
        // Finishing here without setResult hands the caller Android's default RESULT_CANCELED.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accountEdit = (EditText) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "Edit_Create001"));
        passwordEdit = (EditText) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "Edit_Create002"));
        confirmPasswordEdit = (EditText) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "Edit_Create007"));

        agreeBox = (ImageButton) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "cbx_create"));
        agreeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the drawable to match, so the image always
                // shows the current state.
                agreed = !agreed;
                String image = agreed ? "checkbox_active" : "checkbox_normal";
                agreeBox.setImageResource(ResourceUtil.getResId(getApplication(), "drawable", image));
            }
        });

        ImageButton submitBtn = (ImageButton) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "Btn_Create001"));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
    }

    /**
     * An empty hook for subclasses, called once at the end of onCreate.
     */
    protected void onReady() {
    }

    protected void submitBind() {
        String name = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String verifyPw = confirmPasswordEdit.getText().toString();

        if (!agreed) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_139")));
            return;
        }

        // The name is checked with InputValidator.isValidPassword, with 4 as its first argument.
        // The rules themselves live in InputValidator.
        if (!InputValidator.isValidPassword(4, name)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_101")));
            return;
        }

        if (!InputValidator.isValidPasswordLength(password)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_102")));
            return;
        }

        // This is compared after the length check, so a password that is too short is reported as
        // such even when the two fields also differ.
        if (!password.equals(verifyPw)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_100")));
            return;
        }

        // The dialog is shown before the request starts, and registerHandler dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Loading", false);
        new AccountRegister(this).execute(loginType, name, password, registerHandler);
    }
}

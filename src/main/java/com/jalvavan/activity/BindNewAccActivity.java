/*
 * Binds a new account, reusing the registration form of CreateActivity. onCreate reads bindKind
 * from the intent, and submitBind checks agreement, the account name, the password length and the
 * confirmation before starting NewAccountBinder (bindKind 1) or NaverRegister (bindKind 7). Each
 * starter answers on its own Handler, which on success hands the login type and credentials back
 * to the calling activity with RESULT_OK and finishes; on failure it shows the returned text in an
 * alert.
 */
package com.jalvavan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.jalvavan.account.NaverRegister;
import com.jalvavan.account.NewAccountBinder;
import com.jalvavan.common.GameValue;
import com.jalvavan.common.InputValidator;
import com.jalvavan.function.ResourceUtil;

public class BindNewAccActivity extends CreateActivity {
    /**
     * 1 selects NewAccountBinder and 7 NaverRegister; the default 0 or any other value makes
     * submitBind start nothing after the checks pass.
     */
    private int bindKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        bindKind = intent.getIntExtra("bindKind", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView titleView = (TextView) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "title_create"));

        // loginType is inherited from CreateActivity; 2 picks the phone title string, every other
        // type the general one.
        if (loginType == 2) {
            titleView.setText(ResourceUtil.getResId(getApplication(), "string", "String_063"));
        } else {
            titleView.setText(ResourceUtil.getResId(getApplication(), "string", "String_062"));
        }
    }

    /**
     * Overrides the base hook with no action.
     */
    @Override
    protected void onReady() {

    }

    /**
     * Handles the result of NewAccountBinder
     */
    Handler newAccHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // submitBind showed progressDialog before starting the binder, so every result
            // dismisses it first.
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String result = bundle.getString("senddata");
            Boolean success = bundle.getBoolean("sendresult");
            String acc = bundle.getString("account");
            String pw = bundle.getString("password");
            String title = bundle.getString("phoneTitle");

            if (!success) {
                int okId = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(BindNewAccActivity.this)
                        .setMessage(result)
                        .setPositiveButton(okId, null)
                        .show();
            } else {
                // Clear fast account info
                SharedPreferences prefs = getSharedPreferences("RoleData", MODE_PRIVATE);
                // After a successful bind the FastAccount entry in RoleData is emptied; commit
                // writes it synchronously before the screen finishes.
                prefs.edit().putString("FastAccount", "").commit();

                // Return result to parent activity
                Intent resultIntent = new Intent();
                resultIntent.putExtra("sendResult", result);
                resultIntent.putExtra("logintype", loginType);
                // These extras are what BindOldAccActivity.onActivityResult reads to log in, and
                // phoneTitle supplies the country code for a phone login.
                resultIntent.putExtra("phoneTitle", title);
                resultIntent.putExtra("account", acc);
                resultIntent.putExtra("password", pw);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    };

    /**
     * Handles the result of NaverRegister
     */
    Handler bindHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String result = bundle.getString("senddata");
            Boolean success = bundle.getBoolean("sendresult");
            String acc = bundle.getString("account");
            String pw = bundle.getString("password");

            if (!success) {
                int okId = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(BindNewAccActivity.this)
                        .setMessage(result)
                        .setPositiveButton(okId, null)
                        .show();
            } else {
                // Unlike newAccHandler, this path returns no phoneTitle and leaves FastAccount
                // untouched.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("sendResult", result);
                resultIntent.putExtra("logintype", loginType);
                resultIntent.putExtra("account", acc);
                resultIntent.putExtra("password", pw);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    };

    @Override
    protected void submitBind() {
        String newId = accountEdit.getText().toString();
        String newPw = passwordEdit.getText().toString();
        String verifyPw = confirmPasswordEdit.getText().toString();

        // The checks run in order and stop at the first failure with a toast: terms agreed,
        // account name, password length, then matching confirmation.
        if (!agreed) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_139")));
            return;
        }

        // Validate inputs
        if (!InputValidator.isValidPassword(4, newId)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_101")));
            return;
        }

        if (!InputValidator.isValidPasswordLength(newPw)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_102")));
            return;
        }

        if (!newPw.equals(verifyPw)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_100")));
            return;
        }

        if (bindKind == 1) {
            // The last argument false makes the dialog non-cancelable, so it stays until one of
            // the handlers dismisses it.
            progressDialog = ProgressDialog.show(this, "", "Loading", false);
            NewAccountBinder binder = new NewAccountBinder(this);
            binder.bind(loginType, newId, newPw, newAccHandler);
        } else if (bindKind == 7) {
            progressDialog = ProgressDialog.show(this, "", "Loading", false);
            NaverRegister naverRegister = new NaverRegister(this);
            // NaverRegister receives only name, password and handler; no login type is passed,
            // unlike the bind call above.
            naverRegister.execute(newId, newPw, bindHandler);
        }
    }
}

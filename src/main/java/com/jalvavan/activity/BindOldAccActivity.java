/*
 * Binds an existing account, reusing the login form of LoginMgrActivity, and then logs in with it.
 * A phone or account submit runs OldAccountBinder, whose result reaches bindHandler. On success
 * the FastAccount preference is emptied and a LoginRequest with the same credentials is sent,
 * answering on loginHandler, which finishes with RESULT_OK. Creating an account instead opens
 * BindNewAccActivity with bindKind 1 under request code 3, and the credentials it returns are
 * logged in through resultHandler.
 */
package com.jalvavan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalvavan.account.LoginRequest;
import com.jalvavan.account.OldAccountBinder;
import com.jalvavan.function.ResourceUtil;

public class BindOldAccActivity extends LoginMgrActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        TextView hintView = (TextView) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "Text_login002"));
        hintView.setText(ResourceUtil.getResId(getApplication(), "string", "String_123"));

        TextView promptView = (TextView) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "Text_login001"));
        promptView.setText(ResourceUtil.getResId(getApplication(), "string", "String_067"));
    }

    @Override
    protected void initTypeAndTitle() {
        super.initTypeAndTitle();

        TextView titleView = (TextView) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "title_Loginmgr"));

        // 2 picks the phone title string, any other login type the general one.
        if (loginType == 2) {
            titleView.setText(ResourceUtil.getResId(getApplication(), "string", "String_063"));
        } else {
            titleView.setText(ResourceUtil.getResId(getApplication(), "string", "String_062"));
        }
    }

    /**
     * Handles the result of OldAccountBinder and logs in with the bound account
     */
    Handler bindHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This dialog belongs to the bind step; it is dismissed before a new one is shown for
            // the login that follows.
            loadingDialog.dismiss();

            Bundle bundle = msg.getData();
            String result = bundle.getString("senddata");
            Boolean success = bundle.getBoolean("sendresult");
            String acc = bundle.getString("account");
            String pw = bundle.getString("password");
            String title = bundle.getString("phoneTitle");

            if (!success) {
                int okId = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(BindOldAccActivity.this)
                        .setMessage(result)
                        .setPositiveButton(okId, null)
                        .show();
            } else {
                // Clear fast account info
                SharedPreferences prefs = getSharedPreferences("RoleData", MODE_PRIVATE);
                prefs.edit().putString("FastAccount", "").commit();

                // Auto-login after binding
                switch (loginType) {
                    case 2: // Phone
                        loadingDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
                        LoginRequest phoneLogin = new LoginRequest(BindOldAccActivity.this);
                        phoneLogin.sendRequestWithCountry(loginType, title, acc, pw, loginHandler);
                        break;
                    case 4: // Account
                        loadingDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
                        LoginRequest accountLogin = new LoginRequest(BindOldAccActivity.this);
                        accountLogin.sendRequest(loginType, acc, pw, loginHandler);
                        break;
                    default:
                        finish();
                        break;
                }
            }
        }
    };

    /**
     * Handles the result of the login request
     */
    Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();

            Bundle bundle = msg.getData();
            String result = bundle.getString("senddata");
            Boolean success = bundle.getBoolean("sendresult");

            if (!success) {
                int okId = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(BindOldAccActivity.this)
                        .setMessage(result)
                        .setPositiveButton(okId, null)
                        .show();
            } else {
                // Return success
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void submitPhoneLogin() {
        String phone = phoneEdit.getText().toString();
        String pw = passwordEdit.getText().toString();
        int countryPos = countrySpinner.getSelectedItemPosition();
        // The spinner position indexes phoneTitles directly, so the spinner entries and this array
        // must list countries in the same order.
        String countryCode = phoneTitles[countryPos];

        loadingDialog = ProgressDialog.show(this, "", "Loading", false);
        OldAccountBinder binder = new OldAccountBinder(this);
        binder.bindWithCountry(loginType, countryCode, phone, pw, bindHandler);
    }

    @Override
    protected void submitAccountLogin() {
        String acc = idEdit.getText().toString();
        String pw = passwordEdit.getText().toString();

        loadingDialog = ProgressDialog.show(this, "", "Loading", false);
        OldAccountBinder binder = new OldAccountBinder(this);
        binder.bind(loginType, acc, pw, bindHandler);
    }

    @Override
    protected void openCreateAccount(View v) {
        Intent intent = new Intent(BindOldAccActivity.this, BindNewAccActivity.class);
        intent.putExtra("type", loginType);
        intent.putExtra("bindKind", 1);
        // Request code 3 is the one onActivityResult checks for.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, is ignored, and super.onActivityResult is
        // not called.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            int type = data.getIntExtra("logintype", 0);
            String title = data.getStringExtra("phoneTitle");
            String account = data.getStringExtra("account");
            String pass = data.getStringExtra("password");

            // Auto-login after creating new account
            loadingDialog = ProgressDialog.show(this, "", "Loading", false);
            LoginRequest loginRequest = new LoginRequest(this);

            // Type 2 logs in by phone with the returned country code; every other type falls back
            // to account login, type 4.
            if (type == 2) {
                loginRequest.sendRequestWithCountry(2, title, account, pass, resultHandler);
            } else {
                loginRequest.sendRequest(4, account, pass, resultHandler);
            }
        }
    }
}

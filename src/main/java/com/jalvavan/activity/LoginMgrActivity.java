/*
 * Collects a phone number or account id with a password, checks them locally, sends a
 * LoginRequest, and on success returns the server reply to the caller. The "type" extra picks the
 * mode: 2 means phone login with a country title, and any other value means account login, which
 * is sent as type 4. The same type is passed on to account creation and password recovery. A
 * finished account creation logs in at once with the returned credentials. All requests report to
 * resultHandler, which either shows an error and keeps the screen open, or returns RESULT_OK with
 * "sendResult" and finishes.
 */
package com.jalvavan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvavan.account.LoginRequest;
import com.jalvavan.common.GameValue;
import com.jalvavan.common.InputValidator;
import com.jalvavan.function.ResourceUtil;
import com.jalvavan.function.WindowLayout;

public class LoginMgrActivity extends Activity {
    protected EditText idEdit;
    protected EditText passwordEdit;
    protected EditText phoneEdit;
    protected ProgressDialog loadingDialog;
    protected int loginType;
    /**
     * Read only by submitPhoneLogin, where the selected position indexes phoneTitles.
     */
    protected Spinner countrySpinner;
    protected String[] phoneTitles;

    /**
     * Dismisses the loading dialog first. A failure shows the server text in an alert and leaves
     * the form open. Success hands the reply to the caller, which LoginActivity reads in its case
     * 2.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            Bundle requested = msg.getData();
            String sendData = requested.getString("senddata");
            Boolean sendResult = requested.getBoolean("sendresult");
            if (!sendResult) {
                int title = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(LoginMgrActivity.this)
                        .setMessage(sendData)
                        .setPositiveButton(title, null)
                        .show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("sendResult", sendData);
                LoginMgrActivity.this.setResult(RESULT_OK, intent);
                LoginMgrActivity.this.finish();
            }
        }
    };

    /**
     * The views are bound before the type is read. initTypeAndTitle looks up its own title view,
     * so it does not rely on fields set by bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(getApplication(), "layout", "activity_login_mgr"));
        bindViews();
        initTypeAndTitle();
        WindowLayout.fitToScreen(this);
    }

    protected void bindViews() {
        ImageButton backBtn = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Loginmgr_btn"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        idEdit = (EditText) findViewById(ResourceUtil.getResId(getApplication(), "id", "Edit_login001"));
        passwordEdit = (EditText) findViewById(ResourceUtil.getResId(getApplication(), "id", "Edit_login002"));
        phoneEdit = (EditText) findViewById(ResourceUtil.getResId(getApplication(), "id", "Edit_login003"));
        ImageButton createBtn = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Btn_login001"));
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateAccount(view);
            }
        });

        ImageButton loginBtn = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Btn_login002"));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClick(view);
            }
        });

        TextView findPasswordBtn = (TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "Btn_login003"));
        findPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFindPassword(view);
            }
        });
    }

    /**
     * A missing extra gives type 0, which is treated like account mode. Only type 2 keeps the
     * title from the layout.
     */
    protected void initTypeAndTitle() {
        // result login Type
        Intent intent = getIntent();
        loginType = intent.getIntExtra("type", 0);
        TextView titleView = (TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "title_Loginmgr"));
        if (loginType != 2) {
            titleView.setText(ResourceUtil.getResId(getApplication(), "string", "String_054"));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Type 2 uses the phone field and every other type uses the id field. The password field is
     * shared.
     */
    private void onLoginClick(View view) {
        if (loginType == 2) {
            submitPhoneLogin();
        } else {
            submitAccountLogin();
        }
    }


    /**
     * The phone number is checked with InputValidator.isValidPassword(4, ...) and the password
     * with isValidPasswordLength. The first failure shows a toast and returns before any dialog or
     * request.
     */
    protected void submitPhoneLogin() {
        String id = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        int index = countrySpinner.getSelectedItemPosition();
        String phoneTitle = phoneTitles[index];
        if (!InputValidator.isValidPassword(4, id)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_101")));
            return;
        }
        if (!InputValidator.isValidPasswordLength(password)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_102")));
            return;
        }
        loadingDialog = ProgressDialog.show(this, "",
                "Loading", false);
        // Phone logins always send type 2 plus the country title chosen in the spinner.
        new LoginRequest(this).sendRequestWithCountry(2, phoneTitle, id, password, resultHandler);
    }
    /**
     * Runs the same two checks as submitPhoneLogin, on the id field. The request always sends type
     * 4, whatever type this activity was opened with.
     */
    protected void submitAccountLogin() {

        String id = idEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (!InputValidator.isValidPassword(4, id)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_101")));
            return;
        }
        if (!InputValidator.isValidPasswordLength(password)) {
            GameValue.showToast(this, getString(ResourceUtil.getResId(getApplication(), "string", "String_102")));
            return;
        }
        loadingDialog = ProgressDialog.show(this, "",
                "Loading", false);
        new LoginRequest(this).sendRequest(4, id, password, resultHandler);
    }


    protected void openCreateAccount(View view) {
        Intent intent = new Intent(LoginMgrActivity.this, CreateActivity.class);
        intent.putExtra("type", loginType);
        // Request code 3 is the only code handled in onActivityResult below.
        startActivityForResult(intent, 3);
    }

    private void openFindPassword(View view) {
        Intent intent = new Intent(LoginMgrActivity.this, FindPassActivity.class);
        intent.putExtra("type", loginType);
        startActivityForResult(intent, 8);
    }


    /**
     * A RESULT_OK from account creation logs in with the returned credentials. Type 2 sends a
     * request with the "phoneTitle" extra, and any other type sends type 4. The reply goes to
     * resultHandler, so success also closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    // send request to login
                    int logintype = data.getIntExtra("logintype", 0);
                    String phonetitle = data.getStringExtra("phoneTitle");
                    String account = data.getStringExtra("account");
                    String password = data.getStringExtra("password");

                    loadingDialog = ProgressDialog.show(this, "",
                            "Loading", false);
                    LoginRequest task = new LoginRequest(this);
                    if (logintype == 2) {
                        task.sendRequestWithCountry(2, phonetitle, account, password, resultHandler);
                    } else {
                        task.sendRequest(4, account, password, resultHandler);
                    }
                }
                break;
        }
    }
}

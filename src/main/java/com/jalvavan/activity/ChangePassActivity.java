/*
 * Lets the signed-in user change their password. onCreate loads the account, login type and phone
 * title from GameValue, then binds the form views. On submit the three fields are read, validated
 * in a fixed order and passed to PasswordChanger through a method chosen by login type.
 * resultHandler shows an alert on failure; on success it saves GameValue's password to the
 * RoleData preferences and swaps the form for the success layout.
 */
package com.jalvavan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavan.account.PasswordChanger;
import com.jalvavan.common.GameValue;
import com.jalvavan.common.InputValidator;
import com.jalvavan.function.ResourceUtil;
import com.jalvavan.function.WindowLayout;

public class ChangePassActivity extends Activity {
    private EditText oldPassInput;
    private EditText newPassInput;
    private EditText confirmPassInput;
    private TextView firstTipView;
    private TextView secondTipView;
    private TextView thirdTipView;

    private String account = "";
    /**
     * Login type from GameValue: 2 is phone, 3 email, 4 account; any other value makes a submit
     * start nothing after validation.
     */
    private int changeType;
    private String oldPassword = "";
    /**
     * The country code, used only by the phone path.
     */
    private String phoneTitle = "";
    private String newPassword = "";
    private String confirmPassword = "";

    private ProgressDialog progressDialog;
    private LinearLayout formLayout;
    private LinearLayout successLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResId(getApplication(), "layout", "activity_chg_pass"));
        loadAccountInfo();
        initViews();

        WindowLayout.fitToScreen(this);
    }

    private void loadAccountInfo() {
        account = GameValue.getAccount();
        changeType = GameValue.getLoginType();
        phoneTitle = GameValue.getPhoneTitle();
    }

    private void initViews() {
        ImageButton closeButton = (ImageButton) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "chgpass_btn"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        successLayout = (LinearLayout) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "layout_chgpass_002"));
        // The success panel starts hidden and becomes visible only when resultHandler reports a
        // successful change.
        successLayout.setVisibility(View.INVISIBLE);

        formLayout = (LinearLayout) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "layout_chgpass_001"));
        firstTipView = (TextView) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "tView_chgpass_001"));
        secondTipView = (TextView) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "tView_chgpass_002"));
        thirdTipView = (TextView) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "tView_chgpass_003"));

        ImageButton submitBtn = (ImageButton) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "Btn_chgpass_001"));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick(v);
            }
        });

        ImageButton backBtn = (ImageButton) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "Btn_chgpass_003"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });

        oldPassInput = (EditText) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "eText_chgpass_001"));
        oldPassInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        newPassInput = (EditText) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "eText_chgpass_002"));
        newPassInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        confirmPassInput = (EditText) findViewById(
                ResourceUtil.getResId(getApplication(), "id", "eText_chgpass_003"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes the screen; other items get the default handling.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMessage(int state, String message) {
        GameValue.showToast(this, message);
    }

    /**
     * Stops at the first failure: old length, new length, new differing from old, then
     * confirmation matching. Example: with old and new both "secret1" and both lengths accepted,
     * the third check fails and String_075 is shown.
     */
    private boolean validateInputs() {
        if (!InputValidator.isValidPasswordLength(oldPassword)) {
            showMessage(1, getString(ResourceUtil.getResId(getApplication(), "string", "String_102")));
            return false;
        }

        if (!InputValidator.isValidPasswordLength(newPassword)) {
            showMessage(2, getString(ResourceUtil.getResId(getApplication(), "string", "String_102")));
            return false;
        }

        if (oldPassword.equals(newPassword)) {
            showMessage(3, getString(ResourceUtil.getResId(getApplication(), "string", "String_075")));
            return false;
        }

        if (!newPassword.equals(confirmPassword)) {
            showMessage(3, getString(ResourceUtil.getResId(getApplication(), "string", "String_080")));
            return false;
        }

        return true;
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSubmitClick(View v) {
        // The fields are refreshed from the inputs on every click, so validateInputs always sees
        // the current text.
        oldPassword = oldPassInput.getText().toString();
        newPassword = newPassInput.getText().toString();
        confirmPassword = confirmPassInput.getText().toString();

        if (validateInputs()) {
            PasswordChanger changer = new PasswordChanger(this);

            // The login type picks the call; the first argument passed is 2 for phone and 3 for
            // email, but 1 for account type 4.
            switch (changeType) {
                case 2: // Phone account
                    // The dialog is shown only inside a matching case, so each dismiss in
                    // resultHandler follows a dialog that was actually shown.
                    progressDialog = ProgressDialog.show(this, "", "Loading", false);
                    changer.changeByPhone(2, account, phoneTitle, oldPassword, newPassword, resultHandler);
                    break;

                case 3: // Email account
                    progressDialog = ProgressDialog.show(this, "", "Loading", false);
                    changer.changeByEmail(3, account, oldPassword, newPassword, resultHandler);
                    break;

                case 4: // Regular account
                    progressDialog = ProgressDialog.show(this, "", "Loading", false);
                    changer.changeByAccount(1, account, oldPassword, newPassword, resultHandler);
                    break;
            }
        }
    }

    Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String result = bundle.getString("senddata");
            Boolean success = bundle.getBoolean("sendresult");

            if (!success) {
                int okId = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(ChangePassActivity.this)
                        .setMessage(result)
                        .setPositiveButton(okId, null)
                        .show();
            } else {
                // The value saved is read from GameValue rather than from the newPassword field.
                String newPass = GameValue.getPassword();
                SharedPreferences prefs = getSharedPreferences("RoleData", MODE_PRIVATE);
                prefs.edit().putString("PassWord", newPass).commit();

                // The form is made INVISIBLE, not GONE, so it keeps its space in the layout while
                // the success panel shows.
                successLayout.setVisibility(View.VISIBLE);
                formLayout.setVisibility(View.INVISIBLE);
            }
        }
    };
}

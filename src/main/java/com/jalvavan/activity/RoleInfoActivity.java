/*
 * Collects a player's profile details (real name, gender, birth date, phone, email with an email
 * code, and address) and sends the ones still editable to the server. loadSavedInfo fills in each
 * value already stored in GameValue's role info and disables its control, and buildRequestBody
 * later treats an enabled control as a field to send. Leaving the phone or email field starts a
 * server check, and replies come back on Handler fields that run on the main thread. The send-code
 * button requests an email code and then locks itself for a 60 second countdown. submitRoleInfo
 * validates the form, builds a JSON fragment and passes it to TokenVerifier, and the screen closes
 * on success or when nothing is left to edit.
 */
package com.jalvavan.activity;

import static com.jalvavan.function.StringUtil.escapeJson;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvavan.account.TokenVerifier;
import com.jalvavan.account.VerificationCodeSender;
import com.jalvavan.common.GameValue;
import com.jalvavan.common.InputValidator;
import com.jalvavan.function.ResourceUtil;
import com.jalvavan.function.StringUtil;
import com.jalvavan.function.WindowLayout;

import java.util.ArrayList;
import java.util.List;

public class RoleInfoActivity extends Activity {

    /**
     * Backing lists of the three spinner adapters; each adapter holds the same list object, so
     * items are added or rebuilt in place rather than by swapping lists.
     */
    private List<String> yearItems = new ArrayList<>();
    private List<String> monthItems = new ArrayList<>();
    private List<String> dayItems = new ArrayList<>();

    private Spinner yearSpinner;
    private Spinner monthSpinner;
    private Spinner daySpinner;
    private EditText realNameEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText emailCodeEdit;
    private EditText addressEdit;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private RadioGroup genderGroup;
    private ImageButton agreeCheckbox;
    private ImageButton sendEmailCodeButton;
    private RelativeLayout emailCodeLayout;
    private TextView emailNoticeText;

    /**
     * Drawable ids resolved once at startup and swapped onto agreeCheckbox as agreementAccepted
     * toggles.
     */
    private int checkboxNormalId;
    private int checkboxActiveId;
    /**
     * agreementAccepted gates submitRoleInfo; phoneVerified is set by either check handler when
     * the reply's result is 1 and makes sendEmailCode refuse to send; resendLocked holds during
     * the countdown after a code was sent.
     */
    private boolean agreementAccepted;
    private boolean phoneCheckPending;
    private boolean phoneVerified;
    private boolean resendLocked;
    /**
     * Ticks left before resendLocked clears; startCountdown sets it to 60 and countdownTask lowers
     * it once per second.
     */
    private int countdownSeconds;

    /**
     * Shared by sendEmailCode and submitRoleInfo; submitHandler and finishHandler dismiss
     * whichever dialog was shown last.
     */
    private ProgressDialog progressDialog;
    /**
     * Created along with the activity on the main thread, so countdownTask runs on the same thread
     * as the click handlers that read resendLocked.
     */
    private Handler timerHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, views and strings are looked up by name through ResourceUtil, so a renamed
        // resource is not caught at build time.
        setContentView(ResourceUtil.getResId(getApplication(), "layout", "activity_role_info"));
        // Views and spinners must exist before loadSavedInfo, which selects stored positions and
        // disables stored fields.
        initViews();
        loadSavedInfo();
        WindowLayout.fitToScreen(this);
    }

    private void initViews() {
        phoneCheckPending = false;
        phoneVerified = false;
        resendLocked = false;

        checkboxNormalId = ResourceUtil.getResId(getApplication(), "drawable", "checkbox_normal");
        checkboxActiveId = ResourceUtil.getResId(getApplication(), "drawable", "checkbox_active");

        // Starts accepted, so a user who never taps the box can submit; the first tap shows
        // checkboxNormalId and makes submitRoleInfo refuse with String_139.
        agreementAccepted = true;

        agreeCheckbox = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "cbx_roleInfo"));
        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreementAccepted) {
                    agreementAccepted = false;
                    agreeCheckbox.setImageResource(checkboxNormalId);
                } else {
                    agreementAccepted = true;
                    agreeCheckbox.setImageResource(checkboxActiveId);
                }
            }
        });

        ImageButton backButton = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "roleInfo_btn"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without submitting anything.
                finish();
            }
        });

        realNameEdit = (EditText) findViewById(ResourceUtil.getResId(getApplication(), "id", "eText_RoleInfo_001"));

        phoneEdit = (EditText) findViewById(ResourceUtil.getResId(getApplication(), "id", "eText_RoleInfo_006"));
        // Losing focus on the phone field is what starts its server check; there is no separate
        // button for it.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                onPhoneFocusChanged(view, hasFocus);
            }
        });

        emailCodeEdit = (EditText) findViewById(ResourceUtil.getResId(getApplication(), "id", "eText_RoleInfo_012"));

        emailEdit = (EditText) findViewById(ResourceUtil.getResId(getApplication(), "id", "eText_RoleInfo_008"));
        // Leaving the email field likewise starts the email check, whose reply can set
        // phoneVerified.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                onEmailFocusChanged(view, hasFocus);
            }
        });

        addressEdit = (EditText) findViewById(ResourceUtil.getResId(getApplication(), "id", "eText_RoleInfo_007"));

        maleRadio = (RadioButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "rBtn_roleinfo_001"));
        femaleRadio = (RadioButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "rBtn_roleinfo_002"));
        genderGroup = (RadioGroup) findViewById(ResourceUtil.getResId(getApplication(), "id", "rGroup_roleinfo_001"));
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                onGenderSelected(i);
            }
        });

        // Submit sends only the fields whose controls are still enabled; see buildRequestBody.
        ImageButton submitButton = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Btn_rloeinfo_009"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRoleInfo(view);
            }
        });

        sendEmailCodeButton = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Btn_rloeinfo_012"));
        sendEmailCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmailCode(view);
            }
        });

        emailCodeLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(getApplication(), "id", "layout_roleinfo_mailcode"));
        emailNoticeText = (TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "Text_rloeinfo_012"));

        TextView policyLink = (TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "textView2"));
        policyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy(view);
            }
        });

        // The spinner listeners read the other spinners, so all three are assigned here before the
        // first layout pass fires them.
        setupSpinners();
        initOptional();
    }

    private void setupSpinners() {
        yearSpinner = (Spinner) findViewById(ResourceUtil.getResId(getApplication(), "id", "spinner_roleinfo_002"));
        Time time = new Time();
        time.setToNow();
        int currentYear = time.year;
        String yearSuffix = getString(ResourceUtil.getResId(getApplication(), "string", "String_128"));

        // Years run from 1911 up to the current year, so a list index is year - 1911, e.g. 1950 is
        // index 39.
        for (int year = 1911; year <= currentYear; year++) {
            String item = Integer.toString(year) + " " + yearSuffix;
            yearItems.add(item);
        }

        int spinnerLayoutId = ResourceUtil.getResId(getApplication(), "layout", "simplespinner");
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, spinnerLayoutId, yearItems);
        yearAdapter.setDropDownViewResource(ResourceUtil.getResId(getApplication(), "layout", "simplespinner_drop"));
        yearSpinner.setAdapter(yearAdapter);
        // Selects the last item, the current year, which submitRoleInfo treats as part of the
        // untouched default.
        yearSpinner.setSelection(currentYear - 1911);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                onYearSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        monthSpinner = (Spinner) findViewById(ResourceUtil.getResId(getApplication(), "id", "spinner_roleinfo_003"));
        String monthSuffix = getString(ResourceUtil.getResId(getApplication(), "string", "String_129"));
        int monthLayoutId = ResourceUtil.getResId(getApplication(), "layout", "simplespinner");
        // The adapter is built before the list is filled, but it keeps the monthItems reference,
        // so the items added next still appear.
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this, monthLayoutId, monthItems);
        for (int month = 1; month <= 12; month++) {
            String item = Integer.toString(month) + " " + monthSuffix;
            monthItems.add(item);
        }
        monthAdapter.setDropDownViewResource(ResourceUtil.getResId(getApplication(), "layout", "simplespinner_drop"));
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setSelection(0);

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                onMonthSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        daySpinner = (Spinner) findViewById(ResourceUtil.getResId(getApplication(), "id", "spinner_roleinfo_004"));
        String daySuffix = getString(ResourceUtil.getResId(getApplication(), "string", "String_130"));
        int dayLayoutId = ResourceUtil.getResId(getApplication(), "layout", "simplespinner");
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(this, dayLayoutId, dayItems);
        // Starts with 31 days; onYearSelected and onMonthSelected shorten the list once a month is
        // known.
        for (int day = 1; day <= 31; day++) {
            String item = Integer.toString(day) + " " + daySuffix;
            dayItems.add(item);
        }
        dayAdapter.setDropDownViewResource(ResourceUtil.getResId(getApplication(), "layout", "simplespinner_drop"));
        daySpinner.setAdapter(dayAdapter);
        daySpinner.setSelection(0);
    }

    /**
     * dayItems is the list backing dayAdapter, so rebuilding it and notifying the adapter changes
     * the day choices for the chosen month. February gets 29 days when the year divides by 4,
     * e.g. 1912 gives 29 and 1913 gives 28. Any change resets an editable day to the first item;
     * a stored day keeps its place, as both listeners also run once when the spinners are first
     * laid out.
     */
    private void onYearSelected(int yearIndex) {
        String daySuffix = getString(ResourceUtil.getResId(getApplication(), "string", "String_130"));
        // The month comes from the other spinner, so the day count follows both selections
        // whichever spinner changed.
        int month = monthSpinner.getSelectedItemPosition() + 1;
        int maxDays = 31;
        dayItems.clear();
        if (month == 2) {
            int year = yearIndex + 1911;
            maxDays = year % 4 == 0 ? 29 : 28;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            maxDays = 30;
        }
        for (int day = 1; day <= maxDays; day++) {
            String item = Integer.toString(day) + " " + daySuffix;
            dayItems.add(item);
        }
        ((ArrayAdapter<?>) daySpinner.getAdapter()).notifyDataSetChanged();
        if (daySpinner.isEnabled()) {
            daySpinner.setSelection(0);
        }
    }

    /**
     * Mirrors onYearSelected with the roles swapped: the month comes from the argument (index 0 is
     * January) and the year from yearSpinner, e.g. index 1 with 1913 selected gives 28 days, and
     * index 3 gives 30.
     */
    private void onMonthSelected(int monthIndex) {
        String daySuffix = getString(ResourceUtil.getResId(getApplication(), "string", "String_130"));
        int year = yearSpinner.getSelectedItemPosition() + 1911;
        int month = monthIndex + 1;
        int maxDays = 31;
        dayItems.clear();
        if (month == 2) {
            maxDays = year % 4 == 0 ? 29 : 28;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            maxDays = 30;
        }
        for (int day = 1; day <= maxDays; day++) {
            String item = Integer.toString(day) + " " + daySuffix;
            dayItems.add(item);
        }
        ((ArrayAdapter<?>) daySpinner.getAdapter()).notifyDataSetChanged();
        if (daySpinner.isEnabled()) {
            daySpinner.setSelection(0);
        }
    }

    /**
     * An empty string marks a stored value as unset. Each stored value is shown and its control
     * disabled, which blocks editing and also drops that field from buildRequestBody.
     */
    private void loadSavedInfo() {
        String realName = GameValue.getRoleInfo().getRealName();
        if (!realName.equals("")) {
            realNameEdit.setText(realName);
            realNameEdit.setEnabled(false);
        }

        String gender = GameValue.getRoleInfo().getGender();
        if (!gender.equals("")) {
            // "1" selects male and any other non-empty code selects female, matching the "1"/"2"
            // codes buildRequestBody sends.
            if (gender.equals("1")) {
                genderGroup.check(maleRadio.getId());
            } else {
                genderGroup.check(femaleRadio.getId());
            }
            // buildRequestBody checks the group's enabled state, so this removes gender from the
            // request.
            genderGroup.setEnabled(false);
        }

        String phone = GameValue.getRoleInfo().getMobilePhone();
        if (!phone.equals("")) {
            phoneEdit.setText(phone);
            phoneEdit.setEnabled(false);
        }

        String email = GameValue.getRoleInfo().getEmail();
        if (!email.equals("")) {
            emailEdit.setText(email);
            emailEdit.setEnabled(false);
            // A stored email also disables the code field, so submitRoleInfo stops asking for a
            // code, and hides the code row, its send button and the notice.
            emailCodeEdit.setEnabled(false);
            emailCodeLayout.setVisibility(View.INVISIBLE);
            sendEmailCodeButton.setVisibility(View.INVISIBLE);
            emailNoticeText.setVisibility(View.INVISIBLE);
        }

        String address = GameValue.getRoleInfo().getAddress();
        if (!address.equals("")) {
            addressEdit.setText(address);
            addressEdit.setEnabled(false);
        }

        if (!GameValue.getRoleInfo().getBirthYear().equals("")) {
            // Stored numbers are parsed and mapped to list positions, e.g. year 1950 selects index
            // 39, month 2 selects index 1 and day 15 selects index 14; a value of 0 or below
            // leaves that spinner editable.
            int year = Integer.parseInt(GameValue.getRoleInfo().getBirthYear());
            if (year > 0) {
                yearSpinner.setSelection(year - 1911);
                yearSpinner.setEnabled(false);
            }
        }

        if (!GameValue.getRoleInfo().getBirthMonth().equals("")) {
            int month = Integer.parseInt(GameValue.getRoleInfo().getBirthMonth());
            if (month > 0) {
                monthSpinner.setSelection(month - 1);
                monthSpinner.setEnabled(false);
            }
        }

        if (!GameValue.getRoleInfo().getBirthDay().equals("")) {
            int day = Integer.parseInt(GameValue.getRoleInfo().getBirthDay());
            if (day > 0) {
                daySpinner.setSelection(day - 1);
                daySpinner.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the screen like the back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onGenderSelected(int checkedId) {
    }

    private void initOptional() {
    }

    /**
     * Runs when the phone field loses focus; an empty field is skipped with no message.
     */
    private void onPhoneFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            String phone = ((EditText) view).getText().toString();
            if (phone.equals("")) {
                return;
            }
            // The number is checked with InputValidator.isValidPassword with 4 as the first
            // argument; on failure String_101 is shown and nothing is sent.
            if (!InputValidator.isValidPassword(4, phone)) {
                String message = getString(ResourceUtil.getResId(getApplication(), "string", "String_101"));
                GameValue.showToast(this, message);
                return;
            }
            phoneCheckPending = false;
            // Kind 2 with the fixed +82 country code, the same code buildRequestBody sends; the
            // reply arrives on phoneCodeHandler.
            new VerificationCodeSender(this).checkPhone(2, "+82", phone, phoneCodeHandler);
        }
    }

    /**
     * Unlike the phone check, this runs even for an empty email. It clears phoneVerified before
     * the request so the flag then follows this check's reply on emailCodeHandler.
     */
    private void onEmailFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            String email = ((EditText) view).getText().toString();
            phoneVerified = false;
            new VerificationCodeSender(this).checkEmail(3, email, emailCodeHandler);
        }
    }

    private void openPrivacyPolicy(View v) {
        int titleResId = ResourceUtil.getResId(getApplication(), "string", "String_033");
        // On API 23 and later, a missing draw-over-apps permission makes the tap open that
        // permission's settings screen (request code 10) instead of the page; a later tap, once
        // the permission is granted, opens the page. Older versions open the page directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent1 = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent1, 10);
            } else {
                // WebActivity gets kind 0, the page address and the title as a string resource id
                // rather than text, with request code 5.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("kind", 0);
                intent.putExtra("url", "http://www.portal.example/privacy-mobile.html");
                intent.putExtra("title", titleResId);
                startActivityForResult(intent, 5);
            }
        } else {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("kind", 0);
            intent.putExtra("url", "http://www.portal.example/privacy-mobile.html");
            intent.putExtra("title", titleResId);
            startActivityForResult(intent, 5);
        }
    }

    private void sendEmailCode(View v) {
        // Does nothing while resendLocked holds, that is, for about 60 seconds after a code was
        // sent.
        if (!resendLocked) {
            String email = emailEdit.getText().toString();
            // A result of 1 from the phone or email check sets phoneVerified; in that case
            // String_072 is shown and no code is requested.
            if (phoneVerified) {
                String message = getString(ResourceUtil.getResId(getApplication(), "string", "String_072"));
                GameValue.showToast(this, message);
            } else if (!email.equals("")) {
                progressDialog = ProgressDialog.show(this, "", "Loading", false);
                // Kind 3 with three empty arguments and the email; the reply goes to
                // submitHandler, which dismisses this dialog.
                new VerificationCodeSender(this).execute(3, "", "", "", email, submitHandler);
            } else {
                String message = getString(ResourceUtil.getResId(getApplication(), "string", "String_118"));
                GameValue.showToast(this, message);
            }
        }
    }

    // Builds the JSON fragment of all still editable fields; empty when none is editable
    private String buildRequestBody() {
        // hasChanges turns true as soon as any control is enabled, even when its value is empty;
        // disabled controls contribute empty strings.
        String result = "";
        Boolean hasChanges = false;
        String year = "";
        String month = "";
        String countryCode = "";
        String day = "";
        String realName = "";
        String gender = "";
        String phone = "";
        String email = "";
        String emailCode = "";
        String address = "";

        if (yearSpinner.isEnabled()) {
            // The first four characters of an item such as "1950 <suffix>" give "1950".
            year = String.copyValueOf(yearSpinner.getSelectedItem().toString().toCharArray(), 0, 4);
            hasChanges = true;
        }
        if (monthSpinner.isEnabled()) {
            String monthStr = monthSpinner.getSelectedItem().toString();
            // Positions 0 to 8 hold one-digit numbers, so one character is taken, e.g. position 8
            // gives "9"; from position 9 ("10 ...") two characters are taken.
            month = monthSpinner.getSelectedItemPosition() < 9
                    ? String.copyValueOf(monthStr.toCharArray(), 0, 1)
                    : String.copyValueOf(monthStr.toCharArray(), 0, 2);
            hasChanges = true;
        }
        if (daySpinner.isEnabled()) {
            String dayStr = daySpinner.getSelectedItem().toString();
            day = daySpinner.getSelectedItemPosition() < 9
                    ? String.copyValueOf(dayStr.toCharArray(), 0, 1)
                    : String.copyValueOf(dayStr.toCharArray(), 0, 2);
            hasChanges = true;
        }
        if (realNameEdit.isEnabled()) {
            realName = realNameEdit.getText().toString();
            hasChanges = true;
        }
        if (emailEdit.isEnabled()) {
            email = emailEdit.getText().toString();
            // The email goes through StringUtil.encode with an empty second argument before it is
            // JSON-escaped below.
            email = StringUtil.encode(email, "");
            hasChanges = true;
        }
        if (emailCodeEdit.isEnabled()) {
            emailCode = emailCodeEdit.getText().toString();
            hasChanges = true;
        }
        if (phoneEdit.isEnabled()) {
            phone = phoneEdit.getText().toString();
            if (!phone.equals("")) {
                // The +82 country code is sent only with a non-empty phone number.
                countryCode = "+82";
            }
            hasChanges = true;
        }
        if (addressEdit.isEnabled()) {
            address = addressEdit.getText().toString();
            hasChanges = true;
        }
        if (genderGroup.isEnabled()) {
            // Female sends "2"; anything else, including no selection, sends "1".
            gender = femaleRadio.isChecked() ? "2" : "1";
            hasChanges = true;
        }
        if (hasChanges) {
            // The fragment opens by closing a preceding string value and ends inside the open
            // address value, so the text it is placed into must supply both of those quotes.
            // phonecheckcode is always empty, and every typed value goes through escapeJson.
            result = "\",\"realname\":\"" + escapeJson(realName) + "\",\"gender\":\"" + gender
                    + "\",\"birthdayyear\":\"" + year + "\",\"birthdaymonth\":\"" + month
                    + "\",\"birthdayday\":\"" + day + "\",\"countrycode\":\"" + countryCode
                    + "\",\"mobilephone\":\"" + escapeJson(phone) + "\",\"phonecheckcode\":\"\",\"email\":\""
                    + escapeJson(email) + "\",\"emailcheckcode\":\"" + escapeJson(emailCode)
                    + "\",\"address\":\"" + escapeJson(address);
        }
        return result;
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: agreement, name,
     * birthday, email, email code.
     */
    private void submitRoleInfo(View v) {
        if (!agreementAccepted) {
            String message = getString(ResourceUtil.getResId(getApplication(), "string", "String_139"));
            GameValue.showToast(this, message);
        } else {
            if (realNameEdit.isEnabled() && realNameEdit.getText().toString().equals("")) {
                String message = getString(ResourceUtil.getResId(this, "string", "String_041"));
                GameValue.showToast(this, message);
                return;
            }
            // The default selection is the current year (the last item) with the first month and
            // day; birthdaySet is false only while all three are still there.
            boolean birthdaySet = yearSpinner.getSelectedItemPosition() != yearItems.size() - 1
                    || monthSpinner.getSelectedItemPosition() != 0
                    || daySpinner.getSelectedItemPosition() != 0;
            // Required only while the year is still editable; a stored birth year skips this
            // check.
            if (yearSpinner.isEnabled() && !birthdaySet) {
                String message = getString(ResourceUtil.getResId(this, "string", "String_141"));
                GameValue.showToast(this, message);
                return;
            }
            if (emailEdit.isEnabled() && emailEdit.getText().toString().equals("")) {
                String message = getString(ResourceUtil.getResId(this, "string", "String_118"));
                GameValue.showToast(this, message);
                return;
            }
            // A stored email disables this field in loadSavedInfo, which skips this check.
            if (emailCodeEdit.isEnabled() && emailCodeEdit.getText().toString().equals("")) {
                String message = getString(ResourceUtil.getResId(this, "string", "String_073"));
                GameValue.showToast(this, message);
                return;
            }

            String requestBody = buildRequestBody();
            // An empty body means every field was already stored. The screen then shows
            // String_040, clears the data red point and closes, just as finishHandler does on a
            // successful reply.
            if (!requestBody.equals("")) {
                progressDialog = ProgressDialog.show(this, "", "Loading", false);
                new TokenVerifier(this).verifyToken(requestBody, finishHandler);
            } else {
                String message = getString(ResourceUtil.getResId(this, "string", "String_040"));
                GameValue.showToast(this, message);
                GameValue.clearDataRedPoint();
                finish();
            }
        }
    }

    /**
     * Locks resend for 60 one-second ticks, with the first tick one second from now.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        timerHandler.postDelayed(countdownTask, 1000L);
    }

    /**
     * A missing "result" entry counts as 1; VerificationCodeSender puts 0 for a passed check, so
     * a free phone or email does not set phoneVerified.
     */
    Handler phoneCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String data = bundle.getString("senddata");
            boolean success = bundle.getBoolean("sendresult");
            // On failure the server text in senddata is shown in a dialog with the String_044
            // button.
            if (!success) {
                int okText = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(RoleInfoActivity.this).setMessage(data).setPositiveButton(okText, null).show();
            } else {
                int result = bundle.getInt("result", 1);
                if (result == 1) {
                    int toastResId = ResourceUtil.getResId(getApplication(), "string", "String_072");
                    String toastMessage = getApplication().getString(toastResId);
                    GameValue.showToast(RoleInfoActivity.this, toastMessage);
                    phoneVerified = true;
                }
            }
        }
    };

    /**
     * Handles the email check the same way phoneCodeHandler handles the phone check, so either
     * check can set the shared phoneVerified flag and so block sendEmailCode.
     */
    Handler emailCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String data = bundle.getString("senddata");
            boolean success = bundle.getBoolean("sendresult");
            if (!success) {
                int okText = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(RoleInfoActivity.this).setMessage(data).setPositiveButton(okText, null).show();
            } else {
                int result = bundle.getInt("result", 1);
                if (result == 1) {
                    int toastResId = ResourceUtil.getResId(getApplication(), "string", "String_072");
                    String toastMessage = getApplication().getString(toastResId);
                    GameValue.showToast(RoleInfoActivity.this, toastMessage);
                    phoneVerified = true;
                }
            }
        }
    };

    /**
     * Reply to the request from sendEmailCode. It always dismisses progressDialog first; on
     * success it shows String_074, sets resendLocked and starts the countdown. On failure no lock
     * is set, so the user can retry at once.
     */
    Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            Bundle bundle = msg.getData();
            String data = bundle.getString("senddata");
            Boolean success = bundle.getBoolean("sendresult");
            if (!success) {
                int okText = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(RoleInfoActivity.this).setMessage(data).setPositiveButton(okText, null).show();
            } else {
                int toastResId = ResourceUtil.getResId(getApplication(), "string", "String_074");
                String toastMessage = getString(toastResId);
                GameValue.showToast(RoleInfoActivity.this, toastMessage);
                resendLocked = true;
                startCountdown();
            }
        }
    };

    /**
     * Runs on timerHandler once a second: 60 becomes 59 after the first second, and the 60th run
     * reaches 0, clears resendLocked and stops reposting.
     */
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                resendLocked = false;
            } else {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    Handler emailCodeSentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String data = bundle.getString("senddata");
            boolean success = bundle.getBoolean("sendresult");
            if (!success) {
                int okText = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(RoleInfoActivity.this).setMessage(data).setPositiveButton(okText, null).show();
            } else {
                int result = bundle.getInt("result", 1);
                if (result == 1) {
                    int toastResId = ResourceUtil.getResId(getApplication(), "string", "String_065");
                    String toastMessage = getApplication().getString(toastResId);
                    GameValue.showToast(RoleInfoActivity.this, toastMessage);
                }
            }
        }
    };

    /**
     * Reply to verifyToken from submitRoleInfo. It dismisses progressDialog, and on failure it
     * shows the server message while the screen stays open for corrections. On success it shows
     * String_040, clears the data red point and finishes.
     */
    Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            Bundle bundle = msg.getData();
            String data = bundle.getString("senddata");
            Boolean success = bundle.getBoolean("sendresult");
            if (!success) {
                int okText = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(RoleInfoActivity.this).setMessage(data).setPositiveButton(okText, null).show();
            } else {
                int toastResId = ResourceUtil.getResId(RoleInfoActivity.this, "string", "String_040");
                String toastMessage = getString(toastResId);
                GameValue.showToast(RoleInfoActivity.this, toastMessage);
                GameValue.clearDataRedPoint();
                finish();
            }
        }
    };
}

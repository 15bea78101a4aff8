/*
 * Post-login account screen: it shows the signed-in name and badge markers, and offers buttons for
 * starting the game, opening web pages, settings, re-login and linking Facebook, Google or Naver
 * accounts. onCreate reads the "Kind" extra and sets up the three login clients. It then copies
 * account fields from GameValue; for kind 0 it also saves them to the "RoleData" preferences and
 * starts a TokenLogin task. Linking runs as a chain: a SettingActivity result (request code 13)
 * picks an option, the provider's sign-in callback sends the profile to a login request, that
 * request's Handler starts a binder task, and loginResultHandler reloads and redraws the screen.
 * progressDialog is shared across the chain: each network step shows it and the Handler that
 * receives the result dismisses it.
 */
package com.jalvavan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.jalvavan.GameSDK;
import com.jalvavan.account.FacebookLoginRequest;
import com.jalvavan.account.GoogleLoginRequest;
import com.jalvavan.account.NaverLoginRequest;
import com.jalvavan.account.FacebookAccount;
import com.jalvavan.account.GpAccountBinder;
import com.jalvavan.account.TokenLogin;
import com.jalvavan.account.NaverBinder;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.ResourceUtil;
import com.jalvavan.function.WindowLayout;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * All state lives in this one instance. The Handler fields are built with the no-argument
 * constructor while the activity is constructed, so their handleMessage runs on the main thread
 * and may touch views directly.
 */
public class RoleActivity extends Activity {


    private ImageButton loginButton;

    private ImageButton settingsButton;

    //facebook
    CallbackManager callbackManager;

    //google登录对象
    GoogleApiClient googleApiClient;


    /**
     * Read from the "Kind" extra. 0 runs the full post-login path: the token task, the preference
     * save and the game-start notification. Any other value hides the login controls. A value of 1
     * also opens settings on every refreshRoleState call.
     */
    private  int kind = 0;
    /**
     * Set once a TokenLogin has been started; onCreate checks it so that only one task is started
     * from there.
     */
    private  boolean roleInfoOpened = false;
    /**
     * Assigned only in loadAccountData(true). onStartGameClick reads it only when kind is 0, and
     * onCreate has already called loadAccountData(true) for that kind.
     */
    private SharedPreferences prefs;

    /**
     * Refreshed from the "roledata" intent extra whenever loadAccountData runs with reload true.
     */
    private String roleData;

    /**
     * These string fields are a snapshot of GameValue taken by loadAccountData. showAccountName
     * reads the snapshot, so after GameValue changes the screen is stale until loadAccountData
     * runs again.
     */
    private String account;
    private String passWord;
    private String fastAccount;
    private String phoneTitle;
    private String fbNewId;
    private String fbName;
    private String fbPicture;
    private String gpId;
    private String gpName;
    private String naverId;
    private String naverName;

    private TextView roleNameView;
    private TextView titleText;

    /**
     * Entries pair by index: button i sits next to badge icon i. Badge 0 follows the action
     * counter, 1 the gift counter, 2 the QA counter and 3 the data counter, as set in
     * refreshRoleState.
     */
    private ImageButton[] roleButtons = {null, null, null, null};
    private ImageView[] roleIcons = {null, null, null, null};
    private RelativeLayout maskLayout;
    /**
     * Shared by every network step. Each step assigns a new dialog, and the Handler that receives
     * that step's result dismisses it.
     */
    private ProgressDialog progressDialog;

    //naver登录服务对象
    private static OAuthLogin naverOAuthLogin;

    //naver组件
    private  static String clientId = "YOUR_NAVER_CLIENT_ID";
    private  static String clientSecret = "YOUR_NAVER_CLIENT_SECRET";
    private static String serviceName;
    /**
     * The application context, not the activity, is stored statically. Naver calls and the error
     * toast use it, so they never hold a destroyed activity.
     */
    private static Context appContext;
    /**
     * Copied from GameValue.getLoginType(). It chooses which name is shown and whether the bind
     * and support buttons act or fall back.
     */
    private int loginType;


    /**
     * Token from the most recent Facebook login result; handleLoginResult passes it to the Graph
     * "me" request.
     */
    private AccessToken fbAccessToken;
    /**
     * Holds the "response" object of the last Naver profile reply. If parsing fails it keeps its
     * previous value.
     */
    private JSONObject naverProfile;

    private TextView loginLabel;

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For the back key, super.onKeyDown is skipped and false is returned, so the base class's
        // back handling is not started here. The screen is left through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The Facebook SDK must be initialised before super.onCreate and before initFacebook
        // creates the CallbackManager and uses LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        // The layout and all views are looked up by resource name through ResourceUtil, so these
        // names must exist in the host application's resources.
        setContentView(ResourceUtil.getResId(getApplication(), "layout", "activity_role"));

        // Defaults to 0 when the extra is absent, which selects the full post-login path.
        kind = getIntent().getIntExtra("Kind", 0);

        //初始化三大第三方组件，facebook，google，naver
        initFacebook();
        initGoogle();
        initNaver();



        // Kind 0 saves the account to preferences and starts TokenLogin with a null argument
        // rather than roleInfoHandler. roleInfoHandler's dialog dismissal and RoleInfoActivity
        // launch are therefore not tied to this run.
        if (kind == 0) {
            loadAccountData(true);
            if (!roleInfoOpened) {
                TokenLogin s = new TokenLogin(RoleActivity.this);
                s.execute(null);
                roleInfoOpened = true;
            }
        }
        else {
            loadAccountData(false);
        }

        // initViews must come before showAccountName and refreshRoleState, because both write to
        // the view fields it assigns.
        initViews();
        showAccountName();
        // Scaling runs after the content view and listeners are in place, then the badges are set
        // for the first time.
        WindowLayout.fitToScreen(this);
        refreshRoleState(0);
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Binds every view by resource name and attaches the click listeners. Several listeners only
     * forward to private methods, so the behaviour lives in those methods.
     */
    private void initViews() {

        //角色状态区域
        maskLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(getApplication(), "id", "layout_mask"));
        roleNameView = (TextView)findViewById(ResourceUtil.getResId(this.getApplication(), "id","tView_Role_101"));

        // The id local is reused for each lookup; each findViewById must happen before id is
        // overwritten.
        int id = ResourceUtil.getResId(this.getApplication(), "id", "iView_Role_001_node");
        roleIcons[0] = (ImageView)findViewById(id);
        id = ResourceUtil.getResId(this.getApplication(), "id", "iView_Role_002_node");
        roleIcons[1] = (ImageView)findViewById(id);
        id = ResourceUtil.getResId(this.getApplication(), "id", "iView_Role_003_node");
        roleIcons[2] = (ImageView)findViewById(id);
        id = ResourceUtil.getResId(this.getApplication(), "id", "iView_Role_004_node");
        roleIcons[3] = (ImageView)findViewById(id);

        titleText = (TextView)findViewById(ResourceUtil.getResId(this.getApplication(), "id","textView30"));



        loginButton = (ImageButton)findViewById(ResourceUtil.getResId(this.getApplication(),"id","Btn_Role_005"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog(v);
            }
        });

        loginLabel = (TextView) findViewById(ResourceUtil.getResId(this.getApplication(), "id", "tView_Role_005"));

        //开始游戏按钮
        ImageButton  startBtn = (ImageButton)findViewById(ResourceUtil.getResId(this.getApplication(),"id","Btn_Role_006"));
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartGameClick(v);
            }
        });

        id = ResourceUtil.getResId(this.getApplication(),"id","Btn_Role_001");
        roleButtons[0] = (ImageButton)findViewById(id);
        roleButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActionPage(v);
            }
        });

        id = ResourceUtil.getResId(this.getApplication(),"id","Btn_Role_002");
        roleButtons[1] = (ImageButton)findViewById(id);
        roleButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // This button's handler has an empty body, so the click has no effect.
               onUnusedClick(v);
            }
        });

        //客服中心
        id = ResourceUtil.getResId(this.getApplication(),"id","Btn_Role_003");
        roleButtons[2] = (ImageButton)findViewById(id);
        roleButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupportPage(v);
            }
        });

        id = ResourceUtil.getResId(this.getApplication(),"id","Btn_Role_004");
        roleButtons[3] = (ImageButton)findViewById(id);
        roleButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindClick(v);
            }
        });

        //设置按钮
        settingsButton = (ImageButton)findViewById(ResourceUtil.getResId(this.getApplication(),"id","Btn_Role_007"));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings(v);
            }
        });

        // Reads GameValue directly rather than the loginType field. For login types 5 and 6 the
        // settings entry, and with it every linking option, is hidden.
        if (GameValue.getLoginType() == 5 || GameValue.getLoginType() == 6) {
            settingsButton.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Refreshes every account field from GameValue. With reload true it also stores the "roledata"
     * extra and writes the full set to the private "RoleData" preferences. For example, after a
     * Google link succeeds, loginResultHandler calls this with true, so the new Google id and name
     * reach both the fields and the "GPID"/"GPName" keys.
     */
    private void loadAccountData(boolean reload) {
        account = GameValue.getAccount();
        fastAccount = GameValue.getFastAccount();
        passWord = GameValue.getPassword();
        loginType = GameValue.getLoginType();
        phoneTitle = GameValue.getPhoneTitle();
        fbNewId = GameValue.getFbNewId();
        fbName = GameValue.getFbName();
        fbPicture = GameValue.getFbPicture();
        gpId = GameValue.getGpId();
        gpName = GameValue.getGpName();
        naverId = GameValue.getNaverId();
        naverName = GameValue.getNaverName();

        if (reload) {
            roleData = getIntent().getStringExtra("roledata");
            // This is the only place prefs is assigned, so any path that reads prefs must first
            // pass through a reload here.
            prefs = getSharedPreferences("RoleData", Context.MODE_PRIVATE);
            // "GPPhoto" comes straight from GameValue because there is no field for it. commit
            // writes synchronously, so the values are on disk before the method returns.
            prefs.edit().putString("Account", account)
                    .putString("PassWord", passWord)
                    .putString("FastAccount", fastAccount)
                    .putString("PhoneTitle", phoneTitle)
                    .putString("FBNewID", fbNewId)
                    .putString("FBName", fbName)
                    .putString("FBpicture", fbPicture)
                    .putString("GPID", gpId)
                    .putString("GPName", gpName)
                    .putString("NaverID", naverId)
                    .putString("NaverName", naverName)
                    .putString("GPPhoto", GameValue.getGpPhoto())
                    .putInt("LoginType", loginType)
                    .commit();
        }
    }



    /**
     * Picks the display name by loginType: 1 shows fastAccount, 5 fbName, 6 gpName, 7 naverName,
     * and any other value shows account. An empty string shows the fixed placeholder text instead.
     * "".equals is null-safe, so a null name skips the placeholder and goes to setText.
     */
    private void showAccountName() {

        if (loginType == 1) {
            if (!"".equals(fastAccount)) {
                roleNameView.setText(fastAccount);
            }
            else {
                roleNameView.setText("not thing");
            }
        }
        else if (loginType == 5) {
            if (!"".equals(fbName)) {
                roleNameView.setText(fbName);
            }
            else {
                roleNameView.setText("not thing");
            }

        }
        else if (loginType == 6) {
            if (!"".equals(gpName)) {
                roleNameView.setText(gpName);
            }
            else {
                roleNameView.setText("not thing");
            }
        }
        else if (loginType == 7) {
            if (!"".equals(naverName)) {
                roleNameView.setText(naverName);
            }
            else {
                roleNameView.setText("not thing");
            }

        }
        else {
            if (!"".equals(account)) {
                roleNameView.setText(account);
            }
            else {
                roleNameView.setText("not thing");
            }
        }
    }


    /**
     * Shows each badge when its GameValue counter is above zero. For example, a QA count of 2
     * makes roleIcons[2] visible and a count of 0 hides it. It then applies the kind rules.
     * Because kind 1 reopens settings here, every result path that calls this method with kind 1
     * opens SettingActivity again.
     */
    private void refreshRoleState(int menukind) {

        if (GameValue.getDataRedPoint() > 0) {
            roleIcons[3].setVisibility(View.VISIBLE);
        }
        else {
            roleIcons[3].setVisibility(View.INVISIBLE);
        }

        // Only loginType 1 changes the title; for other types the title keeps whatever it had
        // before.
        if (loginType == 1) {
            int id = ResourceUtil.getResId(this.getApplication(), "string", "String_046");
            titleText.setText(id);
        }



        if (GameValue.getLastActionRedPoint() > 0) {
            roleIcons[0].setVisibility(View.VISIBLE);
        }
        else {
            roleIcons[0].setVisibility(View.INVISIBLE);
        }

        if (GameValue.getLastGiftData() > 0) {
            roleIcons[1].setVisibility(View.VISIBLE);
        }
        else {
            roleIcons[1].setVisibility(View.INVISIBLE);
        }

        if (GameValue.getQaRedPoint() > 0) {
            roleIcons[2].setVisibility(View.VISIBLE);
        }
        else {
            roleIcons[2].setVisibility(View.INVISIBLE);
        }


        // Any kind other than 0 hides the login button and its label, so re-login is only offered
        // on the post-login path.
        if (kind != 0) {
            loginButton.setVisibility(View.INVISIBLE);
            loginLabel.setVisibility(View.INVISIBLE);
        }

        if (kind == 1) {
            openSettings(settingsButton);
        }
    }





    /**
     * Fetches the Naver profile off the main thread, then on the main thread starts the
     * game-server login with it. It depends on initNaver having set the static naverOAuthLogin and
     * appContext.
     */
    private class NaverProfileTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return fetchNaverProfile(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onNaverProfileLoaded(result);
        }

        protected Void fetchNaverProfile(Void... params)
        {
            // Both getAccessToken and requestApi use the token held by the Naver library after a
            // successful OAuth run. requestApi blocks on the network, which is why this runs in
            // doInBackground.
            String accessToken = naverOAuthLogin.getAccessToken(appContext);
            String url = "https://openapi.naver.com/v1/nid/me";
            String response = naverOAuthLogin.requestApi(appContext, accessToken, url);
            // Writes naverProfile on the background thread. AsyncTask makes the write visible to
            // onPostExecute, which reads it on the main thread.
            parseNaverProfile(response);


            return null;
        }

        protected void onNaverProfileLoaded(Void result)
        {
            //fetch info from naverProfile;

            progressDialog = ProgressDialog.show(RoleActivity.this, "", "Loading", false);

            NaverLoginRequest r = new NaverLoginRequest(RoleActivity.this);
            // optString returns an empty string for a missing "id" or "name", so the request is
            // still sent with empty values.
            r.login(naverProfile.optString("id"), naverProfile.optString("name"), naverLoginHandler);
            // Logging out right after dispatching clears the library's local session, so the next
            // option 6 starts a fresh OAuth login.
            naverOAuthLogin.logout(appContext);

        }

        @Override
        protected void onPreExecute() {

        }



    }


    /**
     * Creates callbackManager, which onActivityResult must feed every result to, and registers the
     * login callback on the LoginManager singleton. On success the flow is: Graph "me" request,
     * then FacebookLoginRequest, then fbLoginHandler. Cancel and error do nothing, so no dialog is
     * left open.
     */
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        AppEventsLogger.activateApp(this.getApplication());
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        handleLoginResult(loginResult);

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }

                    public void handleLoginResult(LoginResult loginResult) {

                        fbAccessToken = loginResult.getAccessToken();

                        GraphRequest graphRequest = GraphRequest.newMeRequest(fbAccessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject obj, GraphResponse response) {
                                        // Sized at two slots per ids_for_business entry, holding
                                        // (app id, user id) pairs. With 2 entries the array has
                                        // length 4 and is filled as [app0, id0, app1, id1].
                                        String[] params = new String[obj.optJSONObject("ids_for_business").optJSONArray("data").length() * 2];

                                        // Shown before FacebookLoginRequest is sent;
                                        // fbLoginHandler dismisses it.
                                        progressDialog = ProgressDialog.show(RoleActivity.this, "", "Loading", false);


                                        FacebookLoginRequest r = new FacebookLoginRequest(RoleActivity.this);
                                        for (int i = 0; i < obj.optJSONObject("ids_for_business").optJSONArray("data").length(); i++) {
                                            String fbId = obj.optJSONObject("ids_for_business").optJSONArray("data").optJSONObject(i).optString("id");
                                            String gameId = obj.optJSONObject("ids_for_business").optJSONArray("data").optJSONObject(i).optJSONObject("app").optString("id");
                                            params[i * 2] = gameId;
                                            params[i * 2 + 1] = fbId;
                                        }
                                        // The picture URL is stored in GameValue. The next
                                        // loadAccountData(true) writes it under "FBpicture".
                                        String picUrl = obj.optJSONObject("picture").optJSONObject("data").optString("url");
                                        if (picUrl != null) {
                                            GameValue.setFbPicture(picUrl);
                                        }

                                        // Sends token_for_business, the name and the id pairs. The
                                        // immediate logOut clears the SDK session, so the next
                                        // option 4 shows the Facebook login again.
                                        r.login(obj.optString("token_for_business"), obj.optString("name"), params, fbLoginHandler);
                                        LoginManager.getInstance().logOut();
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // The field list must include picture, ids_for_business and
                        // token_for_business, because onCompleted reads all three.
                        parameters.putString("fields", "id,name,link, picture.type(normal),ids_for_business,token_for_business");
                        graphRequest.setParameters(parameters);
                        graphRequest.executeAsync();
                    }

                });
    }

    /**
     * The client is built but not connected here; signOutGoogle connects it when needed. The
     * sign-in intent from option 5 also needs this client.
     */
    private void initGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }


    /**
     * Must run before any Naver call. It sets the service name from String_069 and initialises the
     * shared OAuthLogin with the class's client id and secret. DEVELOPER_VERSION is a static flag
     * on the library, so it applies to the whole process.
     */
    private void initNaver() {
        serviceName = this.getString(ResourceUtil.getResId(this.getApplication(), "string", "String_069"));
        appContext = getApplicationContext();
        OAuthLoginDefine.DEVELOPER_VERSION = true;
        naverOAuthLogin = OAuthLogin.getInstance();
        naverOAuthLogin.init(appContext, clientId, clientSecret, serviceName);

    }

    /**
     * Keeps only the "response" object of the reply. Any Throwable (malformed JSON, missing key,
     * null input) is swallowed, and naverProfile keeps its earlier value.
     */
    private void parseNaverProfile(String jsonProfile) {
        try {
            JSONObject jobj = new JSONObject(jsonProfile);
            naverProfile = jobj.getJSONObject("response");
        }
        catch (Throwable e) {
        }
    }



    /**
     * Starts LoginActivity with openkind 0, resets GameValue and finishes this screen. For
     * loginType 1 a yes/no dialog (String_081) asks first; its negative button has no listener, so
     * "no" just closes the dialog and the user stays here.
     */
    private void showLoginDialog(View v) {
        if (GameValue.getLoginType() == 1) {
            int id = ResourceUtil.getResId(this.getApplication(), "string", "String_081");
            int idYes = ResourceUtil.getResId(this.getApplication(), "string", "String_044");
            int idNo = ResourceUtil.getResId(this.getApplication(), "string", "String_045");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("").setMessage(id).setNegativeButton(idNo, null).setPositiveButton(idYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent loginIntent = new Intent(RoleActivity.this, LoginActivity.class);
                    loginIntent.putExtra("openkind", 0);
                    startActivityForResult(loginIntent, 1);
                    GameValue.reset();
                    RoleActivity.this.finish();
                }
            });
            builder.show();
        }
        else {
            Intent loginIntent = new Intent(RoleActivity.this, LoginActivity.class);
            loginIntent.putExtra("openkind", 0);
            startActivityForResult(loginIntent, 1);
            GameValue.reset();
            RoleActivity.this.finish();
        }
    }


    /**
     * RESULT_OK is set before finishing so the caller receives it. For kind 0, the "EnterGame"
     * preference ensures trackLogin fires once per install: the first tap sees 0, stores 1 and
     * tracks, and later taps see 1 and skip tracking. notifyLoginResult runs every time.
     */
    private void onStartGameClick(View v) {
        setResult(RESULT_OK);

        if (this.kind == 0) {
            if (prefs.getInt("EnterGame", 0) == 0) {
                prefs.edit().putInt("EnterGame", 1).commit();
                GameSDK.trackLogin(loginType);
            }

            GameSDK.notifyLoginResult();
        }
        else {
            GameSDK.updateFloatingService(true, true);
        }

        this.finish();
    }

    /**
     * For loginType other than 1, it runs TokenLogin with roleInfoHandler, which dismisses the
     * dialog and on success opens RoleInfoActivity. For loginType 1 it opens SettingActivity with
     * request code 13, the same as the settings button.
     */
    private void onBindClick(View v) {
        if (loginType != 1) {
            progressDialog = ProgressDialog.show(RoleActivity.this, "", "Loading", false);

            TokenLogin s = new TokenLogin(RoleActivity.this);
            s.execute(roleInfoHandler);
            roleInfoOpened = true;
        }
        else {
            Intent intent = new Intent(this.getApplication(), SettingActivity.class);
            startActivityForResult(intent, 13);
        }

    }





    private void onUnusedClick(View v) {
    }

    /**
     * Builds a form-style body by plain concatenation of login id, game id and token, and opens
     * the action page in WebActivity with request code 5. On return, onActivityResult's default
     * branch reloads and redraws.
     */
    private void openActionPage(View v) {
        String postData = "loginid=" + GameValue.getLoginid()
                + "&gameid=" + GameValue.getGameIdString()
                + "&token=" + GameValue.getToken();

        int id = ResourceUtil.getResId(this.getApplication(), "string", "String_022");

        // From API 23 on, if the app lacks overlay permission, the system overlay-permission
        // screen opens with request code 10 instead. The page is not reopened after that; code 10
        // only refreshes the badges, so the user must tap again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent mIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(mIntent, 10);
            } else {
                Intent actionIntent = new Intent(this, WebActivity.class);
                actionIntent.putExtra("kind", 1);
                actionIntent.putExtra("url", GameValue.getWebviewUrl() + ":17168/sdkaction_hv.html");
                actionIntent.putExtra("data", postData);
                // The title is passed as a string resource id (an int), not as text.
                actionIntent.putExtra("title", id);
                startActivityForResult(actionIntent, 5);

                // The badge is cleared both on screen and in GameValue, so the next
                // refreshRoleState keeps it hidden.
                roleIcons[0].setVisibility(View.INVISIBLE);
                GameValue.clearActionRedPoint();
            }
        }
        else {
            Intent actionIntent = new Intent(this, WebActivity.class);
            actionIntent.putExtra("kind", 1);
            actionIntent.putExtra("url", GameValue.getWebviewUrl() + ":17168/sdkaction_hv.html");
            actionIntent.putExtra("data", postData);
            actionIntent.putExtra("title", id);
            startActivityForResult(actionIntent, 5);

            roleIcons[0].setVisibility(View.INVISIBLE);
            GameValue.clearActionRedPoint();
        }

    }

    /**
     * Same flow as openActionPage but for the support page and the QA badge. loginType 1 gets a
     * toast (String_138) instead of the page.
     */
    private void openSupportPage(View v) {
        if (loginType != 1) {
            String postData = "loginid=" + GameValue.getLoginid()
                    + "&gameid=" + GameValue.getGameIdString()
                    + "&token=" + GameValue.getToken();

            int id = ResourceUtil.getResId(this.getApplication(), "string", "String_024");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent mIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(mIntent, 10);
                } else {
                    Intent roleIntent = new Intent(this, WebActivity.class);
                    roleIntent.putExtra("kind", 1);
                    roleIntent.putExtra("url", GameValue.getWebviewUrl() + ":17178/support_hv.html");
                    roleIntent.putExtra("data", postData);
                    roleIntent.putExtra("title", id);
                    startActivityForResult(roleIntent, 5);

                    roleIcons[2].setVisibility(View.INVISIBLE);
                    GameValue.clearQaRedPoint();
                }
            }
            else {
                Intent roleIntent = new Intent(this, WebActivity.class);
                roleIntent.putExtra("kind", 1);
                roleIntent.putExtra("url", GameValue.getWebviewUrl() + ":17178/support_hv.html");
                roleIntent.putExtra("data", postData);
                roleIntent.putExtra("title", id);
                startActivityForResult(roleIntent, 5);

                roleIcons[2].setVisibility(View.INVISIBLE);
                GameValue.clearQaRedPoint();
            }
        }
        else {
            String warning = getString(ResourceUtil.getResId(RoleActivity.this.getApplication(), "string", "String_138"));
            GameValue.showToast(this, warning);
        }

    }

    /**
     * The result comes back as request code 13. A RESULT_OK with a "reskind" extra then chooses
     * the option in onRoleOptionSelected.
     */
    private void openSettings(View v) {
        Intent intent = new Intent(this.getApplication(), SettingActivity.class);
        startActivityForResult(intent, 13);
    }

    /**
     * Hides the mask, then starts the flow for the chosen option. 1 changes the password (request
     * 9). 2 and 3 open BindOldAccActivity with type 2 or 4 (request 7). 4, 5 and 6 start Facebook,
     * Google or Naver sign-in. 7 opens BindNewAccActivity (request 6). Any other value, including
     * the default 0, only hides the mask.
     */
    public void onRoleOptionSelected(int option) {


        maskLayout.setVisibility(View.INVISIBLE);
        Intent intent;
        switch (option) {
            case 1: {
                intent = new Intent(this.getApplication(), ChangePassActivity.class);
                startActivityForResult(intent, 9);
                break;
            }
            case 2: {
                intent = new Intent(this.getApplication(), BindOldAccActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 7);
                break;
            }
            case 3:
            {
                intent = new Intent(this.getApplication(), BindOldAccActivity.class);
                intent.putExtra("type", 4);
                startActivityForResult(intent, 7);
                break;
            }
            case 4:
            {
                // The result returns through onActivityResult, then callbackManager, then the
                // FacebookCallback registered in initFacebook.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
                break;
            }
            case 5:
            {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // Request code 101 routes the result to handleGoogleResult.
                startActivityForResult(signInIntent, 101);
                signOutGoogle();
                break;
            }
            case 6:
            {

                // The library calls naverOAuthHandler.run with the outcome when its login activity
                // completes.
                naverOAuthLogin.startOauthLoginActivity(this, naverOAuthHandler);

                break;
            }
            case 7:
            {
                //init new bind page
                intent = new Intent(this.getApplication(), BindNewAccActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("bindKind", 7);
                startActivityForResult(intent, 6);
                break;
            }
            default:
                break;
        }

    }



    /**
     * On success it starts NaverProfileTask to fetch the profile. On failure it shows the
     * library's last error code and description in a toast and logs both; no progress dialog is
     * open at this point, so nothing needs dismissing.
     */
    private OAuthLoginHandler naverOAuthHandler = new OAuthLoginHandler(){

        @Override
        public void run(boolean success) {
            if (success) {

                new NaverProfileTask().execute();

            } else {

                String errorCode = naverOAuthLogin.getLastErrorCode(appContext).getCode();
                String errorDesc = naverOAuthLogin.getLastErrorDesc(appContext);
                Toast.makeText(appContext, "errorCode:" + errorCode + ", errorDesc:" + errorDesc,
                        Toast.LENGTH_SHORT).show();
                Log.e("errorCode", errorCode);
                Log.e("errorDesc", errorDesc);
            }
        }
    };







    /**
     * Every result goes to callbackManager first, which acts only on Facebook's request codes.
     * Codes 6, 7 and unlisted ones (1, 5, 9) reload, save and redraw. 13 runs the chosen option.
     * 101 handles Google sign-in. 10 (overlay permission or RoleInfoActivity) only refreshes
     * badges.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 6:
            case 7:

                loadAccountData(true);
                refreshRoleState(1);
                showAccountName();
                break;
            case 13: {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "reskind" extra gives 0, which onRoleOptionSelected treats as "do
                    // nothing".
                    int reskind = data.getIntExtra("reskind", 0);
                    onRoleOptionSelected(reskind);
                }
            }
                break;
            case 101:
                handleGoogleResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
                break;
            case 10: {
                refreshRoleState(2);
            }
                break;
            default:
                loadAccountData(true);
                refreshRoleState(1);
                showAccountName();
                break;
        }

    }

    /**
     * A failed or cancelled sign-in is ignored. On success it sends the account id and given name
     * to the game server; googleLoginHandler gets the result. The photo URL, when present, goes
     * into GameValue, and a later loadAccountData(true) writes it under "GPPhoto".
     */
    private void handleGoogleResult(GoogleSignInResult result)
    {
        if (result.isSuccess())
        {
            GoogleSignInAccount account = result.getSignInAccount();
            progressDialog = ProgressDialog.show(RoleActivity.this, "", "Loading", false);
            GoogleLoginRequest r = new GoogleLoginRequest(RoleActivity.this);
            r.login(account.getId(), account.getGivenName(), googleLoginHandler);
            Uri photoUrl = account.getPhotoUrl();
            if (photoUrl != null) {
                GameValue.setGpPhoto(photoUrl.toString());
            }
        }
    }


    /**
     * Returning false means touches that reach the activity are left unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Receives FacebookLoginRequest's result as a Bundle with "senddata" text and a "sendresult"
     * flag. On failure it shows the text with an OK button (String_044). On success it opens a new
     * progress dialog and runs FacebookAccount with the Facebook id and name now held in
     * GameValue; loginResultHandler finishes the flow.
     */
    Handler fbLoginHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String sendData = bundle.getString("senddata");
            // getBoolean returns false for a missing key, so a message without "sendresult" is
            // handled as a failure.
            Boolean sendResult = bundle.getBoolean("sendresult");


            if (!sendResult) {
                int id = ResourceUtil.getResId(RoleActivity.this.getApplication(), "string", "String_044");

                AlertDialog.Builder builder = new AlertDialog.Builder(RoleActivity.this);
                builder.setMessage(sendData)
                        .setPositiveButton(id, null).show();
            }
            else {
                //bind fb
                String accountFbNewId = GameValue.getFbNewId();
                String accountFbName = GameValue.getFbName();
                progressDialog = ProgressDialog.show(RoleActivity.this, "", "Loading", false);
                FacebookAccount fa = new FacebookAccount(RoleActivity.this);
                fa.execute(accountFbNewId, accountFbName, loginResultHandler);

            }



        }
    };

    /**
     * Same pattern as fbLoginHandler, for GoogleLoginRequest. On success it runs GpAccountBinder
     * with the Google id and name from GameValue and hands off to loginResultHandler.
     */
    Handler googleLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String sendData = bundle.getString("senddata");
            Boolean sendResult = bundle.getBoolean("sendresult");


            if (!sendResult) {
                int id = ResourceUtil.getResId(RoleActivity.this.getApplication(), "string", "String_044");

                AlertDialog.Builder builder = new AlertDialog.Builder(RoleActivity.this);
                builder.setMessage(sendData)
                        .setPositiveButton(id, null).show();
            } else {

                //bind google
                String accountGpId = GameValue.getGpId();
                String accountGpName = GameValue.getGpName();

                progressDialog = ProgressDialog.show(RoleActivity.this, "", "Loading", false);
                GpAccountBinder gb = new GpAccountBinder(RoleActivity.this);
                gb.execute(accountGpId, accountGpName,  loginResultHandler);

            }
        }
    };

    /**
     * Same pattern as fbLoginHandler, for NaverLoginRequest. On success it runs NaverBinder with
     * the Naver id and name from GameValue, and loginResultHandler finishes the flow.
     */
    Handler naverLoginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String sendData = bundle.getString("senddata");
            Boolean sendResult = bundle.getBoolean("sendresult");


            if (!sendResult) {
                int id = ResourceUtil.getResId(RoleActivity.this.getApplication(), "string", "String_044");

                AlertDialog.Builder builder = new AlertDialog.Builder(RoleActivity.this);
                builder.setMessage(sendData)
                        .setPositiveButton(id, null).show();
            } else {
                //bind naver account
                String accountNaverId = GameValue.getNaverId();
                String accountNaverName = GameValue.getNaverName();

                progressDialog = ProgressDialog.show(RoleActivity.this, "", "Loading", false);

                NaverBinder nb = new NaverBinder(RoleActivity.this);
                nb.execute(accountNaverId, accountNaverName, loginResultHandler);

            }
        }

    };

    /**
     * Receives the TokenLogin result started by onBindClick. On success it opens RoleInfoActivity
     * with request code 10; when that returns, onActivityResult only refreshes the badges.
     */
    Handler roleInfoHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String sendData = bundle.getString("senddata");
            Boolean sendResult = bundle.getBoolean("sendresult");


            if (!sendResult) {
                int id = ResourceUtil.getResId(RoleActivity.this.getApplication(), "string", "String_044");

                AlertDialog.Builder builder = new AlertDialog.Builder(RoleActivity.this);
                builder.setMessage(sendData)
                        .setPositiveButton(id, null).show();
            }
            else {

                roleInfoOpened = true;

                Intent intent = new Intent(RoleActivity.this.getApplication(), RoleInfoActivity.class);
                startActivityForResult(intent, 10);

            }
        }
    };


    /**
     * The final step shared by all three binders. On success it does the same reload, save and
     * redraw as onActivityResult's bind branches, so the newly linked name appears without
     * restarting the screen.
     */
    Handler loginResultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle bundle = msg.getData();
            String sendData = bundle.getString("senddata");
            Boolean sendResult = bundle.getBoolean("sendresult");


            if (!sendResult) {
                int id = ResourceUtil.getResId(RoleActivity.this.getApplication(), "string", "String_044");

                AlertDialog.Builder builder = new AlertDialog.Builder(RoleActivity.this);
                builder.setMessage(sendData)
                        .setPositiveButton(id, null).show();
            }
            else {
                //set values to local prefs.

                loadAccountData(true);
                refreshRoleState(1);
                showAccountName();



            }



        }
    };

    /**
     * connect is asynchronous, so the sign-out waits for onConnected. Once connected it signs out;
     * when the sign-out result arrives it clears the default account and disconnects. The
     * isConnected checks skip each step if the client is no longer connected by then.
     */
    private void signOutGoogle() {
        if (googleApiClient != null)
        {
            googleApiClient.connect();
            googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    if (googleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                if (googleApiClient.isConnected()) {
                                    googleApiClient.clearDefaultAccountAndReconnect();
                                    googleApiClient.disconnect();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            });
        }

    }

}

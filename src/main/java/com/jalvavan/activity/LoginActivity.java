/*
 * Shows the login screen and signs the user in through Facebook, Google, Naver, a device-based
 * login, a saved account, or ID and password entry in LoginMgrActivity. onCreate sets up each SDK,
 * loads saved credentials from the "RoleData" preferences and binds the buttons. When the intent's
 * "openkind" is 1, it retries the saved login type at once. The provider paths pass their ids to a
 * task from com.jalvavan.account that reports to roleResultHandler. That handler dismisses the
 * shared loadingDialog and, on success, opens RoleActivity with the returned data and finishes
 * this activity. The busy flag stops a second external login from starting while one is still
 * open.
 */
package com.jalvavan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.jalvavan.account.DeviceLogin;
import com.jalvavan.account.FacebookAccount;
import com.jalvavan.account.AccountLogin;
import com.jalvavan.account.GpAccountBinder;
import com.jalvavan.account.NaverBinder;
import com.jalvavan.account.LoginRequest;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.ResourceUtil;
import com.jalvavan.function.WindowLayout;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The fields below hold the saved credentials and the views; the SDK callbacks and the two
 * Handlers all read and write them on the UI thread.
 */
public class LoginActivity extends Activity {
    private ImageButton googleButton;
    private ImageButton facebookButton;
    private ImageButton naverButton;
    private ImageButton phoneButton;
    private TextView hintText;
    /**
     * Taken from the "openkind" intent extra, default 0. Only the value 1 makes onCreate retry the
     * saved login and makes loadSavedAccounts apply the passed game id and channel.
     */
    private int openKind;
    /**
     * One dialog slot is shared by every request. Each request assigns a new dialog, and the
     * result handlers dismiss whichever one was assigned last.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set when an external login UI or LoginMgrActivity is started, and cleared in the matching
     * SDK callback or in onActivityResult. The loginWith* and openPhoneLogin methods do nothing
     * while it is true.
     */
    private boolean busy;
    /**
     * Picks the branch in attemptSavedLogin. 1 uses AccountLogin with fastAccount, 2 sends a
     * request with phoneTitle, 3 and 4 send account and password, 5 uses FacebookAccount, 6 uses
     * GpAccountBinder and 7 uses NaverBinder. Any other value only enables the buttons.
     */
    private int loginType;
    private String account;
    private String password;
    private String fastAccount;
    private String phoneTitle;
    private String facebookNewId;
    private String facebookName;
    private String googlePlayId;
    private String googlePlayName;
    private String naverId;
    private String naverName;
    private AccessToken facebookToken;
    GoogleApiClient googleApiClient;
    CallbackManager callbackManager;

    // 네이버 아이디로 로그인하기
    // 네이버 로그인 요청시 필요한 4가지 요소.
    private static String naverClientSecret = "YOUR_NAVER_CLIENT_SECRET";  // Client Secret
    private static String naverClientId = "YOUR_NAVER_CLIENT_ID";  // Client ID
    private static String naverClientName;  // 애플리케이션 이름
    /**
     * Static, and set in initNaverLogin. naverLoginHandler and NaverProfileTask pass it to every
     * OAuthLogin call.
     */
    private static Context appContext;  // 애플리케이션 컨텍스트


    private static OAuthLogin naverLogin;
    /**
     * Written on the background thread by parseNaverProfile and read in onPostExecute. It keeps
     * its last value when a later fetch fails.
     */
    private JSONObject naverProfile;
    /**
     * Called when the Naver OAuth screen closes. It clears busy in both outcomes. Success starts
     * the profile fetch, while failure only logs the SDK's last error code and description.
     */
    private OAuthLoginHandler naverLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            busy = false;
            if (success) {
                // success
                new NaverProfileTask().execute();
            } else {
                // failure
                String errorCode = naverLogin.getLastErrorCode(appContext).getCode();
                String errorDesc = naverLogin.getLastErrorDesc(appContext);
                Log.e("errorCode", errorCode);
                Log.e("errorDesc", errorDesc);
            }
        }
    };


    /**
     * The order matters. The Facebook SDK is set up before super.onCreate, and loadSavedAccounts
     * and bindViews must both run before attemptSavedLogin, because that method reads the saved
     * fields and enables or disables the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(getApplication(), "layout", "activity_login"));
        // Sets the global error text before any login task can run and need it.
        GameValue.ErrorString = getString(ResourceUtil.getResId(getApplication(), "string", "String_050"));
        initFacebookLogin();
        initGoogleLogin();

        initEmptyStep();
        initNaverLogin();

        loadSavedAccounts();
        bindViews();
        WindowLayout.fitToScreen(this);
        // A value of 1 means the caller asked for the saved login to be retried automatically.
        if (openKind == 1)
            attemptSavedLogin();
    }

    /**
     * Back key presses skip Activity's default handling, so Back does not close this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    private void initEmptyStep() {

    }

    /**
     * Stores the application context in the static appContext that the Naver handler and
     * NaverProfileTask use later. DEVELOPER_VERSION is set before init is called.
     */
    private void initNaverLogin() {
        // The application name comes from a resource looked up by name, and it is one of the four
        // values passed to OAuthLogin.init.
        naverClientName = this.getString(ResourceUtil.getResId(getApplication(), "string", "String_069"));
        appContext = getApplicationContext();
        OAuthLoginDefine.DEVELOPER_VERSION = true;
        naverLogin = OAuthLogin.getInstance();
        naverLogin.init(appContext, naverClientId, naverClientSecret, naverClientName);
    }

    /**
     * Keeps only the "response" object of the profile reply. Any exception is caught and leaves
     * naverProfile as it was, including a null reply that makes the JSONObject constructor throw.
     */
    private void parseNaverProfile(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            naverProfile = jsonObject.getJSONObject("response");
        } catch (Throwable t) {
        }
    }


    /**
     * Fetches the Naver profile off the UI thread, because requestApi is a blocking network call.
     * It then binds the account on the UI thread.
     */
    private class NaverProfileTask extends AsyncTask<Void, Void, Void> {


        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String access_token = naverLogin.getAccessToken(appContext);
            // The access token from the finished OAuth flow authorizes the profile request.
            parseNaverProfile(naverLogin.requestApi(appContext, access_token, "https://openapi.naver.com/v1/nid/me"));
            return null;
        }

        protected void onPostExecute(Void results) {
            // A fetch or parse failure shows nothing to the user. busy was already cleared, so the
            // Naver button can be tapped again.
            if (naverProfile == null) {
                return;
            }
            loadingDialog = ProgressDialog.show(LoginActivity.this, "", "Loading", false);
            // optString gives an empty string for a missing "id" or "name". The result goes to
            // roleResultHandler like the other provider paths.
            new NaverBinder(LoginActivity.this).execute(naverProfile.optString("id"), naverProfile.optString("name"), roleResultHandler);
            // The Naver session is ended once its id has been handed to NaverBinder.
            naverLogin.logout(appContext);
        }
    }

    /**
     * Registers the Facebook login callback on callbackManager. It only fires because
     * onActivityResult forwards every result to callbackManager.
     */
    private void initFacebookLogin() {

        callbackManager = CallbackManager.Factory.create();

        AppEventsLogger.activateApp(getApplication());

        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleFacebookResult(loginResult);
                    }

                    // Clears busy, keeps the token and asks the Graph API for the user's profile.
                    // The account is bound only when that asynchronous request completes.
                    public void handleFacebookResult(LoginResult loginResult) {
                        busy = false;
                        facebookToken = loginResult.getAccessToken();
                        GraphRequest request = GraphRequest.newMeRequest(
                                facebookToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // The login is dropped silently when there is no response
                                        // object or no business id mapping.
                                        if (object == null || object.optJSONObject("ids_for_business") == null) {
                                            return;
                                        }
                                        // Two slots per business id, holding an app id and then a
                                        // user id. For example, 2 entries give a length of 4, laid
                                        // out as [app0, user0, app1, user1].
                                        String[] params = new String[object.optJSONObject("ids_for_business").optJSONArray("data").length() * 2];
                                        // Api to userinfo
                                        loadingDialog = ProgressDialog.show(LoginActivity.this, "", "Loading", false);
                                        FacebookAccount task = new FacebookAccount(LoginActivity.this);
                                        for (int i = 0; i < object.optJSONObject("ids_for_business").optJSONArray("data").length(); i++) {
                                            String fbId = object.optJSONObject("ids_for_business").optJSONArray("data").optJSONObject(i).optString("id");
                                            String gameId = object.optJSONObject("ids_for_business").optJSONArray("data").optJSONObject(i).optJSONObject("app").optString("id");
                                            // Entry i fills slots 2i and 2i+1. For i = 1 that is
                                            // slots 2 and 3.
                                            int index = i * 2;
                                            params[index] = gameId;
                                            params[index + 1] = fbId;
                                        }

                                        String profilePicUrl = object.optJSONObject("picture").optJSONObject("data").optString("url");
                                        if (profilePicUrl != null) {
                                            GameValue.setFbPicture(profilePicUrl);
                                        }
                                        // The business token and the name go to FacebookAccount
                                        // together with the id pairs. Success and failure both
                                        // arrive at roleResultHandler.
                                        task.execute(object.optString("token_for_business"), object.optString("name"), params, roleResultHandler);
                                        // The Facebook session is logged out once its data has
                                        // been handed to FacebookAccount.
                                        LoginManager.getInstance().logOut();
                                    }
                                });

                        Bundle parameters = new Bundle();
                        // onCompleted reads ids_for_business, token_for_business, name and
                        // picture, so these fields must stay in the request.
                        parameters.putString("fields", "id,name,link,picture.type(normal),ids_for_business,token_for_business");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only clear busy, so the user can try again. No dialog
                        // is shown.
                        busy = false;
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        busy = false;
                    }
                });
    }

    /**
     * The client is built here but not connected. The sign-in intent comes from it, and
     * signOutGoogle connects it later.
     */
    private void initGoogleLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Missing preference keys fall back to 0 or an empty string, so a first run gets loginType 0
     * and no automatic login.
     */
    private void loadSavedAccounts() {

        Intent intent = getIntent();
        openKind = intent.getIntExtra("openkind", 0);
        if (openKind == 1) {
            // The game id and channel are applied only when this activity was opened for an
            // automatic login.
            GameValue.setGameIdAndChannel(intent.getIntExtra("gameid", 0), intent.getIntExtra("channel", 0));
        }
        SharedPreferences prefs = this.getSharedPreferences("RoleData", MODE_PRIVATE);
        loginType = prefs.getInt("LoginType", 0);
        account = prefs.getString("Account", "");
        password = prefs.getString("PassWord", "");
        fastAccount = prefs.getString("FastAccount", "");
        phoneTitle = prefs.getString("PhoneTitle", "");
        facebookNewId = prefs.getString("FBNewID", "");
        facebookName = prefs.getString("FBName", "");
        String fbPicture = prefs.getString("FBpicture", "");
        googlePlayId = prefs.getString("GPID", "");
        googlePlayName = prefs.getString("GPName", "");
        naverId = prefs.getString("NaverID", "");
        naverName = prefs.getString("NaverName", "");
        String gpPicture = prefs.getString("GPPhoto", "");

        // The stored picture URLs are pushed to GameValue even when they are empty strings.
        GameValue.setFbPicture(fbPicture);
        GameValue.setGpPhoto(gpPicture);
    }

    /**
     * Resets busy and resolves each view id by name through ResourceUtil. Every button forwards to
     * one login method.
     */
    private void bindViews() {
        busy = false;
        hintText = (TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "textView20"));
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginChoiceDialog(view);
            }
        });

        googleButton = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Btn_login_002"));
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithGoogle(view);
            }
        });

        phoneButton = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Btn_login_003"));
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhoneLogin(view);
            }
        });
        facebookButton = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Btn_login_004"));

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithFacebook(view);
            }
        });

        naverButton = (ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "Btn_login_005"));
        naverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithNaver(view);
            }
        });
    }

    /**
     * Needs bindViews to have run first, because it touches all five bound views.
     */
    private void setButtonsEnabled(boolean enabled) {
        hintText.setEnabled(enabled);
        googleButton.setEnabled(enabled);
        phoneButton.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
        naverButton.setEnabled(enabled);
    }

    private void loginWithNaver(View view) {
        if (!busy) {
            naverLogin.startOauthLoginActivity(this, naverLoginHandler);
            busy = true;
        }
    }

    /**
     * Returns true when no request was started: type 0, type 5 with no saved Facebook id, or an
     * unknown type. Returns false while a request is running; roleResultHandler enables the
     * buttons again when it ends.
     */
    private Boolean attemptSavedLogin() {
        Boolean flag = true;
        switch (loginType) {
            case 0:
                setButtonsEnabled(true);
                break;
            case 1:
                flag = false;
                setButtonsEnabled(false);
                // Every request branch follows the same pattern: lock the buttons, show the
                // loading dialog, then run a task that reports to roleResultHandler.
                loadingDialog = ProgressDialog.show(this, "", "Loading", false);
                new AccountLogin(this).execute(fastAccount, roleResultHandler);
                break;
            case 2:
                flag = false;
                setButtonsEnabled(false);
                loadingDialog = ProgressDialog.show(this, "", "Loading", false);
                // Only type 2 sends phoneTitle along with the account and password.
                new LoginRequest(this).sendRequestWithCountry(loginType, phoneTitle, account, password, roleResultHandler);
                break;
            case 3:
                flag = false;
                setButtonsEnabled(false);
                loadingDialog = ProgressDialog.show(this, "", "Loading", false);
                // Types 3 and 4 send the same request and differ only in the type value passed.
                new LoginRequest(this).sendRequest(loginType, account, password, roleResultHandler);
                break;
            case 4:
                flag = false;
                setButtonsEnabled(false);
                loadingDialog = ProgressDialog.show(this, "", "Loading", false);
                new LoginRequest(this).sendRequest(loginType, account, password, roleResultHandler);
                break;
            case 5:
                // A Facebook retry needs the saved business id. Without it, the screen just waits
                // for input.
                if (!"".equals(facebookNewId)) {
                    flag = false;
                    setButtonsEnabled(false);
                    loadingDialog = ProgressDialog.show(this, "", "Loading", false);
                    new FacebookAccount(this).execute(facebookNewId, facebookName, roleResultHandler);
                } else {
                    setButtonsEnabled(true);
                }
                break;
            case 6:
                flag = false;
                setButtonsEnabled(false);
                loadingDialog = ProgressDialog.show(this, "", "Loading", false);
                new GpAccountBinder(this).execute(googlePlayId, googlePlayName, roleResultHandler);
                break;
            case 7:
                flag = false;
                setButtonsEnabled(false);
                loadingDialog = ProgressDialog.show(this, "", "Loading", false);
                new NaverBinder(this).execute(naverId, naverName, roleResultHandler);
                break;
            default:
                setButtonsEnabled(true);
                break;
        }
        return flag;
    }

    /**
     * Asks the user to confirm with a resource-based message. The positive button picks the login
     * kind from the saved state, and the negative button only closes the dialog.
     */
    private void showLoginChoiceDialog(View view) {
        int title = ResourceUtil.getResId(getApplication(), "string", "String_043");
        int yes = ResourceUtil.getResId(getApplication(), "string", "String_044");
        int no = ResourceUtil.getResId(getApplication(), "string", "String_045");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setMessage(title)
                .setNegativeButton(no, null)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 0 gives a device login and type 1 gives the fast account. For any
                        // other type, a stored fastAccount decides: for example, type 5 with an
                        // empty fastAccount leads to kind 1.
                        if (loginType == 0) {
                            startLoginOfKind(1);
                        } else if (loginType == 1) {
                            startLoginOfKind(2);
                        } else {
                            if (!"".equals(fastAccount))
                                startLoginOfKind(2);
                            else
                                startLoginOfKind(1);
                        }
                    }
                });
        builder.show();
    }

    /**
     * Kind 1 runs DeviceLogin, which reports to loginResultHandler. Kind 2 logs in with
     * fastAccount through roleResultHandler.
     */
    private void startLoginOfKind(int kind) {
        loadingDialog = ProgressDialog.show(this, "", "Loading",
                false);
        if (kind == 1) {
            new DeviceLogin(this).execute(loginResultHandler);
        } else if (kind == 2) {
            new AccountLogin(this).execute(fastAccount, roleResultHandler);
        }
    }

    /**
     * Receives the DeviceLogin result. On success it adopts the returned account as fastAccount
     * with loginType 1, and reuses attemptSavedLogin's case 1 to fetch the role data.
     */
    Handler loginResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before attemptSavedLogin replaces loadingDialog with a new
            // one.
            loadingDialog.dismiss();
            Bundle requested = msg.getData();
            String sendData = requested.getString("senddata");
            // getBoolean gives false when "sendresult" is missing, so a missing flag counts as a
            // failure.
            Boolean sendResult = requested.getBoolean("sendresult");
            if (!sendResult) {
                int title = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(LoginActivity.this)
                        .setMessage(sendData)
                        .setPositiveButton(title, null)
                        .show();
            } else {
                // The new account is kept only in memory here. Nothing in this handler writes it
                // to the preferences.
                fastAccount = requested.getString("account");
                loginType = 1;
                attemptSavedLogin();
            }
        }
    };

    /**
     * The final handler for every login that returns role data.
     */
    Handler roleResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            Bundle requested = msg.getData();
            String sendData = requested.getString("senddata");
            Boolean sendResult = requested.getBoolean("sendresult");
            // The buttons are enabled again in both outcomes, so a failed login leaves the screen
            // usable.
            setButtonsEnabled(true);
            if (!sendResult) {
                int title = ResourceUtil.getResId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(LoginActivity.this)
                        .setMessage(sendData)
                        .setPositiveButton(title, null)
                        .show();
            } else {
                Intent intent = new Intent(LoginActivity.this,
                        RoleActivity.class);
                // The server reply goes through unchanged as "roledata". This activity then
                // finishes, so RoleActivity replaces it.
                intent.putExtra("roledata", sendData);
                launchForResult(intent);
                LoginActivity.this.finish();
            }
        }
    };

    private void launchForResult(Intent intent) {
        startActivityForResult(intent, 4);
    }

    /**
     * Opens LoginMgrActivity with type 4 under request code 2. Its success reply comes back in
     * onActivityResult under "sendResult".
     */
    private void openPhoneLogin(View view) {

        if (!busy) {
            Intent intent = new Intent(this, LoginMgrActivity.class);
            intent.putExtra("type", 4);
            startActivityForResult(intent, 2);
            busy = true;
        }
    }

    private void loginWithFacebook(View view) {
        if (!busy) {
            // The result reaches the callback registered in initFacebookLogin, by way of
            // onActivityResult and callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
            busy = true;
        }
    }

    private void loginWithGoogle(View view) {
        if (!busy) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // Request code 101 is what onActivityResult matches to read the Google sign-in result.
            startActivityForResult(signInIntent, 101);
            busy = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // busy is cleared for every returned result, whatever the request code.
        busy = false;
        // Every result is forwarded, so the Facebook login callback can fire; callbackManager acts
        // only on its own request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    // send request to login
                    loginType = data.getIntExtra("logintype", 0);
                    phoneTitle = data.getStringExtra("phonetitle");
                    account = data.getStringExtra("account");
                    password = data.getStringExtra("password");
                    attemptSavedLogin();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The key matches the extra that LoginMgrActivity's resultHandler puts on
                    // success.
                    String sendData = data.getStringExtra("sendResult");
                    Intent intent = new Intent(this, RoleActivity.class);
                    intent.putExtra("roledata", sendData);
                    launchForResult(intent);
                    this.finish();
                }
                break;
            case 101:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // The result is handled first and then the Google session is signed out, in both
                // success and failure.
                handleGoogleSignIn(result);
                signOutGoogle();
                break;
        }
    }

    /**
     * connect is asynchronous, so the sign-out runs in onConnected. The callback unregisters
     * itself first, so it acts only once.
     */
    private void signOutGoogle() {
        if (googleApiClient != null) {
            googleApiClient.connect();
            googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    googleApiClient.unregisterConnectionCallbacks(this);
                    if (googleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(@NonNull Result result) {
                                handleSignOutStatus((Status) result);
                            }

                            public void handleSignOutStatus(@NonNull Status status) {
                                if (googleApiClient.isConnected()) {
                                    // After signing out, the default account is cleared and the
                                    // client is disconnected, leaving it unconnected as it was
                                    // after initGoogleLogin.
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


    /**
     * Id and given name go to GpAccountBinder. The photo URL, when present, is stored through
     * GameValue.setGpPhoto, which loadSavedAccounts fills from "GPPhoto". A failed result is
     * only logged; busy was already cleared.
     */
    private void handleGoogleSignIn(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // The signed in account is stored in the result.
            GoogleSignInAccount acc = result.getSignInAccount();

            loadingDialog = ProgressDialog.show(this, "", "Loading", false);
            new GpAccountBinder(this).execute(acc.getId(), acc.getGivenName(), roleResultHandler);

            Uri p = acc.getPhotoUrl();

            if (p != null) {
                GameValue.setGpPhoto(p.toString());
            }

        } else {
            Log.d("Google:  ", result.toString());
        }
    }

}

// Stand-in for the Naver login SDK's OAuthLogin. There is no Naver sign-in screen and no Naver
// server: the account that signs in is the one handed to setAccountForSignIn by a run or a test.
// With an account, startOauthLoginActivity issues an access token for it and answers the handler
// with run(true); without one it records a cancelled sign-in as the last error and answers
// run(false). Either answer is posted on the main looper, as it would come after the sign-in
// screen. requestApi answers the profile request from the account the token was issued for, and
// logout drops the token.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OAuthLogin {
    private static OAuthLogin instance;

    private static String accountId;
    private static String accountName;

    private String clientId;
    private String clientSecret;
    private String clientName;
    private String accessToken;
    private final Map<String, String[]> accountsByToken = new HashMap<String, String[]>();
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    private OAuthLogin() {
    }

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    /** The account the next sign-ins sign in. A null id clears it, and sign-ins then fail. */
    public static synchronized void setAccountForSignIn(String id, String name) {
        accountId = id;
        accountName = id == null ? null : name;
    }

    public synchronized void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientName = clientName;
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        String id;
        String name;
        synchronized (OAuthLogin.class) {
            id = accountId;
            name = accountName;
        }
        final boolean success;
        synchronized (this) {
            if (id != null) {
                // The token is made from the account id, so the same account always gets the same
                // token; the Naver SDK gets its tokens from Naver's server.
                accessToken = "nvat" + id;
                accountsByToken.put(accessToken, new String[]{id, name});
                lastErrorCode = OAuthErrorCode.NONE;
                lastErrorDesc = "";
                success = true;
            } else {
                lastErrorCode = OAuthErrorCode.USER_CANCEL;
                lastErrorDesc = "sign-in cancelled: no account was chosen";
                success = false;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.run(success);
            }
        });
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public synchronized String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    /** null when no account is signed in. */
    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    /**
     * Answers the profile request: {"response":{"id":..,"name":..}} for the account the token was
     * issued for, or an error reply without "response" for a token it did not issue.
     */
    public synchronized String requestApi(Context context, String accessToken, String url) {
        // The url is ignored and no request is sent; the Naver SDK sends an HTTP request with the
        // token to that url and returns the reply body.
        String[] account = accessToken == null ? null : accountsByToken.get(accessToken);
        if (account == null) {
            return "{\"error\":\"invalid_token\",\"error_description\":" + JSONObject.quote("no account for this token") + "}";
        }
        return "{\"response\":{\"id\":" + JSONObject.quote(account[0]) + ",\"name\":" + JSONObject.quote(account[1]) + "}}";
    }

    /** Drops the signed-in token; requestApi no longer answers for it. */
    public synchronized void logout(Context context) {
        if (accessToken != null) {
            accountsByToken.remove(accessToken);
        }
        accessToken = null;
    }
}

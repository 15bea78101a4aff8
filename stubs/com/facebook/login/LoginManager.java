// Stand-in for the Facebook SDK's LoginManager. There is no Facebook sign-in screen: the account
// that signs in is the one handed to setAccountForSignIn by a run or a test. With an account,
// logInWithReadPermissions answers the registered callback with onSuccess and an AccessToken for
// that account; without one, with onCancel. The answer is posted on the main looper, as it would
// arrive after a sign-in screen. logOut drops the signed-in token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private static String accountId;
    private static String accountName;
    private static String accountPictureUrl;

    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The account the next sign-ins sign in. A null id clears it, and sign-ins are then
     * cancelled.
     */
    public static synchronized void setAccountForSignIn(String id, String name, String pictureUrl) {
        accountId = id;
        accountName = id == null ? null : name;
        accountPictureUrl = id == null ? null : pictureUrl;
    }

    /** The callback answers every later sign-in, replacing one registered before. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored, whereas Facebook's LoginManager registers the callback
        // with it.
        this.callback = callback;
    }

    /**
     * Activity and permissions are ignored, unlike Facebook's, which opens a sign-in screen from
     * the activity. The token records no permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> answerTo = callback;
        final AccessToken token;
        synchronized (LoginManager.class) {
            token = accountId == null ? null
                    : new AccessToken("fbat" + accountId, accountId, accountName, accountPictureUrl);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    currentToken = token;
                }
                if (answerTo == null) {
                    return;
                }
                if (token != null) {
                    answerTo.onSuccess(new LoginResult(token));
                } else {
                    answerTo.onCancel();
                }
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }
}

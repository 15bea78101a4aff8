// Stand-in for Google Play services' GoogleSignInApi (reached as Auth.GoogleSignInApi). There is
// no Google account chooser: the account that signs in is the one handed to setAccountForSignIn
// by a run or a test. getSignInIntent puts that account (id, given name, photo URL) into the
// sign-in Intent as extras, or no account when none was handed; the activity starts the Intent
// for a result, and the result data the sign-in screen returns is that same Intent.
// getSignInResultFromIntent then reads the account back: success with the account, or a failed
// (cancelled) result when the Intent or its account is missing. signOut forgets the signed-in
// account and answers a success Status on the main looper.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** The action of the sign-in Intent. Nothing in the app resolves it. */
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_GIVEN_NAME = "givenName";
    private static final String EXTRA_PHOTO_URL = "photoUrl";

    private static String accountId;
    private static String accountGivenName;
    private static String accountPhotoUrl;

    private GoogleSignInAccount signedIn;

    /**
     * The account the next sign-in Intents carry. A null id clears it, and sign-ins then fail as
     * cancelled. photoUrl may be null.
     */
    public static synchronized void setAccountForSignIn(String id, String givenName, String photoUrl) {
        accountId = id;
        accountGivenName = id == null ? null : givenName;
        accountPhotoUrl = id == null ? null : photoUrl;
    }

    /**
     * The client is ignored here; in Play services the sign-in Intent opens Google's account
     * chooser, set up from the options the client was built with.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        synchronized (GoogleSignInApi.class) {
            if (accountId != null) {
                intent.putExtra(EXTRA_ID, accountId);
                intent.putExtra(EXTRA_GIVEN_NAME, accountGivenName);
                intent.putExtra(EXTRA_PHOTO_URL, accountPhotoUrl);
            }
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            // A cancelled sign-in carries status code 1 here, not the
            // GoogleSignInStatusCodes.SIGN_IN_CANCELLED code that Play services uses.
            return new GoogleSignInResult(new Status(1, "sign-in cancelled: no account was chosen"), null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(EXTRA_GIVEN_NAME), data.getStringExtra(EXTRA_PHOTO_URL));
        signedIn = account;
        return new GoogleSignInResult(new Status(0, "signed in"), account);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new PendingResult<Status>(new Status(0, "signed out"));
    }
}

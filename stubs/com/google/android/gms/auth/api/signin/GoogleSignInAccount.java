// Stand-in for Google Play services' GoogleSignInAccount: the signed-in account's id, given name
// and photo URL.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String givenName;
    private final String photoUrl;

    GoogleSignInAccount(String id, String givenName, String photoUrl) {
        this.id = id;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    /** null when the account has no photo. */
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}

// Stand-in for the Facebook SDK's AccessToken: the user id and token string that a sign-in hands
// back. It also remembers the account it was issued for (name, picture), which is what
// GraphRequest's "me" request answers with.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;
    private final String name;
    private final String pictureUrl;

    /**
     * Keeps no app id, permissions or expiry, unlike Facebook's AccessToken.
     */
    public AccessToken(String token, String userId, String name, String pictureUrl) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getPictureUrl() {
        return pictureUrl;
    }
}

// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for. The callers
// only build the default options with the email requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Only the email flag is kept; Play services' DEFAULT_SIGN_IN also asks for the user's ID and
     * basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean emailRequested;

    private GoogleSignInOptions(boolean emailRequested) {
        this.emailRequested = emailRequested;
    }

    public static final class Builder {
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            emailRequested = options.emailRequested;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested);
        }
    }
}

// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): only what
// LoginActivity and RoleActivity call. It keeps the application context it was initialized with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        // Unlike Facebook's SDK, reads no app id.
        applicationContext = context.getApplicationContext();
    }
}

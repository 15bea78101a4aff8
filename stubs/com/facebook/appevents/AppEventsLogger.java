// Stand-in for the Facebook SDK's AppEventsLogger: only activateApp, which here records the
// application as activated and logs it (no events are sent anywhere).
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private static Application activatedApp;

    public static synchronized void activateApp(Application application) {
        activatedApp = application;
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}

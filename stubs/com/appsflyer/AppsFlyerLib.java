// Stand-in for the AppsFlyer tracking library: one instance that takes the device ids, the dev key
// and conversion listener, starts tracking, and keeps (and logs) every tracked event in order
// instead of sending it to a server, so runs and tests can read the events.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;

    private String imei;
    private String androidId;
    private boolean initialised = false;
    private boolean tracking = false;

    private final List<String> eventNames = new ArrayList<String>();
    private final List<Map<String, Object>> eventValues = new ArrayList<Map<String, Object>>();

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public synchronized void setImeiData(String imei) {
        this.imei = imei;
    }

    public synchronized void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public synchronized void init(String devKey, AppsFlyerConversionListener listener) {
        // no server here: no conversion data ever arrives for the listener
        initialised = true;
        Log.d(TAG, "init devKey=" + devKey);
    }

    public synchronized void startTracking(Application application) {
        tracking = true;
        Log.d(TAG, "startTracking " + application.getPackageName() + " imei=" + imei + " androidId=" + androidId);
    }

    /**
     * Unlike AppsFlyer, which uses the context to send the event, this stub ignores the context.
     * It copies the values, so later edits to the caller's map do not reach lastValues.
     */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        eventNames.add(eventName);
        this.eventValues.add(eventValues == null ? null : new HashMap<String, Object>(eventValues));
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
        System.out.println("AppsFlyer <- " + eventName + " " + eventValues);
    }

    /** True once both init and startTracking have run. */
    public synchronized boolean isStarted() {
        return initialised && tracking;
    }

    /** A copy of the tracked event names, in order. */
    public synchronized List<String> trackedEventNames() {
        return new ArrayList<String>(eventNames);
    }

    /** A copy of the values of the last event with that name, or null if there is none. */
    public synchronized Map<String, Object> lastValues(String eventName) {
        for (int i = eventNames.size() - 1; i >= 0; i--) {
            if (eventNames.get(i).equals(eventName)) {
                Map<String, Object> values = eventValues.get(i);
                return values == null ? null : new HashMap<String, Object>(values);
            }
        }
        return null;
    }

    /** Forgets the tracked events and that tracking was started, as a fresh install. */
    public synchronized void clearTracked() {
        initialised = false;
        tracking = false;
        eventNames.clear();
        eventValues.clear();
    }
}

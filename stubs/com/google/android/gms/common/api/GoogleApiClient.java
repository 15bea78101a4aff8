// Stand-in for Google Play services' GoogleApiClient. There is no Play services process to bind
// to: connect() completes on the main looper, and then every registered ConnectionCallbacks gets
// onConnected. disconnect() ends the connection and drops a connection still pending, and
// clearDefaultAccountAndReconnect() signs the account out and connects again.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<Api<?>, Object>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis);
        }
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        this.context = context;
        this.apis = apis;
    }

    /**
     * Connecting never fails here and nothing is bound; in Play services connect can end in
     * onConnectionFailed for an OnConnectionFailedListener.
     */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    c.onConnected(null);
                }
            }
        });
    }

    /** A callback registered while connected is told so on the main looper too. */
    public void registerConnectionCallbacks(final ConnectionCallbacks callback) {
        callbacks.add(callback);
        if (connected) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        callback.onConnected(null);
                    }
                }
            });
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * This returns nothing here, while Play services' clearDefaultAccountAndReconnect returns a
     * PendingResult<Status>.
     */
    public void clearDefaultAccountAndReconnect() {
        Auth.GoogleSignInApi.signOut(this);
        connected = false;
        connect();
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }
}

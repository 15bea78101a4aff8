// Stand-in for Google Play services' PendingResult: a result that is handed to the callback set
// on it, posted on the main looper as an asynchronous call's answer would be.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * The result is fixed at construction, and Play services' await and cancel are absent.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}

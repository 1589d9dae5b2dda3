// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): where the SDK's caught exceptions end (logcat, tag "LTAdSdk").
package com.elvazo.ltsdk.adapter.base;

import android.util.Log;

public final class ErrorHandler {

    private static final String TAG = "LTAdSdk";

    private ErrorHandler() {
    }

    public static void handle(Exception e) {
        if (e != null) {
            Log.w(TAG, "ad sdk error: " + e, e);
        }
    }
}

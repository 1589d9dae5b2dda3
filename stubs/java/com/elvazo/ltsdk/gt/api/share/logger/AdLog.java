// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): error log of the tracking part (logcat tag "AdLog").
package com.elvazo.ltsdk.gt.api.share.logger;

import android.util.Log;

public final class AdLog {

    private AdLog() {
    }

    public static void e(String message, Throwable throwable) {
        Log.e("AdLog", message, throwable);
    }
}

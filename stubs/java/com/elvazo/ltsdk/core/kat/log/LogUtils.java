// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the SDK's event log; with no log server, events go to logcat (tag "LTAdSdk-kat").
package com.elvazo.ltsdk.core.kat.log;

import android.content.Context;
import android.util.Log;

public final class LogUtils {

    private static final String TAG = "LTAdSdk-kat";

    private LogUtils() {
    }

    /** One event: its type, level and sub-type codes and a message, tagged with the app's package. */
    public static void reportEvent(Context context, int type, int level, int subType, String message) {
        String pkg = context != null ? context.getPackageName() : "?";
        Log.w(TAG, "event " + type + "/" + level + "/" + subType + " [" + pkg + "] " + message);
    }

    public static void logThrowable(String tag, Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, tag + ": " + throwable, throwable);
        }
    }
}

// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the SDK's debug log (logcat tag "LTAdSdk").
package com.elvazo.ltsdk.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/** Writes only while LTAdSdk.setDebug(true) is in force. */
public final class Logger {

    private static final String TAG = "LTAdSdk";
    private static volatile boolean debug;

    private Logger() {
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    /** format uses String.format placeholders ("%s"). */
    public static void log(String format, Object... args) {
        if (!debug || format == null) {
            return;
        }
        String message;
        try {
            message = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            message = format + " " + Arrays.toString(args);
        }
        Log.d(TAG, message);
    }
}

// Stand-in for the log library (com.dradeza.core.logwriter, not on Maven Central): the logcat echo LogWriter uses when isPrintLogcat is on.
package com.dradeza.core.logwriter;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message == null ? "null" : message);
    }
}

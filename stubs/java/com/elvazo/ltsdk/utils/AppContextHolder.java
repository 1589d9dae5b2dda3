// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): holds the application context that LTAdSdk.init was given.
package com.elvazo.ltsdk.utils;

import android.content.Context;

/** Set by LTAdSdk.init; null before it. */
public final class AppContextHolder {

    public static volatile Context context;

    private AppContextHolder() {
    }
}

// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): facts about the device's screen.
package com.elvazo.ltsdk.gt.api.share.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elvazo.ltsdk.utils.AppContextHolder;

/** Reads the screen of the context LTAdSdk.init was given. */
public final class ClientMetadata {

    private static final ClientMetadata INSTANCE = new ClientMetadata();

    private ClientMetadata() {
    }

    public static ClientMetadata getInstance() {
        return INSTANCE;
    }

    /** Full screen width (system bars included) in dp. */
    public int getDeviceScreenRealWidthDip() {
        DisplayMetrics metrics = realMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /** Full screen height (system bars included) in dp. */
    public int getDeviceScreenRealHeightDip() {
        DisplayMetrics metrics = realMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }

    private static DisplayMetrics realMetrics() {
        Context context = AppContextHolder.context;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }
}

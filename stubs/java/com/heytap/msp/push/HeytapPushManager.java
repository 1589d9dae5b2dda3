// Stand-in for OPPO (HeyTap) Push SDK (com.heytap.msp:push): registration; no HeyTap push service here, so onRegister reports a failure code.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    /** Response code: app key or secret missing. */
    public static final int CODE_PARAMS_ERROR = -2;
    /** Response code: the HeyTap push service is not available on this device. */
    public static final int CODE_SERVICE_NOT_AVAILABLE = -1;

    private static volatile boolean pushPaused = true;

    private HeytapPushManager() {
    }

    /**
     * Answers asynchronously on the main thread through onRegister, like the SDK. A registration
     * needs the HeyTap push service; without it the response code is CODE_SERVICE_NOT_AVAILABLE
     * and the registerID argument carries the reason.
     */
    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        final String packageName = context.getPackageName();
        final int code;
        final String reason;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            code = CODE_PARAMS_ERROR;
            reason = "appKey and appSecret are required";
        } else {
            code = CODE_SERVICE_NOT_AVAILABLE;
            reason = "HeyTap push service not available";
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(code, reason, packageName, null);
            }
        });
    }

    /** Lets the push service deliver messages again. */
    public static void resumePush() {
        pushPaused = false;
    }

    public static boolean isPushPaused() {
        return pushPaused;
    }
}

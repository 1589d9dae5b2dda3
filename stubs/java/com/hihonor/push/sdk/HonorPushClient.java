// Stand-in for Honor Push SDK (com.hihonor.mcs:push): init and token request; no Honor push service here, so the token request fails.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HonorPushClient {
    /** Error code: init() was not called first. */
    public static final int ERROR_NOT_INITIALIZED = 8001000;
    /** Error code: the Honor push service is not available on this device. */
    public static final int ERROR_SERVICE_NOT_AVAILABLE = 8001002;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private Context context;

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /** autoInitToken asks the push service for a token by itself; there is none here, so it changes nothing. */
    public synchronized void init(Context context, boolean autoInitToken) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The result is delivered on the main thread, as the SDK does. */
    public void getPushToken(final HonorPushCallback<String> callback) {
        if (callback == null) {
            return;
        }
        final Context ctx;
        synchronized (this) {
            ctx = context;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ctx == null) {
                    callback.onFailure(ERROR_NOT_INITIALIZED, "HonorPushClient.init() was not called");
                } else {
                    callback.onFailure(ERROR_SERVICE_NOT_AVAILABLE,
                            "Honor push service not available for " + ctx.getPackageName());
                }
            }
        });
    }
}

// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): init and ad loading with no ad server; every request is answered with one placeholder ad.
package com.elvazo.ltsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvazo.ltsdk.core.kat.util.DeviceUtils;
import com.elvazo.ltsdk.core.load.draw.LTAdDrawLoadListener;
import com.elvazo.ltsdk.core.load.draw.LTDrawAd;
import com.elvazo.ltsdk.core.load.rewardvideo.LTAdRewardVideoLoadListener;
import com.elvazo.ltsdk.core.load.rewardvideo.LTRewardVideoAd;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.elvazo.ltsdk.interfaces.listener.SdkDeviceInfoListener;
import com.elvazo.ltsdk.interfaces.listener.SdkInitListener;
import com.elvazo.ltsdk.utils.AppContextHolder;
import com.elvazo.ltsdk.utils.Logger;
import com.elvazo.ltsdk.utils.kv.sql.KeyValueStore;

/**
 * Entry point of the SDK. init checks its arguments, keeps the application context, stores the app
 * id (and, when privacy is enabled and the app allows it, the OAID the app hands over) in the SDK's
 * key-value store, and reports success. A load request needs a finished init and a slot with an ad
 * id; it is answered with one ad. All listener calls are posted to the main thread.
 */
public class LTAdSdk {

    private static final int ERROR_NO_CONTEXT = 1001;
    private static final int ERROR_BAD_APP_ID = 1002;
    private static final int ERROR_NOT_INIT = 2001;
    private static final int ERROR_NO_AD_ID = 2002;

    private static final LTAdSdk INSTANCE = new LTAdSdk();

    private static volatile boolean initSuccess;
    private static volatile boolean privacyEnable;

    private LTAdSdk() {
    }

    public static LTAdSdk getInstance() {
        return INSTANCE;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Turns the SDK's log lines (tag "LTAdSdk") on or off. */
    public static void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    /** true: the user has agreed to the privacy policy, so the SDK may keep device identifiers. */
    public static void setPrivacyEnable(boolean enable) {
        privacyEnable = enable;
    }

    public void init(Context context, final int appId, String appKey,
                     SdkDeviceInfoListener deviceInfoListener, final SdkInitListener initListener) {
        if (context == null) {
            initFailed(initListener, ERROR_NO_CONTEXT, "context is null");
            return;
        }
        if (appId <= 0) {
            initFailed(initListener, ERROR_BAD_APP_ID, "invalid appId " + appId);
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppContextHolder.context = appContext;

        KeyValueStore store = KeyValueStore.getInstance();
        store.putString("appid", String.valueOf(appId));
        DeviceUtils.deviceInfo.put("appid", String.valueOf(appId));
        if (privacyEnable && deviceInfoListener != null && deviceInfoListener.isUsRequestOAid()) {
            String oaid = deviceInfoListener.getDevOAid();
            if (oaid != null && !oaid.isEmpty()) {
                store.putString("oaid", oaid);
                DeviceUtils.deviceInfo.put("oaid", oaid);
            }
        }

        initSuccess = true;
        Logger.log("init success, appId=%s, package=%s", appId, appContext.getPackageName());
        if (initListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    initListener.onSdkInitSuccess();
                }
            });
        }
    }

    public void getLTAdDrawLoader(final LTAdSlot slot, final LTAdDrawLoadListener listener) {
        if (listener == null) {
            return;
        }
        final int error = checkRequest(slot);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    listener.onAdLoadFailed(error, errorMessage(error));
                    return;
                }
                Logger.log("draw ad loaded, adId=%s", slot.getAdId());
                listener.onLoaded(new LTDrawAd(slot));
            }
        });
    }

    public void getLTAdRewardVideoLoader(final LTAdSlot slot, final LTAdRewardVideoLoadListener listener) {
        if (listener == null) {
            return;
        }
        final int error = checkRequest(slot);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    listener.onAdLoadFailed(error, errorMessage(error));
                    return;
                }
                Logger.log("reward video loaded, adId=%s, userId=%s", slot.getAdId(), slot.getUserId());
                listener.onLoaded(new LTRewardVideoAd(slot));
            }
        });
    }

    private static int checkRequest(LTAdSlot slot) {
        if (!initSuccess) {
            return ERROR_NOT_INIT;
        }
        if (slot == null || slot.getAdId() == null || slot.getAdId().isEmpty()) {
            return ERROR_NO_AD_ID;
        }
        return 0;
    }

    private static String errorMessage(int error) {
        return error == ERROR_NOT_INIT ? "sdk is not initialized" : "ad id is empty";
    }

    private static void initFailed(final SdkInitListener listener, final int code, final String message) {
        Logger.log("init failed: %s, %s", code, message);
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSdkInitFailed(code, message);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

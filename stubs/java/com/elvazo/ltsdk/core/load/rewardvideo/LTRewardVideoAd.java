// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): a loaded reward video; it "plays" a full-screen placeholder block reading "Ad" for a fixed time.
package com.elvazo.ltsdk.core.load.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.elvazo.ltsdk.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One reward video, shown at most once. showAd opens a full-screen dialog and reports onAdShow;
 * after PLAY_MILLIS the video has "played to the end": onRewardVerify(true, info), then the
 * dialog closes and onClosed follows. Closing it earlier (back key) gives onSkip,
 * onRewardVerify(false, info) and onClosed. destroy closes it without further callbacks.
 */
public class LTRewardVideoAd {

    // How long the placeholder video plays.
    private static final long PLAY_MILLIS = 5000;

    private static final int ERROR_NO_ACTIVITY = 3101;
    private static final int ERROR_DESTROYED = 3102;
    private static final int ERROR_ALREADY_SHOWN = 3103;

    private final LTAdSlot slot;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LTAdRewardVideoEventListener eventListener;
    private Dialog dialog;
    private boolean shown;
    private boolean finished;
    private boolean destroyed;

    private final Runnable playEnd = new Runnable() {
        @Override
        public void run() {
            if (finished || destroyed) {
                return;
            }
            finished = true;
            Logger.log("reward video %s played to the end", slot.getAdId());
            if (eventListener != null) {
                eventListener.onRewardVerify(true, rewardInfo());
            }
            close();
        }
    };

    public LTRewardVideoAd(LTAdSlot slot) {
        this.slot = slot;
    }

    public void setLTAdEventListener(LTAdRewardVideoEventListener listener) {
        this.eventListener = listener;
    }

    public void showAd(Activity activity) {
        if (destroyed) {
            renderFail(ERROR_DESTROYED, "ad has been destroyed");
            return;
        }
        if (shown) {
            renderFail(ERROR_ALREADY_SHOWN, "ad has already been shown");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            renderFail(ERROR_NO_ACTIVITY, "no activity to show the ad in");
            return;
        }
        shown = true;

        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(32);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onAdClicked();
                }
            }
        });

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                skip();
            }
        });
        dialog.show();
        Logger.log("reward video %s shown", slot.getAdId());
        if (eventListener != null) {
            eventListener.onAdShow();
        }
        handler.postDelayed(playEnd, PLAY_MILLIS);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(playEnd);
        eventListener = null;
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /** The user closed the video before its end. */
    private void skip() {
        if (finished || destroyed) {
            return;
        }
        finished = true;
        handler.removeCallbacks(playEnd);
        Logger.log("reward video %s skipped", slot.getAdId());
        if (eventListener != null) {
            eventListener.onSkip();
            eventListener.onRewardVerify(false, rewardInfo());
        }
        close();
    }

    private void close() {
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (eventListener != null) {
            eventListener.onClosed();
        }
    }

    private Map<String, Object> rewardInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("adId", slot.getAdId());
        info.put("userId", slot.getUserId());
        info.putAll(slot.getExt());
        return info;
    }

    private void renderFail(int code, String message) {
        Logger.log("reward video render fail: %s, %s", code, message);
        if (eventListener != null) {
            eventListener.onAdRenderFail(code, message);
        }
    }
}

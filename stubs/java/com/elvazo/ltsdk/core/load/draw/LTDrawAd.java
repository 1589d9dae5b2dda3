// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): a loaded draw (list) ad; its view is a plain placeholder block reading "Ad".
package com.elvazo.ltsdk.core.load.draw;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.elvazo.ltsdk.utils.Logger;

/**
 * One ad from a draw request. showAd puts its view into the given container (taking it out of the
 * container it was in before, so a list row can show the same ad again on rebind). onAdShow is
 * reported each time the view is attached to a window, onAdClicked on each tap. After destroy the
 * ad cannot be shown any more.
 */
public class LTDrawAd {

    private static final int ERROR_NO_CONTAINER = 3001;
    private static final int ERROR_DESTROYED = 3002;

    private final LTAdSlot slot;
    private LTAdDrawNativeEventListener eventListener;
    private TextView adView;
    private boolean destroyed;

    public LTDrawAd(LTAdSlot slot) {
        this.slot = slot;
    }

    public void setLTAdEventListener(LTAdDrawNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void showAd(ViewGroup container) {
        if (destroyed) {
            renderFail(ERROR_DESTROYED, "ad has been destroyed");
            return;
        }
        if (container == null) {
            renderFail(ERROR_NO_CONTAINER, "ad container is null");
            return;
        }
        if (adView == null) {
            adView = createAdView(container.getContext());
        }
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        int width = slot.getAdWidth() > 0 ? slot.getAdWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = slot.getAdHeight() > 0 ? slot.getAdHeight()
                : (int) (120 * container.getResources().getDisplayMetrics().density);
        container.addView(adView, new ViewGroup.LayoutParams(width, height));
        Logger.log("draw ad %s shown in %s", slot.getAdId(), container.getClass().getSimpleName());
        // Already attached (the container is on screen): the attach callback has run during
        // addView. Not yet attached (a list row still being bound): it runs later.
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
        if (adView != null) {
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            adView = null;
        }
    }

    private TextView createAdView(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(24);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onAdClicked();
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (eventListener != null) {
                    eventListener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    private void renderFail(int code, String message) {
        Logger.log("draw ad render fail: %s, %s", code, message);
        if (eventListener != null) {
            eventListener.onAdRenderFail(code, message);
        }
    }
}

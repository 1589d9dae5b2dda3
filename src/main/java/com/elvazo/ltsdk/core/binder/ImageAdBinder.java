/*
 * Renders a single-image native ad inside BaseBinder's container and forwards show, click, close
 * and render-failure events to the ImpAdListener callback. renderView, onChangeAdSize and release
 * all read imageHolder, which createHolder assigns, so the holder has to exist first. renderView
 * takes the first bid of the first seat bid, fills image, title and description, adds the holder's
 * root to the container and starts the shake animation when isShowShakeLogo allows; release clears
 * that animation after BaseBinder's own release.
 */
package com.elvazo.ltsdk.core.binder;

import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.elvazo.ltsdk.adapter.base.ErrorHandler;
import com.elvazo.ltsdk.adapter.imp.listener.ImpAdListener;
import com.elvazo.ltsdk.core.bean.response.Bid;
import com.elvazo.ltsdk.core.bean.response.ConfigModel;
import com.elvazo.ltsdk.core.bean.response.Result;
import com.elvazo.ltsdk.core.binder.base.BaseBinder;
import com.elvazo.ltsdk.core.exce.ExceptionReporter;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.elvazo.ltsdk.core.view.holder.AdHolder;
import com.elvazo.ltsdk.core.view.holder.ImageAdHolder;
import com.elvazo.ltsdk.utils.AnimationUtils2;
import com.elvazo.ltsdk.utils.AppContextHolder;
import com.elvazo.ltsdk.utils.ViewUtils;

public final class ImageAdBinder extends BaseBinder {

    /**
     * Every callback method checks this for null, so a binder built without a listener still
     * renders but reports no events.
     */
    public final ImpAdListener listener;
    public ImageAdHolder imageHolder;

    public ImageAdBinder(LTAdSlot slot, ConfigModel config, Result result, ImpAdListener listener) {
        super(slot, config, result, "3");
        this.listener = listener;
    }

    @Override
    public final AdHolder createHolder() {
        imageHolder = new ImageAdHolder(context);
        return imageHolder;
    }

    @Override
    public void callRenderFail(int errorCode, String errorMessage) {
        if (null != listener) {
            listener.callback.onRenderFail(errorCode, errorMessage);
        }
    }

    @Override
    public void onChangeAdSize() {
        ViewGroup.LayoutParams layoutParams = imageHolder.views.root.getLayoutParams();
        layoutParams.width = container.getWidth();
        // Height is a fixed 70 dp converted to pixels with +0.5 rounding before the int cast; at
        // density 3.0 that is 210.5, giving 210 px, while width copies the container's current
        // width.
        layoutParams.height = (int) (70 * AppContextHolder.context.getResources().getDisplayMetrics().density + 0.5f);
        imageHolder.views.root.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick() {
        if (null != listener) {
            listener.callback.onAdClick();
        }
    }

    @Override
    public void onClose() {
        if (null != listener) {
            listener.callback.onAdClose();
        }
    }

    @Override
    public void onShow() {
        if (null != listener) {
            listener.callback.onAdShow();
        }
    }

    @Override
    public void onVisibe(boolean visible) {

    }

    @Override
    public void renderView() {
        try {
            // Any missing level in this chain, such as no seat bids or no bids, throws, and the
            // catch reports it and calls callRenderFail with code 0.
            Bid bid = result.getAdResponse().getSeatbid().get(0).getBid().get(0);
            // 如果点击URl是apk则为下载广告
            if (bid.getClickurl().endsWith(".apk")) {
                imageHolder.views.action.setText("立即下载");
            }
            imageHolder.views.image.setVisibility(View.VISIBLE);
            Glide.with(AppContextHolder.context).load(bid.getImageList().get(0).getUrl()).into(imageHolder.views.image);
            imageHolder.views.title.setText(bid.getTitle());
            imageHolder.views.desc.setText(bid.getDesc());

            // The root is detached from any previous parent first, because adding a view that
            // still has a parent throws IllegalStateException; this lets renderView run again on
            // the same holder.
            ViewUtils.removeFromParent(imageHolder.views.root);
            container.addView(imageHolder.views.root);
            if (isShowShakeLogo()) {
                if (imageHolder.views.shakeLogo != null) {
                    imageHolder.views.shakeLogo.setVisibility(View.VISIBLE);
                }
                if (imageHolder.views.shakeImage != null) {
                    AnimationUtils2.startShake(imageHolder.views.shakeImage);
                }
            } else {
                if (imageHolder.views.shakeLogo != null) {
                    imageHolder.views.shakeLogo.setVisibility(View.INVISIBLE);
                }

            }
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
            callRenderFail(0, e.getMessage());
        }
    }

    @Override
    public final void release() {
        if (released) {
            return;
        }
        super.release();

        View shakeImage = imageHolder.views.shakeImage;
        if (shakeImage == null) {
            return;
        }
        try {
            // Stops the shake animation started in renderView; a failure goes to ErrorHandler
            // instead of propagating to the caller.
            shakeImage.clearAnimation();
        } catch (Exception e) {
            ErrorHandler.handleError(e);
        }
    }
}

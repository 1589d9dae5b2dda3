/*
 * Renders a native video ad, or a full-screen image when the bid has no video URL, into
 * BaseBinder's container and forwards show, click, close and render-failure events to the
 * VideoAdListener callback. renderView reads the first bid of the first seat bid, fills app
 * details, shake hint, logo, title and description, and builds a VideoController whose engine
 * plays at once or after the play button is tapped, depending on the site's videoPlay value and
 * the network type. onVisibe pauses and resumes through the controller's state field, and release
 * clears the shake animation and frees the engine's player.
 */
package com.elvazo.ltsdk.core.binder;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elvazo.ltsdk.adapter.base.ErrorHandler;
import com.elvazo.ltsdk.adapter.imp.listener.VideoAdListener;
import com.elvazo.ltsdk.core.bean.response.Bid;
import com.elvazo.ltsdk.core.bean.response.ConfigModel;
import com.elvazo.ltsdk.core.bean.response.Result;
import com.elvazo.ltsdk.core.binder.base.BaseBinder;
import com.elvazo.ltsdk.core.exce.ExceptionReporter;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.elvazo.ltsdk.core.view.LitemizeCommentDetailsActivity;
import com.elvazo.ltsdk.core.view.holder.AdHolder;
import com.elvazo.ltsdk.core.view.holder.VideoAdHolder;
import com.elvazo.ltsdk.core.view.video.VideoController;
import com.elvazo.ltsdk.core.view.video.VideoViewUtils;
import com.elvazo.ltsdk.core.view.video.v2.VideoEngine;
import com.elvazo.ltsdk.utils.AnimationUtils2;
import com.elvazo.ltsdk.utils.AppContextHolder;
import com.elvazo.ltsdk.utils.NetworkUtils;
import com.elvazo.ltsdk.utils.ViewUtils;

public final class VideoAdBinder extends BaseBinder {

    public final VideoAdListener listener;
    /**
     * Stays null until renderView finds a bid with a video URL; onVisibe and release dereference
     * it inside try blocks, so a null controller there ends in ErrorHandler rather than escaping.
     */
    public VideoController videoController;
    public VideoAdHolder videoHolder;

    public VideoAdBinder(LTAdSlot slot, ConfigModel config, Result result, VideoAdListener listener) {
        super(slot, config, result, "1");
        this.listener = listener;
    }

    @Override
    public final AdHolder createHolder() {
        videoHolder = new VideoAdHolder(context);
        return videoHolder;
    }

    @Override
    public void callRenderFail(int errorCode, String errorMessage) {
        if (null != listener) {
            listener.callback.onRenderFail(errorCode, errorMessage);
        }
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
        try {
            if (visible) {
                // Resume happens only when state is 3, the value the hidden branch sets after
                // pausing; it then becomes 2, so repeated visible calls do not call play again.
                if (videoController.state == 3) {
                    VideoEngine engine = videoController.engine;
                    if (engine != null) {
                        engine.player.playback.play();
                    }
                    videoController.state = 2;
                }
            } else {
                // Pause happens only from state 2, so the two branches toggle between 2 and 3; any
                // other state value makes both branches do nothing.
                if (videoController.state == 2) {
                    VideoEngine engine = videoController.engine;
                    if (engine != null) {
                        engine.pause();
                    }
                    videoController.state = 3;
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleError(e);
        }
    }

    @Override
    public void renderView() {
        try {
            // Each null or empty level of the response ends rendering silently, without
            // callRenderFail, so the listener hears nothing for an empty response.
            if (null == result) {
                return;
            }
            // 数据过滤
            if (null == result.getAdResponse()) {
                return;
            }
            if (null == result.getAdResponse().getSeatbid()) {
                return;
            }
            if (result.getAdResponse().getSeatbid().isEmpty()) {
                return;
            }
            if (null == result.getAdResponse().getSeatbid().get(0)) {
                return;
            }
            if (null == result.getAdResponse().getSeatbid().get(0).getBid()) {
                return;
            }
            if (result.getAdResponse().getSeatbid().get(0).getBid().isEmpty()) {
                return;
            }
            Bid bid = result.getAdResponse().getSeatbid().get(0).getBid().get(0);
            // 如果点击URL为APK则为下载广告
            if (bid.getClickurl().endsWith(".apk")) {
                videoHolder.views.download.setText("立即下载");
            }
            if (bid.getApp() != null) {
                // The line is assembled from whichever of name, version and size are present; with
                // no name, the text starts with the two spaces before the version label.
                String text = "";
                if (bid.getApp().getName() != null) {
                    text = "应用名称：" + bid.getApp().getName();
                }
                if (bid.getApp().getAppVersion() != null) {
                    text += "  应用版本：" + bid.getApp().getAppVersion();
                }
                // Dividing by 1024 twice turns bytes into megabytes, e.g. 5,242,880 bytes gives
                // 5M; a size of 0 leaves the segment out.
                if (bid.getApp().getSize() != 0) {
                    //size 单位为byte ，这里转成M
                    text += "  大小：" + bid.getApp().getSize() / 1024 / 1024 + "M";
                }
                videoHolder.views.sizeText.setText(text);
                String developer = bid.getApp().getDeveloper();
                // A null or empty developer hides the view rather than showing blank text.
                if (developer == null || developer.isEmpty()) {
                    videoHolder.views.developer.setVisibility(View.GONE);
                } else {
                    videoHolder.views.developer.setText(developer);
                }
                if (bid.getApp().getPrivacyPolicy() == null
                        || bid.getApp().getPrivacyPolicy().isEmpty()) {
                    videoHolder.views.privacy.setVisibility(View.GONE);
                } else {
                    videoHolder.views.privacy.setText(Html.fromHtml("<u>隐私协议</u>"));
                    // The privacy and permission links both open LitemizeCommentDetailsActivity
                    // with a title and the URL as extras; the lambda reads bid.getApp() again when
                    // clicked.
                    videoHolder.views.privacy.setOnClickListener(view -> {
                        Intent intent = new Intent(context, LitemizeCommentDetailsActivity.class);
                        intent.putExtra("title", "隐私协议");
                        intent.putExtra("url", bid.getApp().getPrivacyPolicy());
                        context.startActivity(intent);
                    });
                }
                if (bid.getApp().getPermission() == null
                        || bid.getApp().getPermission().isEmpty()) {
                    videoHolder.views.permission.setVisibility(View.GONE);
                } else {
                    videoHolder.views.permission.setText(Html.fromHtml("<u>应用权限</u>"));
                    videoHolder.views.permission.setOnClickListener(view -> {
                        Intent intent = new Intent(context, LitemizeCommentDetailsActivity.class);
                        intent.putExtra("title", "应用权限");
                        intent.putExtra("url", bid.getApp().getPermission());
                        context.startActivity(intent);
                    });
                }
            }

            if (isShowShakeLogo()) {
                if (videoHolder.views.shakeView != null) {
                    videoHolder.views.shakeView.setVisibility(View.VISIBLE);
                }
                if (videoHolder.views.shakeImage != null) {
                    AnimationUtils2.startShake(videoHolder.views.shakeImage);
                }
            } else {
                if (videoHolder.views.shakeView != null) {
                    videoHolder.views.shakeView.setVisibility(View.INVISIBLE);
                }
            }

            if (bid.getVideo() != null && bid.getVideo().getUrl() != null) {
                videoController = new VideoController(context, videoHolder, bid, result.getSite().getVideoSound() == 2);
                // The click runnable is attached only when the engine exists; without an engine,
                // taps on the video do not reach clickEvent.
                if (clickEventEnabled) {
                    Runnable callback = () -> clickEvent("native video view");
                    VideoEngine engine = videoController.engine;
                    if (engine != null) {
                        engine.player.setClickRunnable(callback);
                    }
                }
                videoHolder.views.videoContainer.setVisibility(View.VISIBLE);
                videoHolder.views.image.setVisibility(View.GONE);

                // Any other videoPlay value, or videoPlay 1 with a network type other than 1,
                // takes the else branch and waits for the play button; e.g. videoPlay 1 with type
                // 2 shows the button.
                int netType = NetworkUtils.getNetworkType(context);
                // 自动播放：videoPlay 为 2，或 videoPlay 为 1 且网络类型为 1
                if (result.getSite().getVideoPlay() == 2 || (result.getSite().getVideoPlay() == 1 && netType == 1)) {
                    // The player view is attached to the video container before play is called,
                    // the same order onPlayClick uses.
                    VideoController videoController = this.videoController;
                    VideoAdHolder holder = videoController.holder;
                    if (holder != null) {
                        RelativeLayout videoContainer = holder.views.videoContainer;
                        if (videoContainer != null) {
                            VideoViewUtils.attachPlayer(videoController.context, videoContainer);
                        }
                    }
                    VideoEngine engine = videoController.engine;
                    if (engine != null) {
                        engine.player.playback.play();
                    }
                    videoHolder.views.playButton.setVisibility(View.GONE);
                    // The cover stays visible during autoplay too; its image comes from the
                    // video's cover URL, else the first image in the list, else the video URL
                    // itself.
                    videoHolder.views.cover.setVisibility(View.VISIBLE);
                    String coverImageUrl = bid.getVideo().getCoverImgUrl();
                    if (coverImageUrl != null) {
                        Glide.with(AppContextHolder.context).load(bid.getVideo().getCoverImgUrl()).into(videoHolder.views.cover);
                    } else {
                        if (bid.getImageList() != null && !bid.getImageList().isEmpty()
                                && bid.getImageList().get(0).getUrl() != null) {
                            Glide.with(AppContextHolder.context).load(bid.getImageList().get(0).getUrl()).into(videoHolder.views.cover);
                        } else {
                            //若没有提前设置封面，使用视频的第一帧作为封面
                            Glide.with(AppContextHolder.context).load(bid.getVideo().getUrl()).into(videoHolder.views.cover);
                        }
                    }
                } else {
                    String coverImageUrl = bid.getVideo().getCoverImgUrl();
                    videoHolder.views.playButton.setVisibility(View.VISIBLE);
                    videoHolder.views.cover.setVisibility(View.VISIBLE);
                    if (coverImageUrl != null) {
                        Glide.with(AppContextHolder.context).load(bid.getVideo().getCoverImgUrl()).into(videoHolder.views.cover);
                    } else {
                        if (bid.getImageList() != null && !bid.getImageList().isEmpty()
                                && bid.getImageList().get(0).getUrl() != null) {
                            Glide.with(AppContextHolder.context).load(bid.getImageList().get(0).getUrl()).into(videoHolder.views.cover);
                        } else {
                            //若没有提前设置封面，使用视频的第一帧作为封面
                            Glide.with(AppContextHolder.context).load(bid.getVideo().getUrl()).into(videoHolder.views.cover);
                        }
                    }
                    // Without autoplay nothing plays until the button is tapped; onPlayClick then
                    // hides it, attaches the player and starts playback.
                    videoHolder.views.playButton.setOnClickListener(this::onPlayClick);
                }
            } else {
                // With no video URL the image is sized to the display's full width and height in
                // pixels and loaded from the first image in the list, which throws into the catch
                // if that list is null or empty.
                videoHolder.views.videoContainer.setVisibility(View.GONE);
                videoHolder.views.image.setVisibility(View.VISIBLE);


                ViewGroup.LayoutParams layoutParams = videoHolder.views.image.getLayoutParams();
                layoutParams.width = AppContextHolder.context.getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = AppContextHolder.context.getResources().getDisplayMetrics().heightPixels;
                videoHolder.views.image.setLayoutParams(layoutParams);
                Glide.with(AppContextHolder.context).load(bid.getImageList().get(0).getUrl()).into(videoHolder.views.image);
            }

            if (bid.getLogo() == null || bid.getLogo().isEmpty()) {
                videoHolder.views.logo.setVisibility(View.GONE);
            } else {
                Glide.with(AppContextHolder.context).load(bid.getLogo()).into(videoHolder.views.logo);
            }
            // Title and description hide only on null, so an empty string leaves a visible empty
            // view, unlike the logo, which also hides when empty.
            if (bid.getTitle() == null) {
                videoHolder.views.title.setVisibility(View.GONE);
            } else {
                videoHolder.views.title.setText(bid.getTitle());
            }
            if (bid.getDesc() == null) {
                videoHolder.views.desc.setVisibility(View.GONE);
            } else {
                videoHolder.views.desc.setText(bid.getDesc());
            }
            // Adding the root is the last step, so any earlier exception or early return leaves it
            // out of the container; detaching first avoids the parent conflict on a repeat render.
            ViewUtils.removeFromParent(videoHolder.views.root);
            container.addView(videoHolder.views.root);
        } catch (Exception e) {
            ErrorHandler.handleError(e);
            callRenderFail(0, e.getLocalizedMessage());
        }
    }


    /**
     * Does nothing, so unlike ImageAdBinder the video root is never resized to the container.
     */
    @Override
    public void onChangeAdSize() {

    }

    @Override
    public final void release() {
        if (released) {
            return;
        }
        super.release();

        try {
            // The animation clear has its own guard, so a failure there is reported and release
            // still goes on to the player.
            View shakeImage = videoHolder.views.shakeImage;
            if (shakeImage != null) {
                try {
                    shakeImage.clearAnimation();
                } catch (Exception e) {
                    ExceptionReporter.getInstance().report(e);
                }
            }
            VideoController videoController = this.videoController;
            // With no controller (no video URL) this throws and is caught, skipping the player
            // release; nulling engine afterwards makes onVisibe and onPlayClick skip their engine
            // calls.
            VideoEngine engine = videoController.engine;
            if (engine != null) {
                engine.player.release();
                videoController.engine = null;
            }
        } catch (Exception e) {
            ErrorHandler.handleError(e);
        }
    }


    /**
     * renderView installs this as the play button's listener only after assigning videoController;
     * once release has nulled the engine, a tap still attaches the player view but starts no
     * playback.
     */
    public final void onPlayClick(View v) {
        videoHolder.views.playButton.setVisibility(View.GONE);
        VideoController videoController = this.videoController;
        VideoAdHolder holder = videoController.holder;
        if (holder != null) {
            RelativeLayout videoContainer = holder.views.videoContainer;
            if (videoContainer != null) {
                VideoViewUtils.attachPlayer(videoController.context, videoContainer);
            }
        }
        VideoEngine engine = videoController.engine;
        if (engine != null) {
            engine.player.playback.play();
        }
    }
}

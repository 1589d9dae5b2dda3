// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): events of a shown reward video.
package com.elvazo.ltsdk.core.load.rewardvideo;

import java.util.Map;

/**
 * Called on the main thread. A video watched to the end gives onAdShow, onRewardVerify(true, ...),
 * onClosed; one closed early gives onAdShow, onSkip, onRewardVerify(false, ...), onClosed.
 */
public interface LTAdRewardVideoEventListener {

    void onAdShow();

    void onAdClicked();

    void onAdRenderFail(int code, String message);

    void onRewardVerify(boolean rewardVerify, Map<String, Object> rewardInfo);

    void onClosed();

    void onSkip();
}

// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the answer to a reward video request.
package com.elvazo.ltsdk.core.load.rewardvideo;

/** Called once per request, on the main thread. */
public interface LTAdRewardVideoLoadListener {

    void onLoaded(LTRewardVideoAd ltRewardVideoAd);

    void onAdLoadFailed(int code, String message);
}

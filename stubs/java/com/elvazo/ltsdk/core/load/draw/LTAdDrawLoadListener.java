// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the answer to a draw (list) ad request.
package com.elvazo.ltsdk.core.load.draw;

/** Called once per request, on the main thread. */
public interface LTAdDrawLoadListener {

    void onLoaded(LTDrawAd ltDrawAd);

    void onAdLoadFailed(int code, String message);
}

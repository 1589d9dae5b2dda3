// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): events of a shown draw (list) ad.
package com.elvazo.ltsdk.core.load.draw;

/** Called on the main thread. */
public interface LTAdDrawNativeEventListener {

    void onAdShow();

    void onAdClicked();

    void onAdRenderFail(int code, String message);

    void onClosed();
}

// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the result of LTAdSdk.init.
package com.elvazo.ltsdk.interfaces.listener;

/**
 * Told once per LTAdSdk.init call, on the main thread: success, or failure with a code and a
 * message.
 */
public interface SdkInitListener {

    void onSdkInitSuccess();

    void onSdkInitFailed(int errCode, String errMsg);
}

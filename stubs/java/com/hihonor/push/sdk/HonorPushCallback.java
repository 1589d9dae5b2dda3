// Stand-in for Honor Push SDK (com.hihonor.mcs:push): result callback of HonorPushClient calls.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T value);

    void onFailure(int errorCode, String errorString);
}

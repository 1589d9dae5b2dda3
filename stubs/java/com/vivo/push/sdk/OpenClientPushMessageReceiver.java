// Stand-in for vivo Push SDK (com.vivo.push): the push receiver; broadcasts with "regId" or "msgId" reach the callbacks.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "vivoPushReceiver";
    public static final String EXTRA_REG_ID = "regId";
    public static final String EXTRA_MSG_ID = "msgId";
    public static final String EXTRA_SKIP_CONTENT = "skipContent";

    /**
     * Any broadcast with a "regId" or "msgId" extra reaches the callbacks here; the SDK gets them
     * from vivo's push service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String regId = intent.getStringExtra(EXTRA_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
        if (intent.hasExtra(EXTRA_MSG_ID)) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(
                    intent.getLongExtra(EXTRA_MSG_ID, 0L), intent.getStringExtra(EXTRA_SKIP_CONTENT)));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        Log.i(TAG, "notification clicked: " + msg.getMsgId());
    }

    public void onReceiveRegId(Context context, String regId) {
        Log.i(TAG, "regId received");
    }
}

// Stand-in for Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): the push receiver; broadcasts carrying a message or command result reach the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "MiPushReceiver";
    /** Serializable MiPushMessage extra. */
    public static final String EXTRA_MESSAGE = "key_message";
    /** Serializable MiPushCommandMessage extra. */
    public static final String EXTRA_COMMAND = "key_command";
    /** String extra telling how the message came: "pass_through", "arrived" or "clicked". */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Every callback runs synchronously inside onReceive here, on the thread that delivers the
        // broadcast, while MiPush documents that its receiver callbacks run off the UI thread.
        Serializable command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage cmd = (MiPushCommandMessage) command;
            if ("register".equals(cmd.getCommand())) {
                onReceiveRegisterResult(context, cmd);
            }
            onCommandResult(context, cmd);
        }
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof MiPushMessage) {
            MiPushMessage msg = (MiPushMessage) message;
            String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            if ("clicked".equals(type)) {
                onNotificationMessageClicked(context, msg);
            } else if ("arrived".equals(type)) {
                onNotificationMessageArrived(context, msg);
            } else {
                onReceivePassThroughMessage(context, msg);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.i(TAG, "pass-through message: " + message);
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.i(TAG, "notification clicked: " + message);
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.i(TAG, "notification arrived: " + message);
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.i(TAG, "command result: " + message);
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.i(TAG, "register result: " + message);
    }
}

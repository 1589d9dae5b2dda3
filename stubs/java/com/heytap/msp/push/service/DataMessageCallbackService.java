// Stand-in for OPPO (HeyTap) Push SDK (com.heytap.msp:push): data-message service; intents with "content" become processMessage calls.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    private static final String TAG = "DataMessageCallback";
    public static final String EXTRA_MESSAGE_ID = "messageID";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra(EXTRA_CONTENT) != null) {
            processMessage(this, new DataMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getStringExtra(EXTRA_CONTENT)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Data messages are not shown by the SDK; the default handling logs them. */
    public void processMessage(Context context, DataMessage message) {
        Log.i(TAG, "data message: " + message);
    }
}

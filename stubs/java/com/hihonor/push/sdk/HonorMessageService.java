// Stand-in for Honor Push SDK (com.hihonor.mcs:push): the push service; intents carrying "token" or "data" reach the callbacks.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class HonorMessageService extends Service {
    private static final String TAG = "HonorMessageService";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_DATA = "data";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Any start intent's "token" and "data" extras reach the callbacks here; the SDK gets them
     * from Honor's push service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) {
                onNewToken(token);
            }
            String data = intent.getStringExtra(EXTRA_DATA);
            if (data != null) {
                onMessageReceived(new HonorPushDataMsg(data));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
        Log.i(TAG, "new token received");
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
        Log.i(TAG, "message received: " + msg);
    }
}

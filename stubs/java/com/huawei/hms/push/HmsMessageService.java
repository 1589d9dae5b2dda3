// Stand-in for Huawei HMS Push SDK (com.huawei.hms:push): the push service; intents carrying "token" or "message_body" reach the callbacks.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class HmsMessageService extends Service {
    private static final String TAG = "HmsMessageService";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_MESSAGE_BODY = "message_body";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Any start intent's "token" and "message_body" extras reach the callbacks here; in the SDK
     * they come from HMS Core.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) {
                Bundle extras = intent.getExtras();
                onNewToken(token, extras != null ? extras : new Bundle());
            }
            String body = intent.getStringExtra(EXTRA_MESSAGE_BODY);
            if (body != null) {
                onMessageReceived(new RemoteMessage(body));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
        Log.i(TAG, "new token received");
    }

    public void onNewToken(String token, Bundle bundle) {
        onNewToken(token);
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "message received: " + message);
    }
}

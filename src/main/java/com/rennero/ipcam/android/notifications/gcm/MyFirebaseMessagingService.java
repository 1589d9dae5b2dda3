/*
 * Turns Firebase Cloud Messaging pushes into alarm notifications that open the live view screen
 * for the device that raised them. onMessageReceived passes any message with data entries to
 * sendNotification, and only logs a notification payload. sendNotification reads the device id,
 * device name, sensor name, message type and sound key from the map, picks a sound, makes sure the
 * "alarm" channel exists, and posts a notification whose tap intent carries the device id and
 * name. onNewToken stores the token in preferences, raises the shared sync flag when the token
 * changed, and runs the push-settings sync on the main thread.
 */
package com.rennero.ipcam.android.notifications.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.liveviewandplayback.RealLive00Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("aaaa", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.i("aaaa", "Message data payload: " + remoteMessage.getData());
            // sendNotification reads "mesg_type" and "sound" with no null checks, so a data
            // payload is expected to carry both keys.
            sendNotification(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i("aaaa", "title:" + remoteMessage.getNotification().getTitle() + "\nMessage Notification Body: " + remoteMessage.getNotification().getBody());
            // fcm click_action
            Log.i("aaaa", "fcm click_action:" + remoteMessage.getNotification().getClickAction());
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * Logs that a short lived task is done.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(Map<String, String> messageBody) {

        String did = messageBody.get("did");
        String devName = messageBody.get("devName");
        String message = messageBody.get("sensorName");
        String mesg_type = messageBody.get("mesg_type");
        String dev_type = messageBody.get("devType");
        String sound = messageBody.get("sound");
        try {
            // Both names arrive URL-encoded, so "Front+Door%201" becomes "Front Door 1". Both
            // decodes share one try block, so if decoding the sensor name throws, the device name
            // is never decoded and stays encoded.
            message = URLDecoder.decode(message, "UTF-8");
            devName = URLDecoder.decode(devName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.i("aaaa", "did=" + did + "--devName" + devName + "--message=" + message + "--mesg_type=" + mesg_type + "--dev_type=" + dev_type + "--sound=" + sound);

        // The index is stored per device under the device id plus "_soundIndex", so device "ABC"
        // reads "ABC_soundIndex". It is used only when the payload's sound value does not contain
        // "default".
        int sound_postion = CommUtil.getValueForInt(MyFirebaseMessagingService.this, did + "_soundIndex");
        String eventtype = "";
        // Only types "0" and "4" add event text. Any other type leaves eventtype empty, so the
        // text is just the device name and the sensor name.
        if (mesg_type.equals("0")) {
            eventtype = getString(R.string.event_0);
        } else if (mesg_type.equals("4")) {
            eventtype = getString(R.string.event_4);
        }


        Intent intent;
        intent = new Intent(this, RealLive00Activity.class);
        intent.putExtra("did", did);
        intent.putExtra("devName", devName);
        intent.putExtra("pushflag", true);
        // If RealLive00Activity is already in the task, the activities above it are cleared. The
        // "pushflag" extra tells that screen it was opened from a push.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Any sound value containing "default" keeps the system notification sound. Otherwise the
        // stored index selects a packaged raw resource from Util.soundArr.
        if (!sound.contains("default")) {
            defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + Util.soundArr[sound_postion]);
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT lets a matching PendingIntent take the new extras. Android 12 (S)
        // and later require an explicit mutability flag, so FLAG_IMMUTABLE is added there.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The notification is posted to channel id "alarm"; on Android 8.0 and later it is shown
        // only if a channel with that id exists, so the first alarm makes it with the sound picked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("alarm") == null) {
            NotificationChannel channel = new NotificationChannel("alarm", getString(R.string.alarm_push), NotificationManager.IMPORTANCE_HIGH);
            // On Android 8.0 and later, the channel's sound decides what plays, not the builder's
            // setSound, and the app cannot change that sound once the channel exists.
            channel.setSound(defaultSoundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "alarm")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(devName + " " + message + eventtype)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(PendingIntent   //点击时触发的事件
                        .getActivity(this, UUID.randomUUID().hashCode(), intent, flags));

        // notify adds a new notification for an id that is not showing and replaces the one
        // already shown under the same id.
        notificationManager.notify(Util.getRoundCode(),notificationBuilder.build());
    }

    /**
     * Stores the new FCM token and, if it changed, syncs the push settings on the main thread.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The empty default means the first token ever received always differs, so a fresh install
        // always raises the sync flag.
        String oldToken = CommUtil.getValueForString(this, "gcm_token", "");
        if (!oldToken.equals(token)) {
            CommUtil.is_need_sync_push = true;
        }
        CommUtil.setValueForString(MyFirebaseMessagingService.this, "gcm_token", token);
        CommUtil.setValueForString(MyFirebaseMessagingService.this, "os", "1");
        Log.i("aaaa", "default fcm token received");
        // The runnable reads the static flag when it runs on the main thread, not when it is
        // posted, so it sees any change made to the flag in between.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (CommUtil.is_need_sync_push == true) {
                    QuickstartPreferences.getInstance().sync(MyFirebaseMessagingService.this);
                }
            }
        });
    }

}

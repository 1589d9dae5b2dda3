/*
 * Registers an account with two cameras, then acts as the push platform: a new token handed to the
 * messaging service on a thread of its own, then one alarm message. The token must end up stored
 * with its "os" value, and each camera must get exactly one server mapping whose id the app keeps
 * under the camera's DID plus "_m". The alarm must post one notification on the "alarm" channel
 * with that camera's sound, and its tap must open live view of that camera.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.device.liveviewandplayback.RealLive00Activity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.notifications.gcm.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.server.StubServer;

/** Push alarms: the push platform hands the app a new token and an alarm message, as FCM does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String FRONT = "EIOT-000001-AAAAA";
    private static final String GARAGE = "EIOT-000002-BBBBB";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.freshInstall();
    }

    @Test
    public void newTokenMapsEachCameraAlarmShowsItsNotificationAndTheTapOpensLiveView() throws Exception {
        MainActivity main = AccountTest.register("push@example.com", "secret123");
        DeviceTest.addByDid(main, FRONT, "123456", "FrontDoor");
        DeviceTest.addByDid(main, GARAGE, "888888", "Garage");
        // Lets pending work finish, so the token arrives after both cameras are added.
        AppRun.settle();
        Application app = RuntimeEnvironment.getApplication();

        // FCM hands a new token to the app's service on a thread of its own
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Thread platform = new Thread(() -> fcm.onNewToken("fcm-token-1"), "fcm");
        // A daemon, so a thread that never ends cannot keep the test JVM alive.
        platform.setDaemon(true);
        platform.start();
        // Polls the keys built from each DID plus "_m"; both values must be non-empty.
        AppRun.waitFor("the mapping ids", () -> !CommUtil.getValueForString(app, FRONT + "_m", "").isEmpty()
                && !CommUtil.getValueForString(app, GARAGE + "_m", "").isEmpty());
        // the service's thread ends: FCM's next message comes on it
        platform.join(5000);
        // Still alive after 5 s means the service still holds the thread, and the test fails.
        assertFalse(platform.isAlive());
        assertEquals("fcm-token-1", CommUtil.getValueForString(app, "gcm_token", ""));
        assertEquals("1", CommUtil.getValueForString(app, "os", ""));
        for (String did : new String[]{FRONT, GARAGE}) {
            // The stored id, parsed as an int, must be the server's only mapping for that camera:
            // a list of exactly one element.
            assertEquals(Collections.singletonList(Integer.parseInt(CommUtil.getValueForString(app, did + "_m", ""))),
                    server.devices.mappingsOf(did));
        }

        // an alarm of the front door, with the camera's own sound
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("did", FRONT).addData("devName", "Front%20door").addData("sensorName", "Motion")
                .addData("mesg_type", "0").addData("devType", "03").addData("sound", "alarm").build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One alarm, exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("alarm", n.getChannelId());
        // The text is the device name with "%20" decoded to a space, a space, the sensor name,
        // then the event_0 string that goes with mesg_type "0", with nothing in between.
        assertEquals("Front door Motion" + app.getString(R.string.event_0), shadowOf(n).getContentText().toString());
        // The "sound" entry "alarm" selects the raw resource of that name.
        assertEquals("android.resource://" + app.getPackageName() + "/raw/alarm", nm.getNotificationChannel("alarm").getSound().toString());

        // the tap opens live view of that camera
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(RealLive00Activity.class.getName(), tap.getComponent().getClassName());
        // Built from the tap's own intent, so the title and extra checked come from the
        // notification.
        RealLive00Activity live = Robolectric.buildActivity(RealLive00Activity.class, tap).setup().get();
        assertEquals("Front door", ((TextView) live.findViewById(R.id.titleBarText)).getText().toString());
        assertEquals(FRONT, tap.getStringExtra("did"));
    }
}

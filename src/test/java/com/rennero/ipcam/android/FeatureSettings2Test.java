/*
 * Walks one online camera's settings hub under Robolectric: PTZ direction, human tracking, OSD,
 * Wi-Fi and maintenance are each changed and reopened to read the value back. open waits for the
 * screen's loading dialog to close. back uses the back dispatcher and returns the hub, so calls
 * chain as open(back(screen, hub), ...). saved waits for the success toast, then clears toasts so
 * the next wait needs a new one. The Wi-Fi and reboot steps follow the camera's online field to 0
 * as it leaves and to 2 as it returns.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.device.settings.HostSetting00Activity;
import com.rennero.ipcam.android.device.settings.MaintainDeviceActivity;
import com.rennero.ipcam.android.device.settings.MoveTrackerActivity;
import com.rennero.ipcam.android.device.settings.OSDSettingActivity;
import com.rennero.ipcam.android.device.settings.PtzDirectionSettingActivity;
import com.rennero.ipcam.android.device.settings.WifiSettingActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Settings hub → Wi-Fi, human tracking, OSD, PTZ direction, maintenance: each changed on the camera and read back. */
@RunWith(RobolectricTestRunner.class)
public class FeatureSettings2Test {

    private static final String DID = "EIOT-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        AppRun.server().devices.unbind(DID);
        AppRun.freshInstall();
        // isstart is a static field of the hub; setUp sets it to 0 so each test starts from that
        // value.
        HostSetting00Activity.isstart = 0;
    }

    @Test
    public void wifiTrackingOsdPtzDirectionAndRebootThroughTheSettingsHub() {
        MainActivity main = AccountTest.register("feat2@example.com", "secret123");
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        // The camera is expected to be the first row.
        AppRun.waitFor("the row online", () -> AppRun.rows(main).get(0).endsWith(main.getString(R.string.connstus_connected)));
        RecyclerView rv = main.findViewById(R.id.rv_host);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_setting).performClick();
        HostSetting00Activity hub = AppRun.next(main, HostSetting00Activity.class);
        // The device bean is kept and polled later for its online field as the camera leaves and
        // comes back.
        deviceBean cam = HostFragment.getHost(DID);

        // PTZ direction is kept on the phone
        PtzDirectionSettingActivity ptz = open(hub, R.id.rl_ptz_direction_setting, PtzDirectionSettingActivity.class);
        assertFalse(((SwitchButton) ptz.findViewById(R.id.switch_ptz_mirror)).isChecked());
        ((SwitchButton) ptz.findViewById(R.id.switch_ptz_mirror)).setChecked(true);
        ptz = open(back(ptz, hub), R.id.rl_ptz_direction_setting, PtzDirectionSettingActivity.class);
        assertTrue(((SwitchButton) ptz.findViewById(R.id.switch_ptz_mirror)).isChecked());
        assertFalse(((SwitchButton) ptz.findViewById(R.id.switch_ptz_flip)).isChecked());

        // human tracking (33146/33148)
        MoveTrackerActivity tracker = open(back(ptz, hub), R.id.rl_motionflow, MoveTrackerActivity.class);
        // The opposite of the current state is set, so the check holds whatever the camera started
        // with.
        boolean tracking = !((SwitchButton) tracker.findViewById(R.id.st_tracker)).isChecked();
        ((SwitchButton) tracker.findViewById(R.id.st_tracker)).setChecked(tracking);
        saved(tracker);
        tracker = open(back(tracker, hub), R.id.rl_motionflow, MoveTrackerActivity.class);
        assertEquals(tracking, ((SwitchButton) tracker.findViewById(R.id.st_tracker)).isChecked());

        // OSD (33334/33336): text and position
        OSDSettingActivity osd = open(back(tracker, hub), R.id.rl_osd_setting, OSDSettingActivity.class);
        AppRun.type(osd, R.id.et_osd_name, "Porch1");
        AppRun.click(osd, R.id.rl_osd_position);
        // Position 2 in the position dialog is the entry expected to read back as top right.
        pick(2);
        AppRun.click(osd, R.id.btn_save);
        saved(osd);
        osd = open(back(osd, hub), R.id.rl_osd_setting, OSDSettingActivity.class);
        assertEquals("Porch1", ((EditText) osd.findViewById(R.id.et_osd_name)).getText().toString());
        assertEquals(osd.getString(R.string.osd_setting_osd_position_top_right), text(osd, R.id.tv_osd_position));

        // Wi-Fi (832/834): the camera joins another network in range, leaves and comes back on it
        WifiSettingActivity wifi = open(back(osd, hub), R.id.rl_host_wifi_setting, WifiSettingActivity.class);
        ListView networks = wifi.findViewById(R.id.lv_wifi);
        assertEquals(2, networks.getCount()); // of HomeNet, Garden-AP, Neighbour5G the one it is on is at the top
        String other = IoCmd.getString(((IoCmd.SWifiAp) networks.getItemAtPosition(0)).ssid);
        assertTrue(!other.equals(text(wifi, R.id.tv_wifi_name)));
        // performItemClick with a null view still runs the list's click listener for position 0,
        // the network the camera is not on.
        networks.performItemClick(null, 0, 0);
        Dialog join = ShadowDialog.getLatestDialog();
        ((EditText) join.findViewById(R.id.et_input_mesg)).setText("garden-pass");
        // The dialog's right button sends the network and the typed password.
        AppRun.clickDialog(R.id.tv_right);
        saved(wifi);
        assertEquals(other, text(wifi, R.id.tv_wifi_name));
        back(wifi, hub);
        AppRun.waitFor("the camera to leave", () -> cam.online == 0);
        AppRun.click(hub, R.id.rl_maintain); // while it is away the hub refuses
        assertEquals(hub.getString(R.string.connstus_disconnect), AppRun.lastToast());
        // A null peekScreen shows that the refused click started no screen.
        assertNull(AppRun.peekScreen(hub));
        AppRun.waitFor("the camera back", () -> cam.online == 2);
        wifi = open(hub, R.id.rl_host_wifi_setting, WifiSettingActivity.class);
        assertEquals(other, text(wifi, R.id.tv_wifi_name));

        // maintenance: reboot (33044 with 0); the camera goes away and comes back
        MaintainDeviceActivity maintain = open(back(wifi, hub), R.id.rl_maintain, MaintainDeviceActivity.class);
        AppRun.click(maintain, R.id.rl_reboot);
        assertEquals(maintain.getString(R.string.host_setting_reboot_tip), AppRun.dialogText());
        AppRun.clickDialog(R.id.tv_right);
        saved(maintain);
        AppRun.waitFor("the camera to restart", () -> cam.online == 0);
        AppRun.waitFor("the camera back", () -> cam.online == 2);
        // The last toast after the reconnect is the connected message.
        assertEquals(maintain.getString(R.string.connstus_connected), AppRun.lastToast());
    }

    /** Clicks a hub row and waits until the screen it opens has read the camera (its loading dialog gone). */
    private static <T extends Activity> T open(HostSetting00Activity hub, int row, Class<T> screen) {
        AppRun.click(hub, row);
        T a = AppRun.next(hub, screen);
        // The wait ends when the latest dialog is not a ProgressDialogMesg or is no longer
        // showing, so a screen without a loading dialog passes at once.
        AppRun.waitFor(screen.getSimpleName() + " to read the camera",
                () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialogMesg) || !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /** The screen's back button: it closes and the hub is in front again. */
    private static HostSetting00Activity back(ComponentActivity screen, HostSetting00Activity hub) {
        screen.getOnBackPressedDispatcher().onBackPressed();
        AppRun.returnTo(screen, hub);
        return hub;
    }

    /** The camera's answer to a change: "Saved". */
    private static void saved(Activity screen) {
        AppRun.waitFor("the camera's answer", () -> screen.getString(R.string.host_setting_success).equals(AppRun.lastToast()));
        // Clearing after the match makes the next saved wait for a new toast instead of this one.
        ShadowToast.reset();
    }

    /** Picks a row of the list dialog shown last and confirms it. */
    private static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sound);
        // performItemClick with a null view selects the row by position alone.
        list.performItemClick(null, position, position);
        AppRun.clickDialog(R.id.tv_right);
        // Idling the main looper runs what the confirm click posted, so the choice is shown before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        // The text is copied to a String so it can be compared with equals.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

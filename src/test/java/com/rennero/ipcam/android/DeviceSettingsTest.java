/*
 * Checks the camera settings hub reached from the devices tab. setUp unbinds the camera on the
 * server before the fresh install, so each test binds it anew. withCamera registers an account,
 * adds the camera and waits for the first row to be online, and settings opens the hub from that
 * row. The first test checks each hub row's target screen and extra, renames the camera, changes
 * its device password, and then deletes it. The second test runs the firmware upgrade on the
 * device information screen through to the newest version.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.control.IpCamManager;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.device.settings.AlarmSettingActivity;
import com.rennero.ipcam.android.device.settings.DeviceShareActivity;
import com.rennero.ipcam.android.device.settings.HostSetting00Activity;
import com.rennero.ipcam.android.device.settings.MaintainDeviceActivity;
import com.rennero.ipcam.android.device.settings.MoveTrackerActivity;
import com.rennero.ipcam.android.device.settings.NightVisionModeActivity;
import com.rennero.ipcam.android.device.settings.OSDSettingActivity;
import com.rennero.ipcam.android.device.settings.PtzDirectionSettingActivity;
import com.rennero.ipcam.android.device.settings.RecordModeActivity;
import com.rennero.ipcam.android.device.settings.StorageSettingActivity;
import com.rennero.ipcam.android.device.settings.SystemInfoActivity;
import com.rennero.ipcam.android.device.settings.TimeZoomSettingActivity;
import com.rennero.ipcam.android.device.settings.VolumeSettingActivity;
import com.rennero.ipcam.android.device.settings.WifiSettingActivity;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import stubs.server.StubServer;

/** A camera's settings hub from the devices tab: rename, device password, delete; device info and firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /**
     * The camera each test adds and then finds on the server by this id.
     */
    private static final String DID = "EIOT-000001-AAAAA";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // Leaves the camera unbound on the server, so each test's add starts with no existing
        // binding.
        server.devices.unbind(DID);
        AppRun.freshInstall();
    }

    /** Logs in a new account, adds the camera and waits for it online. */
    private MainActivity withCamera(String account) {
        MainActivity main = AccountTest.register(account, "secret123");
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        // Only the first row is compared here, not the whole list with its ad row.
        AppRun.waitFor("the camera online", () -> AppRun.rows(main).get(0).equals("FrontDoor: " + main.getString(R.string.connstus_connected)));
        return main;
    }

    /** The first row's settings button: the hub with the row's did, name and type. */
    private static HostSetting00Activity settings(MainActivity main) {
        AppRun.rows(main);
        RecyclerView rv = main.findViewById(R.id.rv_host);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_setting).performClick();
        HostSetting00Activity hub = AppRun.next(main, HostSetting00Activity.class);
        // The hub receives the camera's id under the extra _did.
        assertEquals(DID, hub.getIntent().getStringExtra("_did"));
        return hub;
    }

    /** The device information screen from the hub, once the camera's model and firmware are shown. */
    private static SystemInfoActivity info(HostSetting00Activity hub) {
        AppRun.click(hub, R.id.rl_dev_info);
        SystemInfoActivity info = AppRun.next(hub, SystemInfoActivity.class);
        // Waiting for the version field means the callers can assert the model and version
        // directly.
        AppRun.waitFor("the device info", () -> ((TextView) info.findViewById(R.id.tv_version)).length() > 0);
        return info;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void renameChangePasswordThenDeleteTheCamera() {
        // the phone has a push token: the camera is mapped for push messages when added
        CommUtil.setValueForString(RuntimeEnvironment.getApplication(), "gcm_token", "push-token-1");
        // Stored together with the push token before the account and camera exist, so both are
        // present when the camera is added.
        CommUtil.setValueForString(RuntimeEnvironment.getApplication(), "os", "1");
        MainActivity main = withCamera("settings@example.com");
        HostSetting00Activity hub = settings(main);
        // an own camera without a cloud plan: every row but cloud recording, each opening its screen for the camera
        assertEquals(View.GONE, hub.findViewById(R.id.rl_cloud_record).getVisibility());
        // Each entry is {row id, expected activity, extra key holding the did}. The key differs by
        // screen: for example, the alarm, volume and motion screens read did, and the others read
        // _did.
        Object[][] rows = {{R.id.rl_dev_info, SystemInfoActivity.class, "_did"}, {R.id.rl_host_alarm_setting, AlarmSettingActivity.class, "did"},
                {R.id.rl_host_live_infrared, NightVisionModeActivity.class, "_did"}, {R.id.rl_host_recode_mode, RecordModeActivity.class, "_did"},
                {R.id.rl_host_share_setting, DeviceShareActivity.class, "_did"}, {R.id.rl_host_time_setting, TimeZoomSettingActivity.class, "_did"},
                {R.id.rl_host_volume_setting, VolumeSettingActivity.class, "did"}, {R.id.rl_host_wifi_setting, WifiSettingActivity.class, "_did"},
                {R.id.rl_maintain, MaintainDeviceActivity.class, "_did"}, {R.id.rl_motionflow, MoveTrackerActivity.class, "did"},
                {R.id.rl_osd_setting, OSDSettingActivity.class, "_did"}, {R.id.rl_ptz_direction_setting, PtzDirectionSettingActivity.class, "_did"},
                {R.id.rl_storage, StorageSettingActivity.class, "_did"}};
        for (Object[] row : rows) {
            assertEquals(View.VISIBLE, hub.findViewById((int) row[0]).getVisibility());
            AppRun.click(hub, (int) row[0]);
            // getNextStartedActivity consumes the intent, so each pass checks only the screen its
            // own click started. Under Robolectric the started screens are not created, and the
            // hub stays in front.
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            assertEquals(DID, started.getStringExtra((String) row[2]));
        }

        SystemInfoActivity info = info(hub);
        AppRun.type(info, R.id.et_host_name, "Porch");
        AppRun.click(info, R.id.ibtn_setting_host_name);
        // Waits on the server's record first, so the success toast is checked only after the
        // rename has reached the server.
        AppRun.waitFor("the server's new name", () -> "Porch".equals(server.devices.find(DID).name));
        assertEquals(info.getString(R.string.host_setting_success), AppRun.lastToast());
        info.getOnBackPressedDispatcher().onBackPressed();
        AppRun.returnTo(info, hub);

        AppRun.click(hub, R.id.rl_host_pwd);
        // The password change is a dialog on the hub, not a separate screen. The new password is
        // typed twice.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_old_mesg)).setText("123456");
        ((TextView) d.findViewById(R.id.et_new_mesg)).setText("654321");
        ((TextView) d.findViewById(R.id.et_new_mesg2)).setText("654321");
        AppRun.clickDialog(R.id.tv_right);
        // The phone's database keeps the new password as typed, while the server holds it in the
        // form AESUtil.encryptDataweb gives, as asserted next.
        AppRun.waitFor("the new password on the phone", () -> "654321".equals(DatabaseHelper.getInstance(main).getDevList(0).get(0).pw));
        assertEquals(AESUtil.encryptDataweb("654321"), server.devices.find(DID).pwd);
        assertEquals(main.getString(R.string.host_setting_success), AppRun.lastToast());
        hub.getOnBackPressedDispatcher().onBackPressed();
        AppRun.returnTo(hub, main);
        // The list shows the renamed camera, still online after the password change.
        assertEquals(Arrays.asList("Porch: " + main.getString(R.string.connstus_connected), "ad"), AppRun.rows(main));

        // There is one push mapping, made at the add because of the token set at the start. It has
        // to be gone after the delete.
        assertEquals(1, server.devices.mappingsOf(DID).size());
        HostSetting00Activity again = settings(main);
        AppRun.click(again, R.id.btn_delete);
        assertEquals(main.getString(R.string.host_delete_dev), AppRun.dialogText());
        // Confirming the delete dialog closes the hub and lands on main.
        AppRun.clickDialog(R.id.tv_right);
        AppRun.returnTo(again, main);
        assertEquals(main.getString(R.string.host_delete_success), AppRun.lastToast());
        // The delete removes the camera from the server, its push mapping, the local database, the
        // SDK's P2P handle and the list, which keeps no ad row either.
        assertNull(server.devices.find(DID));
        AppRun.waitFor("the push mapping gone", () -> server.devices.mappingsOf(DID).isEmpty());
        assertEquals(0, DatabaseHelper.getInstance(main).getDevList(0).size());
        assertNull(IpCamManager.getInstance().getP2pApi(DID));
        assertEquals(Collections.emptyList(), AppRun.rows(main));
    }

    @Test
    public void upgradeToTheNewerFirmwareThenTheCameraIsOnTheNewest() {
        MainActivity main = withCamera("upgrade@example.com");
        SystemInfoActivity info = info(settings(main));
        assertEquals("IPC-S1", text(info, R.id.tv_model));
        assertEquals("1.2.10", text(info, R.id.tv_version));
        // The upgrade button appears separately from the device info, so it is waited for on its
        // own.
        AppRun.waitFor("the upgrade button", () -> info.findViewById(R.id.tv_upgrade).getVisibility() == View.VISIBLE);

        AppRun.settle(); // the user reads the screen: the list's own syncs and logins have their answers
        AppRun.click(info, R.id.tv_upgrade);
        assertEquals(info.getString(R.string.dev_upgrade_note), AppRun.dialogText());
        // Confirming the note starts the upgrade. Its panel shows until the camera reports 1.2.11.
        AppRun.clickDialog(R.id.tv_right);
        AppRun.waitFor("the upgrade panel", () -> info.findViewById(R.id.rl_upgrade).getVisibility() == View.VISIBLE);
        AppRun.waitFor("the new firmware", () -> "1.2.11".equals(text(info, R.id.tv_version)));
        assertEquals(info.getString(R.string.sys_info_update_success), AppRun.lastToast());
        // At the newest firmware the newest-version notice shows, and both the upgrade button and
        // the panel are hidden.
        AppRun.waitFor("the newest notice", () -> info.findViewById(R.id.tv_nvr_version).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.tv_upgrade).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.rl_upgrade).getVisibility());
    }
}

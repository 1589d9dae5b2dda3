/*
 * Runs the device settings hub under Robolectric against the stub server. Each setting screen is
 * opened from the hub, its value read from the camera is checked, the value is changed, and the
 * screen is reopened to see the camera's new value. The helpers are static and not private, so
 * other tests in the package can call them; pick uses find to walk the latest dialog's view tree.
 * The three tests cover one camera's full set of screens, a second camera's motion detection, and
 * an offline camera refused on each of six hub rows.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.device.settings.AlarmSettingActivity;
import com.rennero.ipcam.android.device.settings.HostSetting00Activity;
import com.rennero.ipcam.android.device.settings.NightVisionModeActivity;
import com.rennero.ipcam.android.device.settings.RecordModeActivity;
import com.rennero.ipcam.android.device.settings.Recorde_Plane_Activity;
import com.rennero.ipcam.android.device.settings.StorageSettingActivity;
import com.rennero.ipcam.android.device.settings.TimeZoomSettingActivity;
import com.rennero.ipcam.android.device.settings.VolumeSettingActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.StubServer;

/** Camera feature settings through the settings hub, read from the camera and read back. */
@RunWith(RobolectricTestRunner.class)
public class FeatureSettings1Test {

    private static final String DID = "EIOT-000001-AAAAA";

    /**
     * The stub server from AppRun is kept here so the offline test can bind a camera on it
     * directly.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // Both cameras are unbound first, so neither is still bound to an account from an earlier
        // run.
        server.devices.unbind(DID);
        server.devices.unbind("EIOT-000004-DDDDD");
        AppRun.freshInstall();
        // notifications allowed before: the devices tab asks for nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Does what the user does on the screen, then waits for the screen's message. */
    static void until(String message, Runnable action) {
        // Clearing toasts first matters when the same message is expected several times in a row,
        // as with the repeated saves: otherwise the previous step's toast would end the wait at
        // once.
        ShadowToast.reset();
        action.run();
        AppRun.waitFor(message, () -> message.equals(AppRun.lastToast()));
    }

    /** The device row's settings button: the hub. */
    static HostSetting00Activity hub(MainActivity main, int row) {
        RecyclerView rv = main.findViewById(R.id.rv_host);
        // row is an adapter position; its holder must already be bound, or
        // findViewHolderForAdapterPosition returns null.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_setting).performClick();
        return AppRun.next(main, HostSetting00Activity.class);
    }

    /** A hub row opens its screen. */
    static <T extends Activity> T open(HostSetting00Activity hub, int row, Class<T> screen) {
        // row here is a view id in the hub, not a position; next then returns the screen the click
        // started, as the given class.
        AppRun.click(hub, row);
        return AppRun.next(hub, screen);
    }

    /** Waits until the view shows the value read from the camera. */
    static void shows(Activity a, int id, String value) {
        // The whole text is compared, so a wait for "60" is not met by "600".
        AppRun.waitFor(value, () -> value.equals(((TextView) a.findViewById(id)).getText().toString()));
    }

    static void back(Activity screen, HostSetting00Activity hub) {
        // finish is used instead of a back press; returnTo then brings the hub to the front.
        screen.finish();
        AppRun.returnTo(screen, hub);
    }

    /** Waits until the mode's icon is the selected one. */
    static void selected(Activity a, int id) {
        // The selected state is recognised by the ImageButton's drawable having been created from
        // the select icon resource, which the Robolectric shadow records.
        AppRun.waitFor("mode selected", () -> R.mipmap.host_setting_select_potion
                == shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    /** The time picker shown last: hour and minute columns, then its OK. */
    static void pick(int hour, int quarter) {
        // The latest dialog's decor view is searched: the first NumberPicker found is the hour
        // column, the second the minute column, and the TextView reading OK is the confirm button.
        // quarter is set as the minute column's raw value; the test only passes 0.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker[] columns = new NumberPicker[2];
        TextView[] ok = new TextView[1];
        find(root, columns, ok);
        columns[0].setValue(hour);
        columns[1].setValue(quarter);
        ok[0].performClick();
    }

    /**
     * Depth-first walk that does not descend into a NumberPicker, so that picker's inner views are
     * never taken for the OK button. A third picker would overwrite the second, and if several
     * views read OK the last one found wins.
     */
    private static void find(View v, NumberPicker[] columns, TextView[] ok) {
        if (v instanceof NumberPicker) {
            columns[columns[0] == null ? 0 : 1] = (NumberPicker) v;
        } else if (v instanceof TextView && "OK".contentEquals(((TextView) v).getText())) {
            ok[0] = (TextView) v;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), columns, ok);
            }
        }
    }

    static String plans(RecordModeActivity record) {
        ListView lv = record.findViewById(R.id.rv_record);
        StringBuilder s = new StringBuilder();
        // Each row is built with getView outside any layout and only its time text is read; rows
        // are joined by spaces. E.g. two plans give "08:00-12:00 08:00-18:00", and an empty list
        // gives "" after trim.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            s.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_recode_time)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void eachSettingIsReadFromTheCameraChangedAndReadBack() {
        MainActivity main = AccountTest.register("features1@example.com", "secret123");
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        AppRun.waitFor("the camera online", () -> AppRun.rows(main).contains("FrontDoor: " + main.getString(R.string.connstus_connected)));
        HostSetting00Activity hub = hub(main, 0);
        // The same success message ends most saves below, which is why until clears toasts before
        // each action.
        String saved = main.getString(R.string.host_setting_success);

        // night vision: the camera is on smart (3), set to infrared on (1)
        NightVisionModeActivity night = open(hub, R.id.rl_host_live_infrared, NightVisionModeActivity.class);
        selected(night, R.id.ibtn_state_auto);
        // Effectively final copies like n1, r0, r1, r2 and v1 let the lambdas capture the screen
        // while the variable itself is reassigned on reopen.
        NightVisionModeActivity n1 = night;
        until(saved, () -> AppRun.click(n1, R.id.rl_state_open));
        back(night, hub);
        night = open(hub, R.id.rl_host_live_infrared, NightVisionModeActivity.class);
        selected(night, R.id.ibtn_state_open);
        back(night, hub);

        // recording: plan mode, a plan added 08:00-12:00, replaced by 08:00-18:00, read back, deleted
        RecordModeActivity record = open(hub, R.id.rl_host_recode_mode, RecordModeActivity.class);
        RecordModeActivity r0 = record;
        until(saved, () -> AppRun.click(r0, R.id.rl_record_plan));
        AppRun.click(record, R.id.rl_record_add_plan);
        Recorde_Plane_Activity plan = AppRun.next(record, Recorde_Plane_Activity.class);
        AppRun.click(plan, R.id.start_recode01);
        // Hour 8 and minute value 0 give the 08:00 start that the plan list later shows.
        pick(8, 0);
        AppRun.click(plan, R.id.end_recode01);
        pick(12, 0);
        shadowOf(plan).clickMenuItem(R.id.action_ok);
        AppRun.returnTo(plan, record);
        RecordModeActivity r1 = record;
        AppRun.waitFor("the new plan", () -> plans(r1).equals("08:00-12:00"));
        ListView planList = record.findViewById(R.id.rv_record);
        // Clicking the row view built by getView opens that plan for editing; shows then waits for
        // its stored end time.
        planList.getAdapter().getView(0, null, planList).performClick();
        plan = AppRun.next(record, Recorde_Plane_Activity.class);
        shows(plan, R.id.end_record_time, "12:00");
        AppRun.click(plan, R.id.end_recode01);
        pick(18, 0);
        shadowOf(plan).clickMenuItem(R.id.action_ok);
        AppRun.returnTo(plan, record);
        back(record, hub);
        record = open(hub, R.id.rl_host_recode_mode, RecordModeActivity.class);
        RecordModeActivity r2 = record;
        // Reopening the screen reads the plans again, so the replaced end time must have come back
        // from the camera.
        AppRun.waitFor("the plan from the camera", () -> plans(r2).equals("08:00-18:00"));
        planList = record.findViewById(R.id.rv_record);
        // The row's delete button asks for confirmation, and the dialog's right button confirms
        // it.
        planList.getAdapter().getView(0, null, planList).findViewById(R.id.delete).performClick();
        AppRun.clickDialog(R.id.tv_right);
        AppRun.waitFor("the plan deleted", () -> plans(r2).isEmpty());
        // alarm, plan, then alarm again: the alarm mark shows after plan mode
        until(saved, () -> AppRun.click(r2, R.id.rl_record_alarm));
        until(saved, () -> AppRun.click(r2, R.id.rl_record_plan));
        until(saved, () -> AppRun.click(r2, R.id.rl_record_alarm));
        // selected checks the alarm icon's image, and the assert below checks the icon is shown at
        // all.
        selected(record, R.id.ibtn_record_alarm);
        assertEquals(View.VISIBLE, record.findViewById(R.id.ibtn_record_alarm).getVisibility());
        back(record, hub);

        // storage: 30 GB card with recordings, formatted: nothing used
        StorageSettingActivity storage = open(hub, R.id.rl_storage, StorageSettingActivity.class);
        // The stub card reports 30 GB in total; after formatting, used must read 0.00 GB and free
        // the full 30.00 GB.
        shows(storage, R.id.tv_total_size, "30.00 GB");
        AppRun.click(storage, R.id.tv_host_geshihua);
        // The dialog's right button confirms the format; the wait is on the format's own success
        // message, not the generic saved one.
        until(main.getString(R.string.host_setting_formateing_success), () -> AppRun.clickDialog(R.id.tv_right));
        back(storage, hub);
        storage = open(hub, R.id.rl_storage, StorageSettingActivity.class);
        shows(storage, R.id.tv_used_size, "0.00 GB");
        shows(storage, R.id.tv_free_size, "30.00 GB");
        back(storage, hub);

        // time zone: GMT+5 (or +6 where the camera is on +5) picked from the list; the screen closes on the camera's answer
        TimeZoomSettingActivity time = open(hub, R.id.rl_host_time_setting, TimeZoomSettingActivity.class);
        ListView zones = time.findViewById(R.id.lv_select_shiqu);
        // The zone list gets its adapter only after the camera's zone is read, so the zone text is
        // current after this wait.
        AppRun.waitFor("the camera's time zone", () -> zones.getAdapter() != null);
        TextView zone = time.findViewById(R.id.tv_dev_timezone_val);
        // The zone that is not current is picked so the change is always a real one, e.g. a camera
        // on GMT+5 gets GMT+6 at position 17.
        String picked = "GMT+5".contentEquals(zone.getText()) ? "GMT+6" : "GMT+5";
        int position = picked.equals("GMT+5") ? 16 : 17;
        // The screen closes by itself on the camera's answer, so returnTo follows with no back
        // press.
        zones.performItemClick(zones.getAdapter().getView(position, null, zones), position, position);
        AppRun.returnTo(time, hub);
        time = open(hub, R.id.rl_host_time_setting, TimeZoomSettingActivity.class);
        shows(time, R.id.tv_dev_timezone_val, picked);
        back(time, hub);

        // volume: speaker from 60 to 80
        VolumeSettingActivity volume = open(hub, R.id.rl_host_volume_setting, VolumeSettingActivity.class);
        shows(volume, R.id.tv_loadsperker, "60");
        SeekBar speaker = volume.findViewById(R.id.seekbar_loadsperker);
        // setProgress alone saves nothing; the save runs in the screen's onStopTrackingTouch,
        // called here as the end of a drag would.
        speaker.setProgress(80);
        VolumeSettingActivity v1 = volume;
        until(saved, () -> v1.onStopTrackingTouch(speaker));
        back(volume, hub);
        volume = open(hub, R.id.rl_host_volume_setting, VolumeSettingActivity.class);
        shows(volume, R.id.tv_loadsperker, "80");
        // The mic level is checked as well, staying at 50 after the speaker save.
        shows(volume, R.id.tv_mic, "50");
        back(volume, hub);

        // The back press leaves the hub at the end of the test.
        hub.getOnBackPressedDispatcher().onBackPressed();
    }

    @Test
    public void motionDetectionOfACameraWithoutPtzIsSetAndReadBack() {
        MainActivity main = AccountTest.register("motion@example.com", "secret123");
        DeviceTest.addByDid(main, "EIOT-000002-BBBBB", "888888", "Garage");
        AppRun.waitFor("the camera online", () -> AppRun.rows(main).contains("Garage: " + main.getString(R.string.connstus_connected)));
        HostSetting00Activity hub = hub(main, 0);
        String saved = main.getString(R.string.host_setting_success);

        // motion detection from off to high
        AlarmSettingActivity alarm = open(hub, R.id.rl_host_alarm_setting, AlarmSettingActivity.class);
        // The camera starts with motion detection off.
        shows(alarm, R.id.tv_motion, main.getString(R.string.alarm_motion_off));
        AppRun.click(alarm, R.id.rl_host_motion_setting);
        ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sound);
        // Position 3 in the level dialog is the entry expected to read back as high.
        levels.performItemClick(levels.getAdapter().getView(3, null, levels), 3, 3);
        // The dialog's right button sends the level, and the wait ends on the saved message.
        until(saved, () -> AppRun.clickDialog(R.id.tv_right));
        back(alarm, hub);
        alarm = open(hub, R.id.rl_host_alarm_setting, AlarmSettingActivity.class);
        shows(alarm, R.id.tv_motion, main.getString(R.string.alarm_motion_high));
        back(alarm, hub);
    }

    @Test
    public void offlineCameraIsRefused() {
        MainActivity main = AccountTest.register("features1off@example.com", "secret123");
        // a camera added while it was on, now powered off: the list gets it at its next refresh
        server.devices.bind(server.accounts.find("features1off@example.com").id, "EIOT-000004-DDDDD", "111111", "Shed");
        SmartRefreshLayout refresh = main.findViewById(R.id.custom_view);
        // autoRefresh runs the pull-to-refresh as a user drag would, so the list fetches the newly
        // bound camera.
        refresh.autoRefresh(0, 1, 1, false);
        String offline = main.getString(R.string.connstus_disconnect);
        AppRun.waitFor("the offline row", () -> AppRun.rows(main).contains("Shed: " + offline));
        // The offline camera is the only device of this account, so it is row 0.
        HostSetting00Activity hub = hub(main, 0);
        for (int row : Arrays.asList(R.id.rl_host_live_infrared, R.id.rl_host_recode_mode, R.id.rl_storage,
                R.id.rl_host_time_setting, R.id.rl_host_volume_setting, R.id.rl_host_alarm_setting)) {
            // the list keeps trying to reach it: between two tries it is offline (during one, "connecting")
            AppRun.waitFor("between two tries", () -> HostFragment.getHost("EIOT-000004-DDDDD").online == 0);
            // Each row must show the disconnect toast and start no screen; getNextStartedActivity
            // removes the intent it returns, so every row is checked on its own.
            AppRun.click(hub, row);
            assertEquals(offline, AppRun.lastToast());
            assertNull(shadowOf(hub).getNextStartedActivity());
        }
        hub.getOnBackPressedDispatcher().onBackPressed();
    }
}

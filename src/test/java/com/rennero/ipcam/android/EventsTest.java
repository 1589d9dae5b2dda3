/*
 * Drives the app under Robolectric through one camera's SD-card events against the stub server.
 * openEvents adds the camera on the devices tab, then walks through playback, the timeline, the
 * file list and the day picker until yesterday's events are listed. row lays out the event list so
 * its row views exist, and videos finds the album tab's list adapter. The single test checks the
 * day's list and plays a row from the card. It then filters to alarms, downloads one after the
 * permission dialog and one failed write, plays the file and finds it in the album.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.rennero.ipcam.android.adapters_new.EventList00Adapter;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.album.VideoPalyActivity;
import com.rennero.ipcam.android.device.liveviewandplayback.EventList00Activity;
import com.rennero.ipcam.android.device.liveviewandplayback.PlayRecordActivity;
import com.rennero.ipcam.android.device.liveviewandplayback.SelectDayActivity;
import com.rennero.ipcam.android.device.liveviewandplayback.TimeLinePlaybackActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.AlbumVideoFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** SD-card events of a camera: the day's list and its type filter, one played from the card, one downloaded and played from the file. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Camera id bound by the test; setUp unbinds it on the server so openEvents can add it to the
     * new account.
     */
    private static final String DID = "EIOT-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        // Unbinding comes before the fresh install, so the server holds no earlier binding of this
        // camera when the new account adds it.
        AppRun.server().devices.unbind(DID);
        AppRun.freshInstall();
    }

    /** Devices tab with the camera added: its row's "playback", the timeline's file-list button, then yesterday (a whole day) picked. */
    private static EventList00Activity openEvents(MainActivity main) {
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        String online = main.getString(R.string.connstus_connected);
        // The wait ends only when the rows are exactly the camera's online row followed by "ad",
        // so a row that is still connecting keeps it going.
        AppRun.waitFor("the row online", () -> AppRun.rows(main).equals(Arrays.asList("FrontDoor: " + online, "ad")));
        RecyclerView rows = main.findViewById(R.id.rv_host);
        // Position 0 is the camera's row, the first of the two rows just checked.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_playback).performClick();
        TimeLinePlaybackActivity timeline = AppRun.next(main, TimeLinePlaybackActivity.class);
        // The timeline counts as ready when its loading overlay is gone, or when the loading text
        // has changed to anything else; only then is the file-list button clicked.
        AppRun.waitFor("today's recording or the no-record notice", () -> timeline.findViewById(R.id.rl_gl_anni).getVisibility() == View.GONE
                || !timeline.getString(R.string.live_loading_tip).contentEquals(((TextView) timeline.findViewById(R.id.tv_loading)).getText()));
        AppRun.click(timeline, R.id.iv_filelist);
        EventList00Activity events = AppRun.next(timeline, EventList00Activity.class);
        RecyclerView list = events.findViewById(R.id.ls_event);
        // the screen lists the month's latest day with recordings by itself (none yet early on the 1st)
        AppRun.waitFor("the latest day's events", () -> list.getAdapter().getItemCount() > 0
                || events.getString(R.string.recode_no_recodes).equals(AppRun.lastToast()));
        // Calendar.add on the day rolls over month and year, e.g. on March 1 it gives the last day
        // of February.
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_MONTH, -1);
        // On this screen the menu's OK item opens the day picker.
        shadowOf(events).clickMenuItem(R.id.action_ok);
        SelectDayActivity picker = AppRun.next(events, SelectDayActivity.class);
        PlaybackTest.pick(PlaybackTest.yesterdayMarked(picker, y), y.get(Calendar.DAY_OF_MONTH));
        AppRun.returnTo(picker, events);
        // Locale.US keeps plain ASCII digits in yyyy-MM-dd, so the text compares equal to the date
        // shown in tv_search_date.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(y.getTime());
        // Both conditions are needed: a non-empty list alone could still be the latest day's list
        // from before the pick.
        AppRun.waitFor("yesterday's events", () -> list.getAdapter().getItemCount() > 0
                && day.contentEquals(((TextView) events.findViewById(R.id.tv_search_date)).getText()));
        return events;
    }

    /**
     * Measures and lays out the list at 480 by 4000 pixels so RecyclerView binds holders for the
     * rows that fit; without a layout pass findViewHolderForAdapterPosition returns null for
     * unbound rows.
     */
    private static View row(EventList00Activity events, int position) {
        RecyclerView list = events.findViewById(R.id.ls_event);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The album tab's video list (AlbumVideoFragment's), null before it has its adapter. */
    private static ListAdapter videos(MainActivity main) {
        // Only an AlbumVideoFragment whose view already exists is used, because its list lives
        // inside that view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlbumVideoFragment && f.getView() != null) {
                return ((ListView) f.getView().findViewById(R.id.rv_album)).getAdapter();
            }
        }
        return null;
    }

    @Test
    public void eventListedPlayedDownloadedAndPlayedFromTheFile() throws Exception {
        MainActivity main = AccountTest.register("events@example.com", "secret123");
        EventList00Activity events = openEvents(main);
        EventList00Adapter adapter = (EventList00Adapter) ((RecyclerView) events.findViewById(R.id.ls_event)).getAdapter();
        String day = ((TextView) events.findViewById(R.id.tv_search_date)).getText().toString();
        // Each event's start, printed by STimeDay, must begin with the shown day's yyyy-MM-dd, so
        // no other day's event is in the list.
        for (IoCmd.SAvEvent e : adapter.getList()) {
            assertEquals(day, new IoCmd.STimeDay(e.utctime).toString().substring(0, 10));
        }
        // the day's whole list
        assertTrue(adapter.getItemCount() >= 4);

        // played from the card
        row(events, 0).findViewById(R.id.rl_record_view).performClick();
        // The row's record area starts playback from the card; the wait below ends once the
        // texture view has a frame.
        PlayRecordActivity play = AppRun.next(events, PlayRecordActivity.class);
        TextureCameraView video = play.findViewById(R.id.glPlayback);
        AppRun.waitFor("the recording's video", () -> video.getBitmap() != null);
        // Back closes the player, and returnTo brings the test back to the events screen before
        // its list is used again.
        play.getOnBackPressedDispatcher().onBackPressed();
        AppRun.returnTo(play, events);

        // the list filtered to the alarms: the first alarm row that stands elsewhere in the whole list is
        // downloaded, storage access asked for first and given in the system's settings
        List<IoCmd.SAvEvent> all = new ArrayList<>(adapter.getList());
        // Clicking the title opens a popup of event types; its list is found through the
        // application's latest popup window.
        AppRun.click(events, R.id.tv_title);
        RecyclerView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_popwin_list);
        // AT_MOST height lets the popup list take only its rows' height, and the layout pass makes
        // getChildAt return row views.
        types.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        types.layout(0, 0, 480, types.getMeasuredHeight());
        // Child 1 is the entry taken as the alarm filter; the chosen event's field is asserted to
        // be 1 just below.
        types.getChildAt(1).performClick();
        int alarm = 0;
        // Stops at the first index where the filtered list holds a different object than the saved
        // whole list, or at the last filtered row. E.g. whole list [A, M, B] with A and B alarms,
        // filtered to [A, B]: index 0 matches, index 1 differs, so B is picked; B stood at index 2
        // before.
        while (alarm < adapter.getItemCount() - 1 && adapter.getList().get(alarm) == all.get(alarm)) {
            alarm++;
        }
        IoCmd.SAvEvent event = adapter.getList().get(alarm);
        assertEquals(1, event.event);
        // Without storage permission, this first click on the download state shows the access
        // dialog instead of downloading.
        row(events, alarm).findViewById(R.id.recode_state).performClick();
        assertEquals(events.getString(R.string.record_download_no_access_auth), AppRun.dialogText());
        // The dialog's right button leads to the system settings; the media permissions are then
        // granted on the application's shadow, as the user would there.
        AppRun.clickDialog(R.id.tv_right);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // the file can't be written (a folder stands in its place): the app says so and the row stays to download
        long seconds = new IoCmd.STimeDay(event.utctime).getTimeInMillis() / 1000;
        File file = new File(Util.getVideoPathByDid(events, DID) + DID + "_" + seconds + ".mp4");
        // mkdirs has to create the path, which proves nothing was there; a directory at the file's
        // path makes the write fail.
        assertTrue(file.mkdirs());
        row(events, alarm).findViewById(R.id.recode_state).performClick();
        AppRun.waitFor("the failed download", () -> events.getString(R.string.downloading_failed).equals(AppRun.lastToast()));
        // After the failure the event is back at status 0, so the same row can be clicked again.
        assertEquals(0, event.download_status);
        // Deleting the directory lets the third click write the real file.
        assertTrue(file.delete());
        row(events, alarm).findViewById(R.id.recode_state).performClick();
        // The wait polls the event object taken from the adapter's list and ends when its status
        // reaches 4.
        AppRun.waitFor("the download", () -> event.download_status == 4);
        assertEquals(View.VISIBLE, row(events, alarm).findViewById(R.id.recode_delete).getVisibility());
        assertEquals(file.getPath(), event.event_file_download_path);
        assertTrue(file.length() > 0);
        assertEquals(event.event_file_all_size, file.length());
        // ISO-8859-1 maps every byte to one char, so binary content in the file cannot break the
        // header search.
        String head = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(head.contains("did=" + DID + "\nmodel=IPC-S1\nstart=" + new IoCmd.STimeDay(event.utctime) + "\n"));

        // played from the file
        row(events, alarm).findViewById(R.id.rl_record_view).performClick();
        // Once the file is downloaded, the same row opens the local video player instead of card
        // playback.
        VideoPalyActivity player = AppRun.next(events, VideoPalyActivity.class);
        VideoView view = player.findViewById(R.id.video_view);
        assertNotNull(view);
        assertEquals(file.getPath(), shadowOf(view).getVideoURIString());

        // the album's video list has it
        player.finish();
        // After the player closes, a back press leaves the events screen; tab 2 of the main
        // activity is the album, and its video list is opened.
        AppRun.returnTo(player, events);
        events.getOnBackPressedDispatcher().onBackPressed();
        main.selectTab(2);
        AppRun.click(main, R.id.tv_video);
        // videos is looked up again on each poll, because the fragment and its adapter may not
        // exist yet; a count of 1 means only the downloaded file is listed.
        AppRun.waitFor("the album's videos", () -> videos(main) != null && videos(main).getCount() == 1);
        assertEquals(file.getPath(), ((AlbumBean) videos(main).getItem(0)).getPath());
    }
}

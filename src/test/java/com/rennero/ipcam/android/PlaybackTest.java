/*
 * Tests SD-card playback opened from a device row. The timeline opens on today. The day picker
 * marks yesterday as recorded, and picking it loads and plays yesterday's recordings. Dragging the
 * time ruler to just past the start of the latest recording then plays from that point. A camera
 * bound afterwards gets the no-recordings toast and loading text. The static helpers open a named
 * row's timeline, drag the ruler by seconds of the day, turn "HH:mm:ss" into seconds, and find,
 * test and click day cells in the picker grid.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.rennero.ipcam.android.device.liveviewandplayback.SelectDayActivity;
import com.rennero.ipcam.android.device.liveviewandplayback.TimeLinePlaybackActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.zjun.widget.TimeRuleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import stubs.server.StubServer;

/** SD-card playback on the timeline: the day picker's marked days, a recording played from a chosen time, a camera without a card. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Before
    public void setUp() throws Exception {
        StubServer server = AppRun.server();
        // Both cameras used in the test are unbound on the shared stub server, so this run's
        // account can bind them.
        for (String did : new String[]{"EIOT-000001-AAAAA", "EIOT-000003-CCCCC"}) {
            server.devices.unbind(did);
        }
        AppRun.freshInstall();
        // the microphone was allowed before (playback listens by default)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The device row's "playback" item: the timeline screen. */
    static TimeLinePlaybackActivity playback(MainActivity main, String name) {
        RecyclerView rv = main.findViewById(R.id.rv_host);
        AppRun.rows(main);
        // Only rows with a name view are compared, and the first whose name matches is opened. If
        // no row matches, an AssertionError is thrown.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView tv = row.findViewById(R.id.tv_dev_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                row.findViewById(R.id.tv_playback).performClick();
                return AppRun.next(main, TimeLinePlaybackActivity.class);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void timelineMarksRecordedDaysAndPlaysYesterdayFromAChosenTimeCameraWithoutCardSaysSo() {
        MainActivity main = AccountTest.register("playback@example.com", "secret123");
        DeviceTest.addByDid(main, "EIOT-000001-AAAAA", "123456", "FrontDoor");
        String online = main.getString(R.string.connstus_connected);
        AppRun.waitFor("the camera online", () -> AppRun.rows(main).get(0).equals("FrontDoor: " + online));

        TimeLinePlaybackActivity timeline = playback(main, "FrontDoor");
        TextView date = timeline.findViewById(R.id.tv_time_select);
        // The timeline opens on today's date, formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), date.getText().toString());

        // the day picker marks the days with recordings: yesterday has some, tomorrow none
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_MONTH, -1);
        // Waits until today's load ends before opening the picker: the loading layout is hidden,
        // or its text is no longer the loading tip.
        AppRun.waitFor("today's recording or the no-record notice", () -> timeline.findViewById(R.id.rl_gl_anni).getVisibility() == View.GONE
                || !timeline.getString(R.string.live_loading_tip).contentEquals(((TextView) timeline.findViewById(R.id.tv_loading)).getText()));
        AppRun.click(timeline, R.id.tv_time_select);
        SelectDayActivity picker = AppRun.next(timeline, SelectDayActivity.class);
        GridView grid = yesterdayMarked(picker, y);
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DAY_OF_MONTH, 1);
        // The grid shows yesterday's month, so tomorrow is checked only when it falls in that same
        // month. For example, on the 31st yesterday is the 30th and tomorrow is the 1st of the
        // next month, so the check is skipped.
        if (t.get(Calendar.MONTH) == y.get(Calendar.MONTH)) {
            assertFalse(marked(grid, t.get(Calendar.DAY_OF_MONTH)));
        }
        pick(grid, y.get(Calendar.DAY_OF_MONTH));
        AppRun.returnTo(picker, timeline);
        // Picking yesterday returns to the timeline, which then shows yesterday's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(y.getTime()), date.getText().toString());

        // yesterday's recordings are listed and the earliest plays; the ruler dragged into the latest plays it from there
        RecyclerView events = timeline.findViewById(R.id.recyclerView_event);
        TextureCameraView video = timeline.findViewById(R.id.glCameraView);
        // All three must hold together: more than one listed item, a drawn frame, and the loading
        // layout hidden.
        AppRun.waitFor("yesterday's first recording playing", () -> events.getAdapter().getItemCount() > 1 && video.getBitmap() != null
                && timeline.findViewById(R.id.rl_gl_anni).getVisibility() == View.GONE);
        // Laid out at 480 by 4000 so position 0 has a view holder to read.
        events.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        events.layout(0, 0, 480, 4000);
        // The first item is read as the latest recording, and the drag target is its start plus 5
        // seconds. For example, "13:20:00" gives 46800 + 1200 + 0 + 5 = 48005.
        String latest = ((TextView) events.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_recode_time)).getText().toString();
        int target = seconds(latest) + 5;
        TextView time = timeline.findViewById(R.id.tv_time);
        drag(timeline.findViewById(R.id.trv_time), seconds(time.getText().toString()), target);
        // Playing from the target means the clock shows a time after it but less than 60 seconds
        // later, so playback went on from the drag point.
        AppRun.waitFor("the latest recording playing from " + TimeRuleView.formatTimeHHmmss(target), () -> {
            int now = seconds(time.getText().toString());
            return now > target && now < target + 60;
        });
        assertNotNull(video.getBitmap());

        // a camera without a card: its timeline says there are no recordings
        timeline.getOnBackPressedDispatcher().onBackPressed();
        AppRun.returnTo(timeline, main);
        // The timeline is destroyed after returning to main, before another camera's timeline is
        // opened.
        AppRun.destroy(timeline);
        DeviceTest.addByDid(main, "EIOT-000003-CCCCC", "654321", "Cabin");
        AppRun.waitFor("the card-less camera online", () -> AppRun.rows(main).contains("Cabin: " + online));
        TimeLinePlaybackActivity cabin = playback(main, "Cabin");
        // The card-less camera gives both the no-recordings toast and the no-record text in the
        // loading view.
        AppRun.waitFor("the no-card message", () -> cabin.getString(R.string.recode_no_recodes).equals(AppRun.lastToast()));
        assertEquals(cabin.getString(R.string.live_playback_no_record), ((TextView) cabin.findViewById(R.id.tv_loading)).getText().toString());
    }

    /** Drags the ruler so that its centre moves from one second of the day to another. */
    static void drag(TimeRuleView ruler, int from, int to) {
        // Takes 10 dp on the ruler as 600 seconds and converts it to pixels. At a density of 1.0,
        // 10 dp is 10 px, so one pixel is 60 seconds.
        float secondsPerPx = 600f / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ruler.getResources().getDisplayMetrics());
        // A later target gives a positive dx, and the pointer moves left by that amount from x =
        // 1000. For example, going from 48000 to 48300 at 60 seconds per pixel gives dx = 5, so
        // the move ends at x = 995.
        float x = 1000f, dx = (to - from) / secondsPerPx;
        long t0 = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, 20, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 100, MotionEvent.ACTION_MOVE, x - dx, 20, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 200, MotionEvent.ACTION_UP, x - dx, 20, 0));
        // Idling the main looper runs what the gesture posted before the caller reads the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns "HH:mm:ss" into seconds of the day, so "01:02:03" gives 3600 + 120 + 3 = 3723. Fewer
     * than three parts, or a non-number, throws.
     */
    static int seconds(String hhmmss) {
        String[] p = hhmmss.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    /** The day picker on yesterday's month (y), once yesterday is marked as a day with recordings: its grid. */
    static GridView yesterdayMarked(SelectDayActivity picker, Calendar y) {
        TextView month = picker.findViewById(R.id.tv_month);
        // When today is the 1st, yesterday lies in the previous month, so the picker steps back
        // one month. Only the month is compared, not the year.
        if (y.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            AppRun.click(picker, R.id.ibtn_preview_month);
        }
        GridView grid = picker.findViewById(R.id.gv_calendar);
        // Calendar months count from 0, so March (2) gives "-03". The wait needs the month label
        // to equal that text exactly and yesterday's cell to be marked.
        String shown = String.format(Locale.US, "-%02d", y.get(Calendar.MONTH) + 1);
        AppRun.waitFor("yesterday marked", () -> shown.contentEquals(month.getText()) && marked(grid, y.get(Calendar.DAY_OF_MONTH)));
        return grid;
    }

    static void pick(GridView grid, int day) {
        int pos = position(grid, day);
        // The item view is built from the adapter rather than taken from the grid's children, so
        // the click needs no layout. The position is passed as both position and id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    static boolean marked(GridView grid, int day) {
        int pos = position(grid, day);
        // getCompoundDrawables returns left, top, right, bottom, so index 3 is the bottom
        // drawable. A day counts as marked when it is set.
        TextView cell = grid.getAdapter().getView(pos, null, grid).findViewById(R.id.tv_calendar_day);
        return cell.getCompoundDrawables()[3] != null;
    }

    static int position(GridView grid, int day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item is a comma-separated string whose second field is the day number. The
            // first cell whose second field equals the day wins; if none does, an AssertionError
            // is thrown.
            String[] cell = ((String) grid.getAdapter().getItem(i)).split(",");
            if (cell[1].equals(String.valueOf(day))) {
                return i;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }
}

/*
 * Writes two snapshot files three days apart straight into a camera's image folder, opens the
 * album tab and checks it shows two day rows, today's first. It then opens the older photo large,
 * checks its share intent, returns and deletes the newer one. days() and cell() measure and lay
 * out the day list and a row's grid at fixed sizes so their children exist to read and click. The
 * fragment's static list is compared by identity to tell when the tab has read the folders again.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.album.BigImageActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.AlbumPhotoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/** The album tab: the phone's snapshots by day, one opened large and shared, one selected and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private static final String DID = "EIOT-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        AppRun.freshInstall();
    }

    /** A snapshot as live view saves it: "<name>_<millis>.png" in the camera's image folder. */
    private static File snapshot(MainActivity main, long time, int colour) throws Exception {
        // The time goes into the file name, as in FrontDoor_<millis>.png, under the folder Util
        // gives for DID.
        File f = new File(Util.getImagePathByDid(main, DID), "FrontDoor_" + time + ".png");
        // A 64x36 bitmap filled with one colour; PNG ignores the quality of 100.
        Bitmap b = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static ListView days(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The fragment can exist before its view does, so this returns null until the tab is
            // built and callers wait on it.
            if (f instanceof AlbumPhotoFragment && f.getView() != null) {
                ListView lv = f.getView().findViewById(R.id.rv_album);
                // An exact height of 4000 leaves room for both day rows, so getChildAt(0) and
                // getChildAt(1) are not null.
                lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                lv.layout(0, 0, 480, 4000);
                return lv;
            }
        }
        return null;
    }

    /** The first photo cell of the day row. */
    private static View cell(MainActivity main, int day) {
        GridView grid = days(main).getChildAt(day).findViewById(R.id.gv_image);
        // AT_MOST lets the grid choose its own height, and the layout then uses that measured
        // height.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        return grid.getChildAt(0);
    }

    @Test
    public void albumListsTwoDaysOpensOneLargeSharesItAndDeletesOne() throws Exception {
        MainActivity main = AccountTest.register("album@example.com", "secret123");
        long today = System.currentTimeMillis();
        // 3 * 24 * 3600 * 1000 = 259200000 ms earlier, so the two files fall on different days.
        long before = today - 3L * 24 * 3600 * 1000;
        File newer = snapshot(main, today, Color.RED);
        File older = snapshot(main, before, Color.BLUE);

        // The album fragment's list only fills once its tab is selected.
        main.selectTab(2);
        // Both the adapter count and the laid-out child count must be 2 before rows are read by
        // index.
        AppRun.waitFor("the two days", () -> days(main) != null && days(main).getCount() == 2 && days(main).getChildCount() == 2);
        // Row 0 carries today's date and row 1 the older one, as DateUtils formats them.
        assertEquals(DateUtils.ConverToString(new Date(today)), ((TextView) days(main).getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals(DateUtils.ConverToString(new Date(before)), ((TextView) days(main).getChildAt(1).findViewById(R.id.tv_time)).getText().toString());

        // editing started and cancelled: the older one opened large, then shared through the system chooser
        shadowOf(main).clickMenuItem(R.id.select);
        // The select menu item toggles the checkbox on each cell between VISIBLE and INVISIBLE.
        assertEquals(View.VISIBLE, cell(main, 1).findViewById(R.id.cb_select_all).getVisibility());
        shadowOf(main).clickMenuItem(R.id.select);
        assertEquals(View.INVISIBLE, cell(main, 1).findViewById(R.id.cb_select_all).getVisibility());
        // With editing off again, a click opens the viewer instead of ticking the box.
        cell(main, 1).performClick();
        BigImageActivity big = AppRun.next(main, BigImageActivity.class);
        ViewPager pager = big.findViewById(R.id.pager);
        // The pager holds a single page.
        assertEquals(1, pager.getAdapter().getCount());
        shadowOf(big).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(big).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is checked only by its ending, the older file's name.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith(older.getName()));
        big.finish();
        // The current list object is kept so a re-read can be seen as a new object.
        Object shown = AlbumPhotoFragment.list;
        AppRun.returnTo(big, main);
        // back on the tab, it reads the folders again
        AppRun.waitFor("the album read again", () -> { // a copy: the reading thread may refill the list meanwhile
            Object[] now = AlbumPhotoFragment.list.toArray();
            // All three checks must hold: a new list object, two days, and the adapter's first
            // item being that new list's first entry, which shows the adapter uses the re-read
            // list.
            return AlbumPhotoFragment.list != shown && now.length == 2 && days(main).getAdapter().getItem(0) == now[0];
        });

        // select the newer one and delete it
        shadowOf(main).clickMenuItem(R.id.select);
        ((CheckBox) cell(main, 0).findViewById(R.id.cb_select_all)).setChecked(true);
        // Delete asks for confirmation, and tv_right confirms it.
        AppRun.click(main, R.id.iv_delete);
        AppRun.clickDialog(R.id.tv_right);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // the emptied day shows nothing, the other keeps its photo
        assertEquals(View.GONE, days(main).getChildAt(0).findViewById(R.id.tv_time).getVisibility());
        // The emptied row hides its date, while the older day's grid still counts one photo.
        assertEquals(1, ((GridView) days(main).getChildAt(1).findViewById(R.id.gv_image)).getAdapter().getCount());
    }
}

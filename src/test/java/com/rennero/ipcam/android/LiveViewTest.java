/*
 * Drives one camera's live screen end to end for a newly registered account. The camera is bound
 * by its DID and opened from its row once it is online. The test then checks, in order: a decoded
 * frame, a PNG snapshot that matches that frame, three presets filling the grid, a refused talk
 * while another viewer talks, and the snapshot listed in the album tab. The stub server and the
 * camera manager singleton outlive each test, so setUp frees the DID first and tearDown clears the
 * other-viewer flag.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.liveviewandplayback.RealLive00Activity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.AlbumPhotoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Live view of a camera from the devices tab: its video, a snapshot the album lists, a preset in the grid, talk refused while busy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

    /**
     * One camera ID is shared by setup, the test and teardown, so all three act on the same stub
     * device.
     */
    private static final String DID = "EIOT-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        // Unbinding before the fresh install lets the test bind the DID anew, even if an earlier
        // test left it bound to another account.
        AppRun.server().devices.unbind(DID);
        AppRun.freshInstall();
    }

    @After
    public void tearDown() {
        // The manager is a singleton that outlives the test. Clearing the flag here runs after a
        // pass or a failure alike, so a later test's talk is not refused by this one.
        IpCamManager.getInstance().otherViewerTalks(DID, false);
    }

    @Test
    public void liveViewShowsTheCameraSnapshotGoesToTheAlbumTalkWhileAnotherViewerTalksIsRefused() throws Exception {
        MainActivity main = AccountTest.register("live@example.com", "secret123");
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        // A row reads "name: state". Waiting for the connected string means the camera is
        // reachable before its row is tapped.
        AppRun.waitFor("the row online", () -> AppRun.rows(main).get(0).equals("FrontDoor: " + main.getString(R.string.connstus_connected)));
        RecyclerView list = main.findViewById(R.id.rv_host);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_index_content).performClick();

        RealLive00Activity live = AppRun.next(main, RealLive00Activity.class);
        TextureCameraView video = live.findViewById(R.id.cameraView);
        // Both conditions are needed: a bitmap means a frame was drawn, and the loading layout
        // being gone means the screen has left its waiting state.
        AppRun.waitFor("the first frame", () -> video.getBitmap() != null
                && live.findViewById(R.id.video_layout).getVisibility() == View.GONE);
        assertEquals("FrontDoor", ((android.widget.TextView) live.findViewById(R.id.titleBarText)).getText().toString());

        // snapshot: a PNG of the shown picture in the camera's photo folder
        AppRun.click(live, R.id.picture_selector);
        AppRun.waitFor("the saved photo", () -> live.getString(R.string.snapshot_success).equals(AppRun.lastToast()));
        // Filters the camera's photo folder by the device name prefix and the PNG suffix, so
        // exactly one match means exactly one snapshot was saved.
        File[] photos = new File(Util.getImagePathByDid(live, DID)).listFiles((d, n) -> n.startsWith("FrontDoor_") && n.endsWith(".png"));
        assertEquals(1, photos.length);
        byte[] png = Files.readAllBytes(photos[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
        // PNG is lossless, so the saved picture must match the shown frame both in width and in
        // the sampled pixel.
        assertEquals(video.getBitmap().getWidth(), photo.getWidth());
        assertEquals(video.getBitmap().getPixel(1, 1), photo.getPixel(1, 1));

        // a preset added: the camera keeps it, its picture shows in the preset grid
        AppRun.click(live, R.id.mBtnDing);
        GridView presets = live.findViewById(R.id.gridView);
        // Counting grid items after each click shows that each preset added a new entry.
        AppRun.waitFor("the preset's picture", () -> presets.getCount() == 1);
        // two more: each takes the next free index, none is written over
        AppRun.click(live, R.id.mBtnDing);
        AppRun.waitFor("the second preset", () -> presets.getCount() == 2);
        AppRun.click(live, R.id.mBtnDing);
        AppRun.waitFor("the third preset", () -> presets.getCount() == 3);

        // another phone talks to the camera: this one is refused with the code's message
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Simulates a second phone holding this DID's talk channel. The microphone permission was
        // granted just before, so the refusal checked below comes from this busy state.
        IpCamManager.getInstance().otherViewerTalks(DID, true);
        AppRun.click(live, R.id.btn_live_talk);
        AppRun.waitFor("the busy notice", () -> live.getString(R.string.live_talk_busy).equals(AppRun.dialogText()));
        // After the refusal, the talk toggle must stay unchecked.
        assertFalse(((RadioButton) live.findViewById(R.id.btn_live_talk)).isChecked());

        // back to the list, the album tab lists the photo
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.returnTo(live, main);
        main.selectTab(2);
        // Polls because the album tab fills its list after being selected, not at once.
        AppRun.waitFor("the album's photo", () -> albumNames().contains(photos[0].getName()));
    }

    /**
     * Flattens the album's photo names across all days. AlbumPhotoFragment.list holds one map per
     * day, and each map goes from a key to that day's photos.
     */
    private static List<String> albumNames() {
        List<String> names = new ArrayList<>();
        // Iterates a copy of the shared static list, so the walk is over a snapshot taken at this
        // moment.
        for (Map<String, ArrayList<AlbumBean>> day : new ArrayList<>(AlbumPhotoFragment.list)) {
            for (ArrayList<AlbumBean> beans : day.values()) {
                for (AlbumBean b : beans) {
                    names.add(b.getName());
                }
            }
        }
        return names;
    }
}

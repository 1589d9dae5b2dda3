/*
 * Binds two cameras to a new account, waits until both rows are connected, and opens the
 * multi-view wall from the devices tab's menu item. The first two tiles must carry the cameras in
 * list order, each with its DID as tag, a drawn frame and a hidden state icon. The third tile must
 * read "none", and the fourth and fifth containers must be visible and hidden respectively. Both
 * DIDs are unbound on the shared stub server first, so this account can bind them.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.rennero.ipcam.android.device.liveviewandplayback.MultiViewActivity;
import com.rennero.ipcam.android.mains.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.StubServer;

/** The multi-camera wall, opened from the devices tab's toolbar item. */
@RunWith(RobolectricTestRunner.class)
public class MultiViewTest {

    @Before
    public void setUp() throws Exception {
        StubServer server = AppRun.server();
        server.devices.unbind("EIOT-000001-AAAAA");
        server.devices.unbind("EIOT-000002-BBBBB");
        AppRun.freshInstall();
    }

    @Test
    public void wallFromTheToolbarShowsEveryCameraInItsTile() {
        MainActivity main = AccountTest.register("wall@example.com", "secret123");
        DeviceTest.addByDid(main, "EIOT-000001-AAAAA", "123456", "FrontDoor");
        DeviceTest.addByDid(main, "EIOT-000002-BBBBB", "888888", "Garage");
        String online = main.getString(R.string.connstus_connected);
        // The list holds the two cameras and then an entry whose row text is "ad". Matching the
        // whole list means both cameras are connected before the wall opens.
        AppRun.waitFor("both rows online", () -> AppRun.rows(main).equals(Arrays.asList(
                "FrontDoor: " + online, "Garage: " + online, "ad")));

        AppRun.click(main, R.id.tv_menu);
        MultiViewActivity wall = AppRun.next(main, MultiViewActivity.class);

        // four tiles: the cameras in the list's order, each with its live picture, then two empty ones
        String[] dids = {"EIOT-000001-AAAAA", "EIOT-000002-BBBBB"};
        int[] videos = {R.id.gl_1, R.id.gl_2};
        int[] states = {R.id.iv_1, R.id.iv_2};
        for (int i = 0; i < 2; i++) {
            TextureCameraView video = wall.findViewById(videos[i]);
            // A tile's video view is tagged with its camera's DID, which shows which camera the
            // tile plays and that the order follows the list.
            assertEquals(dids[i], video.getTag());
            AppRun.waitFor("the video of " + dids[i], () -> video.getBitmap() != null);
            // The tile's state icon must be gone once its video has a frame.
            assertEquals(View.GONE, wall.findViewById(states[i]).getVisibility());
        }
        assertEquals(wall.getString(R.string.none), ((TextView) wall.findViewById(R.id.tv_3)).getText().toString());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.rl_4).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.rl_5).getVisibility());
    }
}

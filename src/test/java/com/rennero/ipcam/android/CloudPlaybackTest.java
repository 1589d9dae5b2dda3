/*
 * Checks, against the stub server, that a device-list pull makes the app fetch storage keys for a
 * camera with a plan, fetch new ones once they expire, and play the day's recordings as an HLS
 * playlist signed for the region's object storage. withPlan adds the camera, turns its plan on at
 * the server and pulls; playsTodaysPlaylist then waits for the month's recording flags, opens
 * cloud playback from the first host row and checks the player's URL and the fetched playlist.
 * server.storage.keyTtlSeconds sets how long issued keys stay valid; it is set to 3600 before each
 * test and lowered only by the expiry test.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.liveviewandplayback.CloudPlaybackActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.Devices;
import stubs.server.StubServer;

/** Storage keys and cloud playback against the stub's /access/ast and its object storage (overseas: OSS). */
@RunWith(RobolectricTestRunner.class)
public class CloudPlaybackTest {

    private static final String DID = "EIOT-000001-AAAAA";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // A long lifetime, so keys never expire during a test unless that test lowers it.
        server.storage.keyTtlSeconds = 3600;
        AppRun.freshInstall();
    }

    /** A new account with the camera, its plan turned on at the server, the list synced again by a pull. */
    private MainActivity withPlan(String account) {
        return withPlan(AccountTest.register(account, "secret123"), "seebox-frank-3day-bucket");
    }

    /**
     * The plan fields are set after the camera is added, because find needs its device record, and
     * before the pull that syncs them.
     */
    private MainActivity withPlan(MainActivity main, String bucket) {
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        Devices.Device d = server.devices.find(DID);
        d.suitState = "0";
        d.bucketName = bucket;
        pull(main);
        AppRun.waitFor("a storage client with keys", () -> HostFragment.getHost(DID).obsManager != null && !Util.ak.isEmpty());
        return main;
    }

    /**
     * Uses custom_view directly, so the caller must already be on the devices tab, where the
     * pull-to-refresh view lives.
     */
    private static void pull(MainActivity main) {
        SmartRefreshLayout refresh = main.findViewById(R.id.custom_view);
        refresh.autoRefresh(0, 1, 1, false);
        AppRun.waitFor("the list synced", () -> !refresh.isRefreshing());
    }

    @Test
    public void keysAreFetchedAfterTheListSyncAndAgainWhenExpired() throws Exception {
        // A 2-second lifetime, so the first keys expire while the test runs.
        server.storage.keyTtlSeconds = 2;
        MainActivity main = withPlan("keys@example.com");
        String first = Util.ak;
        assertTrue(server.storage.issuedKeys().contains(first));
        // Util.valid_time is compared with the clock in epoch seconds.
        AppRun.waitFor("the keys expired", () -> System.currentTimeMillis() / 1000 >= Util.valid_time);
        // Raised again before the next pull, so the new keys stay valid through playback.
        server.storage.keyTtlSeconds = 3600;
        SmartRefreshLayout refresh = main.findViewById(R.id.custom_view);
        // A new pull starts only when the previous one has finished; the loop ends as soon as
        // Util.ak differs from the first key.
        AppRun.waitFor("new keys after a pull", () -> {
            if (!refresh.isRefreshing()) {
                refresh.autoRefresh(0, 1, 1, false);
            }
            return !first.equals(Util.ak);
        });
        assertTrue(server.storage.issuedKeys().contains(Util.ak));
        // the storage clients sign with the new keys: the day's recordings play
        playsTodaysPlaylist(main, "https://seebox-frank-3day-bucket.oss-eu-central-1.aliyuncs.com/", "?x-oss-process=hls%2Fsign&");
    }

    @Test
    public void cloudPlaybackShowsTheDaysSegmentsAndPlaysOne() throws Exception {
        playsTodaysPlaylist(withPlan("cloud@example.com"), "https://seebox-frank-3day-bucket.oss-eu-central-1.aliyuncs.com/",
                "?x-oss-process=hls%2Fsign&");
    }

    /** China chosen at login: the storage client is Huawei OBS and the playlist a signed OBS link. */
    @Test
    public void chinaAccountPlaysFromObs() throws Exception {
        AccountTest.register("china@example.com", "secret123");
        // Choosing China at login makes the app use OBS instead of OSS.
        MainActivity main = AccountTest.logIn(AccountTest.chooseRegion(AccountTest.loginScreen(), "China"), "china@example.com", "secret123");
        // The OBS link names port 443 and carries AccessKeyId in its query.
        playsTodaysPlaylist(withPlan(main, "seebox-china-3day-bucket"), "https://seebox-china-3day-bucket.obs.cn-south-1.myhuaweicloud.com:443/", "?AccessKeyId=");
    }

    private void playsTodaysPlaylist(MainActivity main, String host, String query) throws Exception {
        deviceBean bean = HostFragment.getHost(DID);
        String today = DateUtils.getCurrentDay();
        // A non-null flag result means the month query has been answered, so the playback screen
        // has days to show.
        AppRun.waitFor("the month's days with recordings", () -> bean.obsManager.getcloudmonthflagForAlarmMessage(
                DateUtils.getYear(today), DateUtils.getMonth(today)) != null);
        RecyclerView rv = main.findViewById(R.id.rv_host);
        // The cloud button on the first host row opens playback for this camera.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_cloud).performClick();
        CloudPlaybackActivity playback = AppRun.next(main, CloudPlaybackActivity.class);
        ExoPlayer player = (ExoPlayer) field(playback, "player");
        AppRun.waitFor("a playlist handed to the player", () -> player.getCurrentMediaItem() != null);
        MediaItem item = player.getCurrentMediaItem();
        String url = item.localConfiguration.uri.toString();
        String key = String.format("%s/%s/%d%02d/%02d/", DID, Util.user_id,
                DateUtils.getYear(today), DateUtils.getMonth(today), DateUtils.getDay(today));
        String prefix = host + key;
        // Either of two playlists under today's folder is accepted, each followed by the region's
        // signing query.
        assertTrue(url, url.startsWith(prefix + "00/PLAY000000.m3u8" + query)
                || url.startsWith(prefix + "12/PLAY120000.m3u8" + query));
        assertFalse(((List<?>) field(playback, "AllCloudList")).isEmpty());
        String playlist = AppRun.fetch(url);
        // The fetched playlist must be complete (end tag) and list .ts segments.
        assertTrue(playlist, playlist.contains("#EXT-X-ENDLIST") && playlist.contains(".ts"));
    }

    /**
     * getDeclaredField searches only the object's runtime class, so inherited fields are not
     * found.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

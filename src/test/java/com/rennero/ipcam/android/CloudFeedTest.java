/*
 * Runs the app under Robolectric against the stub server and checks the cloud tab's event feed and
 * the cloud-AI events screen. Each test registers its own account, adds one or two cameras, sets
 * plan and AI-suit fields on the server's device records, then pulls the device list so the app
 * picks them up. After that it opens the cloud tab or the AI screen and checks which panel or
 * dialog shows, which events are listed and which clip the player is given. The helpers share the
 * server handle and the fixed camera id. Rows are read only after a RecyclerView has been measured
 * and laid out, and playback is read through the screen's private player field.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.cloudai.AIMessagePalyActivity;
import com.rennero.ipcam.android.cloudai.CloudAIIntelligentRecognitionActivity;
import com.rennero.ipcam.android.cloudai.CloudAIPurchaseActivity;
import com.rennero.ipcam.android.cloudstorage.CloudStorageActivity;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.album.CloudMessagePalyActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.CloudNotifyFragment;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The cloud tab's event feed and the cloud-AI events screen: the panel or dialog each plan state gets, the day's events listed and one played. */
@RunWith(RobolectricTestRunner.class)
public class CloudFeedTest {

    /**
     * Camera id that every helper uses: the server's device record, the HostFragment lookup and
     * the bucket folder built in todayKey are all keyed by it.
     */
    private static final String DID = "EIOT-000001-AAAAA";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Taken from AppRun before each test; the tests then change plan fields on its device
        // records.
        server = AppRun.server();
        // Each test then registers a different account, so no test relies on an account made by
        // another.
        AppRun.freshInstall();
    }

    /** A logged-in user with the front door camera added. */
    private MainActivity userWithCamera(String account) {
        // Registers the account first, because a camera can only be added by a logged-in user;
        // settle lets the add's follow-up work finish before the caller reads the list.
        MainActivity main = AccountTest.register(account, "secret123");
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        AppRun.settle();
        return main;
    }

    /** Pulls the devices tab down and waits for the server's answer. */
    private static void refreshList(MainActivity main) {
        // The pull-to-refresh view lives on the devices tab, so that tab is selected first; the
        // caller ends up on tab 0.
        main.selectTab(0);
        SmartRefreshLayout refresh = main.findViewById(R.id.custom_view);
        // Starts a pull with no delay, a 1 ms animation and drag rate 1; animationOnly false makes
        // the refresh listener run, so the app asks the server for the list again.
        refresh.autoRefresh(0, 1, 1, false);
        // Refreshing stops only once the server's answer has been handled, so the synced plan
        // fields are in place after this.
        AppRun.waitFor("the list refreshed", () -> !refresh.isRefreshing());
        AppRun.settle();
    }

    /** The camera's plan (and AI suit) set on the server, the list synced, the storage keys fetched from /access/ast. */
    private static void withPlan(StubServer server, MainActivity main, String suitState, String aiSuit) {
        // The app reads these fields only on a list sync, which is why refreshList comes after all
        // three assignments.
        server.devices.find(DID).suitState = suitState;
        server.devices.find(DID).bucketName = "seebox-frank-3day-bucket";
        server.devices.find(DID).aiSuit = aiSuit;
        refreshList(main);
        // Waits for two things: the host bean's storage manager, and a non-empty access key in
        // Util.ak from /access/ast; event lists and signed URLs depend on both.
        AppRun.waitFor("a storage client with keys", () -> HostFragment.getHost(DID).obsManager != null && !Util.ak.isEmpty());
    }

    /** The player's media URL once the screen handed it one. */
    private static String playing(Activity screen) throws Exception {
        // getDeclaredField looks only at the screen's own class and throws if that class has no
        // player field.
        Field f = screen.getClass().getDeclaredField("player");
        f.setAccessible(true);
        ExoPlayer player = (ExoPlayer) f.get(screen);
        // The media item is set some time after the screen opens, so the helper waits for it
        // instead of reading it at once.
        AppRun.waitFor("a clip handed to the player", () -> player.getCurrentMediaItem() != null);
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Today's folder "<did>/<userid>/<yyyyMM>/<dd>/" in the bucket. */
    private static String todayKey() {
        String today = DateUtils.getCurrentDay();
        // %02d pads month and day, so month 3 and day 5 become "03" and "05", giving
        // "<did>/<user_id>/<year>03/05/".
        return String.format("%s/%s/%d%02d/%02d/", DID, Util.user_id, DateUtils.getYear(today), DateUtils.getMonth(today), DateUtils.getDay(today));
    }

    /** Lays a list out tall enough for all its rows. */
    private static RecyclerView laidOut(RecyclerView rv) {
        // Exactly 1080 px wide and at most 20000 px tall, so every row fits and none is recycled;
        // without measure and layout, getChildCount would return 0.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    /** The shown rows' "type time" texts. */
    private static List<String> events(RecyclerView rv) {
        // Lays the list out first, because rows that were never laid out have no child views to
        // read.
        laidOut(rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Joins the type label and the time with a space, e.g. the motion label followed by "
            // 00:00:10", which is the form the tests compare against.
            rows.add(((TextView) row.findViewById(R.id.tv_cam_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_cam_time)).getText());
        }
        return rows;
    }

    /** The shown message dialog (title, text, two buttons) with this text; a loading box may lie over it. */
    private static Dialog messageDialog(String text) {
        // ShadowDialog also returns dialogs that were shown and later dismissed, so isShowing is
        // checked as well.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView mesg = d.findViewById(R.id.tv_mesg);
            // Dialogs without a tv_mesg view, such as a loading box, give null here and are
            // skipped.
            if (d.isShowing() && mesg != null && text.equals(mesg.getText().toString())) {
                return d;
            }
        }
        // null when no showing dialog has this text, which makes the callers' assertNotNull fail.
        return null;
    }

    @Test
    public void cloudTabShowsTheActivationPanelWithoutAPlanAndTheRenewDialogOnceExpired() {
        MainActivity main = userWithCamera("feed@example.com");
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        // With no plan, the activation panel is shown and the day list is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_active).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView_day).getVisibility());
        assertEquals("FrontDoor", ((TextView) main.findViewById(R.id.realtabcontent).findViewById(R.id.tv_title)).getText().toString());
        // The activation button starts the cloud storage store and passes the camera's id and name
        // as extras.
        AppRun.click(main, R.id.tv_active_cloud);
        Intent store = AppRun.peekScreen(main);
        assertEquals(CloudStorageActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(DID, store.getStringExtra("did"));
        assertEquals("FrontDoor", store.getStringExtra("dev_name"));
        AppRun.next(main, CloudStorageActivity.class);

        // suitState "-1" with all-zero AI digits; selecting the tab again makes the app check the
        // newly synced plan.
        withPlan(server, main, "-1", "000000000");
        main.selectTab(1);
        assertEquals(View.GONE, main.findViewById(R.id.rl_active).getVisibility());
        // The expired plan hides the activation panel and shows the renew dialog instead.
        Dialog renew = messageDialog(main.getString(R.string.cloud_is_expired));
        assertNotNull(renew);
        // The dialog's right button opens the store again.
        renew.findViewById(R.id.tv_right).performClick();
        assertEquals(CloudStorageActivity.class.getName(), AppRun.peekScreen(main).getComponent().getClassName());
    }

    @Test
    public void aiScreenShowsItsPanelWithoutASuitAndTheRenewDialogWhenOneExpiresSoon() {
        MainActivity main = userWithCamera("aifeed@example.com");
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        AppRun.click(main, R.id.rl_cloud_ai_purchase);
        CloudAIIntelligentRecognitionActivity ai = AppRun.next(main, CloudAIIntelligentRecognitionActivity.class);
        assertEquals(View.VISIBLE, ai.findViewById(R.id.rl_active).getVisibility());
        assertEquals(ai.getString(R.string.cloud_AI_intelligence), ((TextView) ai.findViewById(R.id.tv_ai)).getText().toString());
        AppRun.click(ai, R.id.tv_active_ai);
        Intent purchase = AppRun.peekScreen(ai);
        assertEquals(CloudAIPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(DID, purchase.getStringExtra("did"));
        // Destroys the screen so that, when it is opened again, a new instance reads the changed
        // suit.
        AppRun.destroy(ai);

        // the person suit (fourth place) about to run out, on a camera with a plan
        withPlan(server, main, "0", "000200000");
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        AppRun.click(main, R.id.rl_cloud_ai_purchase);
        ai = AppRun.next(main, CloudAIIntelligentRecognitionActivity.class);
        // With the suit about to run out, the activation panel stays hidden and the will-expire
        // dialog shows over the screen.
        assertEquals(View.GONE, ai.findViewById(R.id.rl_active).getVisibility());
        assertNotNull(messageDialog(ai.getString(R.string.cloud_will_expire)));
    }

    @Test
    public void cloudTabListsTheDaysEventsFiltersThemAndPlaysOne() throws Exception {
        MainActivity main = userWithCamera("cloudevents@example.com");
        // A plan is active but all AI digits are zero, so only the plain cloud events are
        // expected.
        withPlan(server, main, "0", "000000000");
        AppRun.settle();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        RecyclerView rv = main.findViewById(R.id.rv_album);
        // The day's events load after the tab opens, so the test waits until the adapter has rows.
        AppRun.waitFor("the day's events", () -> rv.getAdapter().getItemCount() > 0);
        List<String> all = events(rv);
        String motion = main.getString(R.string.recode_motion_detection) + " 00:00:10";
        String human = main.getString(R.string.recode_human_detection) + " 00:00:20";
        // containsAll allows other rows from the server; the list is printed on failure.
        assertTrue(all.toString(), all.containsAll(List.of(motion, human)));

        AppRun.click(main, R.id.ll_menu_type);
        // The type popup is a private field of the cloud fragment, so the fragment is found among
        // the activity's fragments and the field is read by reflection.
        CloudNotifyFragment feed = (CloudNotifyFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CloudNotifyFragment).findFirst().get();
        Field popup = CloudNotifyFragment.class.getDeclaredField("typePopupWindow");
        popup.setAccessible(true);
        RecyclerView types = ((PopupWindow) popup.get(feed)).getContentView().findViewById(R.id.rv_popwin_list);
        // The third row of the type list picks human detection, as the label checked below
        // confirms.
        laidOut(types).getChildAt(2).performClick();
        List<String> humans = events(rv);
        assertTrue(humans.toString(), humans.contains(human) && !humans.contains(motion));
        assertEquals(main.getString(R.string.recode_human_detection), ((TextView) main.findViewById(R.id.tv_type)).getText().toString());

        // After filtering, the shown rows are read in child order, so this index is also the child
        // index of the human event's row.
        int row = humans.indexOf(human);
        rv.getChildAt(row).findViewById(R.id.rl_parent).performClick();
        CloudMessagePalyActivity play = AppRun.next(main, CloudMessagePalyActivity.class);
        String url = playing(play);
        // The clip is a segment under today's folder on the bucket's OSS host, followed by a query
        // string, so only the start of the URL is compared.
        assertTrue(url, url.startsWith("https://seebox-frank-3day-bucket.oss-eu-central-1.aliyuncs.com/" + todayKey() + "00/2000020.ts?"));
        // Fetching the signed URL returns the stored segment, whose body starts with the camera
        // id.
        assertTrue(AppRun.fetch(url).startsWith("segment " + DID));
    }

    @Test
    public void aiScreenWithoutACameraRefusesASingleType() throws Exception {
        // No camera is added, so the AI screen has no device to apply a type to.
        MainActivity main = AccountTest.register("aicamera@example.com", "secret123");
        CloudAIIntelligentRecognitionActivity ai = MeTest.me(main, R.id.rl_cloud_ai_purchase, CloudAIIntelligentRecognitionActivity.class);
        AppRun.click(ai, R.id.ll_menu_type);
        Field typeList = CloudAIIntelligentRecognitionActivity.class.getDeclaredField("rv_type_popwin_list");
        typeList.setAccessible(true);
        // Picking the fifth type row is refused with a toast, and the type label stays on all
        // events.
        laidOut((RecyclerView) typeList.get(ai)).getChildAt(4).performClick();
        assertEquals(ai.getString(R.string.no_master_device), AppRun.lastToast());
        assertEquals(ai.getString(R.string.recode_all_event), ((TextView) ai.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void aiScreenListsTheDaysAiEventsAndPlaysOne() throws Exception {
        MainActivity main = userWithCamera("aievents@example.com");
        // The fourth digit set to 1: on this camera the person suit is active.
        withPlan(server, main, "0", "000100000");
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        AppRun.click(main, R.id.rl_cloud_ai_purchase);
        CloudAIIntelligentRecognitionActivity ai = AppRun.next(main, CloudAIIntelligentRecognitionActivity.class);
        RecyclerView rv = ai.findViewById(R.id.rv_album);
        // The day's AI events are read and sorted before the result line shows, so the test waits
        // for that line as well as for rows.
        AppRun.waitFor("the day's AI events", () -> rv.getAdapter().getItemCount() > 0
                && ai.findViewById(R.id.tv_search_result).getVisibility() == View.VISIBLE); // the day is read and sorted
        List<String> all = events(rv);
        // The server's person event comes at 00:01:00.
        String person = ai.getString(R.string.cloud_AI_person_detection) + " 00:01:00";
        assertTrue(all.toString(), all.contains(person));

        // the car suit, not active, shows its panel; bought in the store, back here the day shows again, each event once
        AppRun.click(ai, R.id.ll_menu_type);
        Field typeList = CloudAIIntelligentRecognitionActivity.class.getDeclaredField("rv_type_popwin_list");
        typeList.setAccessible(true);
        // The second row picks the car type; with that suit inactive, the refresh list is hidden
        // in favour of the panel.
        laidOut((RecyclerView) typeList.get(ai)).getChildAt(1).performClick();
        assertEquals(View.GONE, ai.findViewById(R.id.custom_view).getVisibility());
        AppRun.click(ai, R.id.tv_active_ai);
        CloudAIPurchaseActivity store = AppRun.next(ai, CloudAIPurchaseActivity.class);
        // Marks the car digit active on the cached host bean, with no server round trip, before
        // returning from the store.
        HostFragment.getHost(DID).aistatus = "100100000";
        // A static flag that the AI screen reads when it is shown again, so it reloads the day.
        CloudAIIntelligentRecognitionActivity.is_from_ai_store_to_recognition = true;
        store.finish();
        AppRun.returnTo(store, ai);
        AppRun.waitFor("the day read again", () -> ai.findViewById(R.id.tv_search_result).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ai.findViewById(R.id.custom_view).getVisibility());
        assertEquals(View.VISIBLE, ai.findViewById(R.id.tv_search_day).getVisibility());
        // The reloaded list has the same size as before, so returning from the store added no
        // duplicate events.
        assertEquals(all.size(), CloudAIIntelligentRecognitionActivity.list.size());
        AppRun.click(ai, R.id.ll_menu_type);
        // The first row picks all events again.
        laidOut((RecyclerView) typeList.get(ai)).getChildAt(0).performClick();
        AppRun.waitFor("the day's AI events", () -> rv.getAdapter().getItemCount() == all.size());
        // Relies on the rows keeping the order read earlier, so the person event's index still
        // points to its row.
        laidOut(rv).getChildAt(all.indexOf(person)).findViewById(R.id.rl_parent).performClick();
        AIMessagePalyActivity play = AppRun.next(ai, AIMessagePalyActivity.class);
        String url = playing(play);
        // Here the URL is plain http on an OBS host with no query string, so the whole URL is
        // compared exactly.
        assertEquals("http://seebox-frank-3day-bucket.obs.cn-south-1.myhuaweicloud.com/" + todayKey() + "00/9000100.ts", url);
        assertTrue(AppRun.fetch(url).startsWith("segment " + DID));
    }

    @Test
    public void aiScreenSwitchedToACameraWithoutTheTypeKeepsNoEventsOfTheOneBefore() throws Exception {
        MainActivity main = userWithCamera("aiswitch@example.com");
        String garage = "EIOT-000002-BBBBB";
        DeviceTest.addByDid(main, garage, "888888", "Garage");
        AppRun.settle();
        server.devices.find(garage).suitState = "0";
        server.devices.find(garage).bucketName = "seebox-frank-3day-bucket";
        // The garage gets only the first AI digit, so the person type is not active on it.
        server.devices.find(garage).aiSuit = "100000000";
        // Runs after the garage fields are set, so a single pull syncs both cameras.
        withPlan(server, main, "0", "000100000");
        // withPlan waits only for the front door's client, so the garage's client is awaited
        // separately.
        AppRun.waitFor("the garage's storage client", () -> HostFragment.getHost(garage).obsManager != null);
        CloudAIIntelligentRecognitionActivity ai = MeTest.me(main, R.id.rl_cloud_ai_purchase, CloudAIIntelligentRecognitionActivity.class);
        // The screen opens on the first camera added.
        assertEquals("FrontDoor", ((TextView) ai.findViewById(R.id.tv_dev_name)).getText().toString());
        RecyclerView rv = ai.findViewById(R.id.rv_album);
        AppRun.waitFor("the day's AI events", () -> rv.getAdapter().getItemCount() > 0
                && ai.findViewById(R.id.tv_search_result).getVisibility() == View.VISIBLE);

        // the person type, active on the front door only; then the garage, where it is not
        AppRun.click(ai, R.id.ll_menu_type);
        Field typeList = CloudAIIntelligentRecognitionActivity.class.getDeclaredField("rv_type_popwin_list");
        typeList.setAccessible(true);
        // The fifth row picks the person type while the front door is still selected.
        laidOut((RecyclerView) typeList.get(ai)).getChildAt(4).performClick();
        AppRun.click(ai, R.id.tv_dev_name);
        Field devices = CloudAIIntelligentRecognitionActivity.class.getDeclaredField("rv_popwin_list");
        devices.setAccessible(true);
        RecyclerView rows = laidOut((RecyclerView) devices.get(ai));
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The device popup's rows are matched by name because their order is not assumed.
            if ("Garage".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_sensor_name)).getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        // On the garage the person type is inactive, so the activation panel shows.
        assertEquals(View.VISIBLE, ai.findViewById(R.id.rl_active).getVisibility());
        // all events, on the garage: none of the front door's
        AppRun.click(ai, R.id.ll_menu_type);
        laidOut((RecyclerView) typeList.get(ai)).getChildAt(0).performClick();
        // Zero rows means that switching cameras cleared the front door's events and did not carry
        // them over.
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}

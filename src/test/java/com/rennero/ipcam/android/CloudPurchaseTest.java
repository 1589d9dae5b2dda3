/*
 * Drives the app under Robolectric against the StubServer to buy a cloud plan and an AI suit
 * through the mall WebView, and to flip the cloud-record switch. Each test starts from setUp's
 * fresh install, registers an account and adds one camera through withCamera, then walks the
 * screens with AppRun helpers. page fetches the WebView's last loaded URL, and tap finds a link by
 * its text and hands the resolved address to the WebView's client. buyWithPayPal chains these: it
 * opens the order, can mark it paid on the server, returns to the shop and reads the app's toast.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.cloudai.AIStorageActivity;
import com.rennero.ipcam.android.cloudai.CloudAIIntelligentRecognitionActivity;
import com.rennero.ipcam.android.cloudai.CloudAIPurchaseActivity;
import com.rennero.ipcam.android.cloudstorage.CloudRecordActivity;
import com.rennero.ipcam.android.cloudstorage.CloudStorageActivity;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.device.settings.HostSetting00Activity;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;

/** Buying a cloud plan and a cloud-AI suit in the mall (payments stay unpaid unless the test pays), the recording switch. */
@RunWith(RobolectricTestRunner.class)
public class CloudPurchaseTest {

    /**
     * The one camera every test adds. The server's device record is looked up by this id to check
     * and change plan, suit and switch state.
     */
    private static final String DID = "EIOT-000001-AAAAA";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so tests can change device records on the server partway through and
        // assert on them afterwards.
        server = AppRun.server();
        AppRun.freshInstall();
    }

    /**
     * Registers the account, adds the camera by DID, and waits until the list is exactly the
     * online camera followed by the ad row. The first test later expects that ad row to disappear.
     */
    private MainActivity withCamera(String account) {
        MainActivity main = AccountTest.register(account, "secret123");
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        String online = main.getString(R.string.connstus_connected);
        AppRun.waitFor("the camera online", () -> AppRun.rows(main).equals(Arrays.asList("FrontDoor: " + online, "ad")));
        return main;
    }

    /** The page the mall WebView shows now, as it loads it. */
    private static String page(Activity a, int web) throws Exception {
        // Fetches the last URL the WebView loaded, so the returned HTML is what the server serves
        // for that page now, not what the view rendered.
        return AppRun.fetch(shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl());
    }

    /** Taps the page's link whose text is given: the WebView hands its address to the app's client. */
    private static void tap(Activity a, int web, String page, String text) {
        // Matches an anchor whose href comes right before the quoted link text. For example,
        // href="/pay?o=1&amp;x=2">Pay with PayPal< yields /pay?o=1&amp;x=2. Pattern.quote keeps
        // any special characters in the text literal.
        Matcher m = Pattern.compile("href=\"([^\"]+)\">" + Pattern.quote(text) + "<").matcher(page);
        assertTrue(text, m.find());
        WebView view = a.findViewById(web);
        // Escaped ampersands become & again, and the relative href gets the mall URL in front, so
        // the app's client receives the absolute address that a real tap would give.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, HttpConfig.MALL_URL + m.group(1).replace("&amp;", "&"));
        // Runs the queued main-thread work, so whatever the client started (a page load or a new
        // activity) has happened before the caller reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Buys from the page (PayPal); the test pays the order first when asked; back from PayPal, the app's toast. */
    private String buyWithPayPal(Activity a, int web, String button, boolean pay) throws Exception {
        tap(a, web, page(a, web), button);
        String order = page(a, web);
        // The order page carries its order number in the paypalpaidsuccess link. That number is
        // what markPaid takes.
        Matcher no = Pattern.compile("paypalpaidsuccess\\?o=(\\d+)").matcher(order);
        assertTrue(no.find());
        if (pay) {
            assertTrue(server.mall.markPaid(no.group(1)));
        }
        // Cleared so that the toast read below comes from this return and not from an earlier
        // purchase in the same test.
        ShadowToast.reset();
        tap(a, web, order, "Return to the shop");
        // The payment check answers asynchronously after the return link, so the toast only
        // appears once that answer arrives.
        AppRun.waitFor("the payment check", () -> AppRun.lastToast() != null);
        return AppRun.lastToast();
    }

    @Test
    public void cloudPlanUnpaidChangesNothingPaidTurnsItOn() throws Exception {
        MainActivity main = withCamera("plan@example.com");
        // With the default locale the app counts the user as overseas, which leads to the English
        // PayPal mall page asserted next.
        assertEquals(1, CommUtil.getValueForInt(main, "isOversea"));
        CloudStorageActivity store = openStore(main);
        assertTrue(shadowOf((WebView) store.findViewById(R.id.web_pay)).getLastLoadedUrl().startsWith(HttpConfig.MALL_URL + "/suit/new_index_en?"));

        assertEquals(store.getString(R.string.purchased_failed), buyWithPayPal(store, R.id.web_pay, "Pay with PayPal", false));
        // Lets the pending replies land before the local and server states are compared. This
        // proves that the unpaid order changed nothing.
        AppRun.settle();
        deviceBean host = HostFragment.getHost(DID);
        assertEquals("-2", host.cloudstatus);
        assertEquals("-2", server.devices.find(DID).suitState);
        // Ads stay on while no plan is paid. After a paid order the same flag becomes 1.
        assertEquals(0, CommUtil.getValueForInt(main, "iscloseAD"));

        assertEquals(store.getString(R.string.purchased_success), buyWithPayPal(store, R.id.web_pay, "Pay with PayPal", true));
        // The bucket name only arrives with the device list that is refreshed after a successful
        // purchase. Waiting on it guarantees the new host data is loaded.
        AppRun.waitFor("the list from the server", () -> "seebox-frank-3day-bucket".equals(HostFragment.getHost(DID).bucketName));
        assertEquals("0", HostFragment.getHost(DID).cloudstatus);
        assertEquals(1, CommUtil.getValueForInt(main, "iscloseAD"));
        store.finish();
        AppRun.returnTo(store, main);
        // Back on the main screen, the list is rebuilt with only the camera row.
        AppRun.waitFor("the list without its ad", () -> AppRun.rows(main).size() == 1);
    }

    @Test
    public void aiSuitUnpaidChangesNothingPaidMarksTheSuit() throws Exception {
        MainActivity main = withCamera("ai@example.com");
        AppRun.settle(); // the camera's login (its capabilities) and the list's syncs have their answers
        CloudAIIntelligentRecognitionActivity recognition = MeTest.me(main, R.id.rl_cloud_ai_purchase, CloudAIIntelligentRecognitionActivity.class);
        AppRun.click(recognition, R.id.iv_btn);
        CloudAIPurchaseActivity cards = AppRun.next(recognition, CloudAIPurchaseActivity.class);
        // the camera supports person recognition only: the car card is refused, the person card opens its suit
        AppRun.click(cards, R.id.cv_AI_car);
        // The car card is refused with a toast and opens nothing. The next screen comes only from
        // the person card.
        assertEquals(cards.getString(R.string.host_jijian_open), AppRun.lastToast());
        AppRun.click(cards, R.id.cv_AI_person);
        AIStorageActivity suit = AppRun.next(cards, AIStorageActivity.class);
        assertTrue(shadowOf((WebView) suit.findViewById(R.id.web_pay)).getLastLoadedUrl().contains("/suit/index_ai_en?"));
        // no cloud plan yet: the suit is not for sale; with one it is
        String noPlan = page(suit, R.id.web_pay);
        assertTrue(noPlan, noPlan.contains("A cloud plan comes first") && !noPlan.contains("Pay with PayPal"));
        // Gives the camera a plan directly on the server. buyWithPayPal fetches the page again, so
        // the suit is offered without reloading the view.
        server.devices.find(DID).suitState = "0";
        server.devices.find(DID).bucketName = "seebox-frank-3day-bucket";

        assertEquals(suit.getString(R.string.purchased_failed), buyWithPayPal(suit, R.id.web_pay, "Pay with PayPal", false));
        // The unpaid attempt leaves the server's AI suit value as it was. Only the paid one
        // changes it to the value asserted below.
        assertEquals("000000000", server.devices.find(DID).aiSuit);
        assertEquals(suit.getString(R.string.purchased_success), buyWithPayPal(suit, R.id.web_pay, "Pay with PayPal", true));
        assertEquals("000100000", server.devices.find(DID).aiSuit);
        // Returning to the cards screen refreshes it: the person card now offers renewal, and the
        // host's local AI status matches the server.
        suit.onBackPressed();
        AppRun.returnTo(suit, cards);
        assertEquals(cards.getString(R.string.cloud_AI_purchase_renew), ((TextView) cards.findViewById(R.id.tv_AI_person_activate)).getText().toString());
        assertEquals("000100000", HostFragment.getHost(DID).aistatus);
        assertEquals(1, CommUtil.getValueForInt(main, "iscloseAD"));
    }

    /** The settings hub's cloud-record row (Chinese UI, own camera with a plan): the switch off, kept; an error reverts it. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void recordingSwitchSurvivesReopeningAndAnErrorRevertsIt() throws Exception {
        MainActivity main = withCamera("record@example.com");
        // Under the Chinese locale the user is not counted as overseas, so the store offers WeChat
        // Pay instead of PayPal.
        assertEquals(0, CommUtil.getValueForInt(main, "isOversea"));
        // China: WeChat Pay; WeChat is not on this phone, so the app says so and the order stays unpaid
        CloudStorageActivity store = openStore(main);
        tap(store, R.id.web_pay, page(store, R.id.web_pay), "WeChat Pay");
        // The order page calls the bridge's wxPayNative with single-quoted arguments. The group
        // captures everything inside the parentheses.
        Matcher pay = Pattern.compile("webkit\\.wxPayNative\\('([^)]*)'\\)").matcher(page(store, R.id.web_pay));
        assertTrue(pay.find());
        // Splitting on ',' yields the eight strings that the bridge method takes. The eighth, at
        // index 7, is the value later passed to markPaid.
        Object[] args = pay.group(1).split("','");
        Object bridge = shadowOf((WebView) store.findViewById(R.id.web_pay)).getJavascriptInterface("webkit");
        // Invokes the object registered under the name webkit by reflection, the way the page's
        // script would, using the exact eight-String signature.
        bridge.getClass().getMethod("wxPayNative", String.class, String.class, String.class, String.class, String.class,
                String.class, String.class, String.class).invoke(bridge, args);
        // Runs the bridge's posted work so that the not-installed dialog exists before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getString(R.string.wechat_not_install), AppRun.dialogText());
        AppRun.clickDialog(R.id.tv_ok);
        // paid elsewhere (the test's call): the list synced on return reports the plan
        assertTrue(server.mall.markPaid((String) args[7]));
        store.finish();
        AppRun.returnTo(store, main);
        AppRun.waitFor("the plan", () -> "seebox-china-3day-bucket".equals(HostFragment.getHost(DID).bucketName));
        assertEquals("0", HostFragment.getHost(DID).cloudstatus);

        HostSetting00Activity hub = hub(main);
        CloudRecordActivity record = openRecord(hub);
        SwitchButton sw = record.findViewById(R.id.st_tracker);
        assertTrue(sw.isChecked());
        AppRun.settle(); // the user reads the screen: the list's own syncs have their answers
        // Turning the switch off sends the change. The server's recordSwitch becoming "0" shows it
        // was saved.
        sw.setChecked(false);
        AppRun.waitFor("the switch saved", () -> "0".equals(server.devices.find(DID).recordSwitch));
        record.finish();
        AppRun.returnTo(record, hub);
        // A new CloudRecordActivity is opened here, so the unchecked switch shows that the off
        // state is loaded again for the new screen.
        record = openRecord(hub);
        sw = record.findViewById(R.id.st_tracker);
        assertTrue(!sw.isChecked());

        server.devices.find(DID).suitState = "-1"; // the plan ran out on the server: it refuses the switch
        sw.setChecked(true);
        // An effectively final copy for the lambda below, because sw was reassigned and so cannot
        // be captured.
        SwitchButton shown = sw;
        AppRun.waitFor("the refusal", () -> "The cloud plan is not active".equals(AppRun.lastToast()));
        // After the refusal the switch shows off again, and the server keeps "0".
        assertTrue(!shown.isChecked());
        assertEquals("0", server.devices.find(DID).recordSwitch);
    }

    private static CloudStorageActivity openStore(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rv_host);
        AppRun.rows(main);
        // Row 0 is the camera. The cloud button in that row opens the store for it.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_cloud).performClick();
        return AppRun.next(main, CloudStorageActivity.class);
    }

    private static HostSetting00Activity hub(MainActivity main) {
        AppRun.rows(main);
        RecyclerView rv = main.findViewById(R.id.rv_host);
        // The settings button in the first row opens the hub for the camera.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_setting).performClick();
        return AppRun.next(main, HostSetting00Activity.class);
    }

    private static CloudRecordActivity openRecord(HostSetting00Activity hub) {
        // The cloud-record row can be clicked here because the camera has a plan by this point.
        // DeviceSettingsTest asserts that the row is hidden without one.
        AppRun.click(hub, R.id.rl_cloud_record);
        return AppRun.next(hub, CloudRecordActivity.class);
    }
}

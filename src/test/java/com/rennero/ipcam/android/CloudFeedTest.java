package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennero.ipcam.android.cloudai.CloudAIIntelligentRecognitionActivity;
import com.rennero.ipcam.android.cloudai.CloudAIPurchaseActivity;
import com.rennero.ipcam.android.cloudstorage.CloudStorageActivity;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The cloud tab's event feed and the cloud-AI events screen: the panel or dialog each plan state gets. */
@RunWith(RobolectricTestRunner.class)
public class CloudFeedTest {

    private static final String DID = "EIOT-000001-AAAAA";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.freshInstall();
    }

    /** A logged-in user with the front door camera added. */
    private MainActivity userWithCamera(String account) {
        MainActivity main = AccountTest.register(account, "secret123");
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        AppRun.settle();
        return main;
    }

    /** Pulls the devices tab down and waits for the server's answer. */
    private static void refreshList(MainActivity main) {
        main.selectTab(0);
        SmartRefreshLayout refresh = main.findViewById(R.id.custom_view);
        refresh.autoRefresh(0, 1, 1, false);
        AppRun.waitFor("the list refreshed", () -> !refresh.isRefreshing());
        AppRun.settle();
    }

    /** The storage keys as /access/ast issues them, still valid: the list sync then gives each camera with a plan its storage client. */
    private static void storageKeys() {
        Util.ak = "ak";
        Util.sk = "sk";
        Util.securitytoken = "token";
        Util.valid_time = System.currentTimeMillis() / 1000 + 3600;
    }

    /** The shown message dialog (title, text, two buttons) with this text; a loading box may lie over it. */
    private static Dialog messageDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView mesg = d.findViewById(R.id.tv_mesg);
            if (d.isShowing() && mesg != null && text.equals(mesg.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void cloudTabShowsTheActivationPanelWithoutAPlanAndTheRenewDialogOnceExpired() {
        MainActivity main = userWithCamera("feed@example.com");
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_active).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView_day).getVisibility());
        assertEquals("FrontDoor", ((TextView) main.findViewById(R.id.realtabcontent).findViewById(R.id.tv_title)).getText().toString());
        AppRun.click(main, R.id.tv_active_cloud);
        Intent store = AppRun.peekScreen(main);
        assertEquals(CloudStorageActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(DID, store.getStringExtra("did"));
        assertEquals("FrontDoor", store.getStringExtra("dev_name"));
        AppRun.next(main, CloudStorageActivity.class);

        server.devices.find(DID).suitState = "-1";
        storageKeys();
        refreshList(main);
        main.selectTab(1);
        assertEquals(View.GONE, main.findViewById(R.id.rl_active).getVisibility());
        Dialog renew = messageDialog(main.getString(R.string.cloud_is_expired));
        assertNotNull(renew);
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
        AppRun.destroy(ai);

        // the person suit (fourth place) about to run out, on a camera with a plan
        server.devices.find(DID).suitState = "0";
        server.devices.find(DID).aiSuit = "000200000";
        storageKeys();
        refreshList(main);
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        AppRun.click(main, R.id.rl_cloud_ai_purchase);
        ai = AppRun.next(main, CloudAIIntelligentRecognitionActivity.class);
        assertEquals(View.GONE, ai.findViewById(R.id.rl_active).getVisibility());
        assertNotNull(messageDialog(ai.getString(R.string.cloud_will_expire)));
    }
}

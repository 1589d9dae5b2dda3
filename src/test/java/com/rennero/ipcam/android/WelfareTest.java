package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.usercenter.WelfareCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import stubs.server.StubServer;

/** The welfare centre: a watched reward video earns a point that buys a camera a cloud plan. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

    private static final String DID = "EIOT-000001-AAAAA";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.freshInstall();
    }

    @Test
    public void rewardVideoEarnsAPointThatBuysACloudPlanWrongSignRefused() throws Exception {
        MainActivity main = AccountTest.register("welfare@example.com", "secret123");
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        AppRun.settle();
        WelfareCenterActivity welfare = MeTest.me(main, R.id.rl_welfare, WelfareCenterActivity.class);
        WebView web = welfare.findViewById(R.id.wv_user_agreement);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/backstage/welfareCenter?payload=" + Util.user_id));
        String page = AppRun.fetch(url);
        assertTrue(page, page.contains("Points: 0"));
        // the page's exchange link: refused without points
        String exchange = url.substring(0, url.indexOf("/backstage")) + "/backstage/welfareCenter/exchange?payload=" + Util.user_id + "&did=" + DID;
        assertTrue(page.contains(exchange.substring(exchange.indexOf("/backstage")).replace("&", "&amp;")));
        assertTrue(AppRun.fetch(exchange).contains("Not enough points: 0 of 1"));

        // the page's button calls showAd: the reward video plays to its end, the reward is posted, the page reloads
        Object webkit = shadowOf(web).getJavascriptInterface("webkit");
        webkit.getClass().getMethod("showAd", String.class).invoke(webkit, "{\"wcId\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppRun.waitFor("the reward", () -> welfare.getString(R.string.reward_video_ad_receive_reward).equals(AppRun.lastToast()));
        assertEquals(1, server.welfare.points(Util.user_id));
        assertTrue(AppRun.fetch(url).contains("Points: 1"));

        // a reward answered with a page that is no JSON says the request failed
        String rewardUrl = HttpConfig.API_Reward_Video_URL;
        HttpConfig.API_Reward_Video_URL = url;
        try {
            webkit.getClass().getMethod("showAd", String.class).invoke(webkit, "{\"wcId\":\"1\"}");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppRun.waitFor("the failure", () -> welfare.getString(R.string.http_request_failed).equals(AppRun.lastToast()));
        } finally {
            HttpConfig.API_Reward_Video_URL = rewardUrl;
        }

        // a link to another site opens in the browser, not in this page with its bridge
        Uri other = Uri.parse("http://other.example/offer");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return other; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }));
        Intent browser = shadowOf(welfare).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getData());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // a reward with a wrong sign is refused
        String body = "userId=" + Util.user_id + "&wcId=1&event=2&inOrOut=0&quantity=1&timestamp=" + System.currentTimeMillis()
                + "&nonce=0123456789abcdef0123456789abcdef&sign=00";
        HttpURLConnection c = (HttpURLConnection) new URL(url.substring(0, url.indexOf("/backstage")) + ":8080/drp/welfare/change").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"state\":\"-1\""));
        assertEquals(1, server.welfare.points(Util.user_id));

        // the point buys the camera a plan; the page's script tells the app, which refreshes the list
        String done = AppRun.fetch(exchange);
        assertTrue(done, done.contains("window.webkit.exchangeSuccess('" + DID + "')"));
        assertEquals("0", server.devices.find(DID).suitState);
        webkit.getClass().getMethod("exchangeSuccess", String.class).invoke(webkit, DID);
        assertEquals("0", HostFragment.getHost(DID).cloudstatus);
        AppRun.settle();
        assertEquals("0", HostFragment.getHost(DID).cloudstatus);
        assertEquals(0, server.welfare.points(Util.user_id));
    }
}

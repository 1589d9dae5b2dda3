package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.rennero.ipcam.android.thirds.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.server.StubServer;

/** WeChat's subscribe-message callback: WeChat starts WXEntryActivity with the user's "confirm". */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.freshInstall();
    }

    @Test
    public void confirmedSubscribeMessageIsPostedWithANewAccessToken() {
        // WeChat answers a subscribe request through its SDK channel, as a message carrying the response
        Application app = RuntimeEnvironment.getApplication();
        ShowMessageFromWX.Req fromWx = new ShowMessageFromWX.Req();
        fromWx.message = new WXMediaMessage();
        fromWx.message.messageExt = "weixin://sdk?wx_internal_resptype=subscribemessage&openid=open-1"
                + "&template_id=tmpl-9&scene=1000&action=confirm";
        Bundle bundle = new Bundle();
        fromWx.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token"); // what WeChat's callbacks carry
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
        AppRun.waitFor("the subscribe message", () -> server.wechat.sent().size() == 1);
        Map<String, String> sent = server.wechat.sent().get(0);
        assertEquals("open-1", sent.get("touser"));
        assertEquals("tmpl-9", sent.get("template_id"));
        assertEquals("1000", sent.get("scene"));
        assertTrue(sent.get("data").contains("\"color\":\"#333333\""));
    }
}

package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.freeman.ipcam.lib.control.Provisioning;
import com.rennero.ipcam.android.device.adddevice.AddTypeActivity;
import com.rennero.ipcam.android.device.adddevice.ApConnectSetActivity;
import com.rennero.ipcam.android.device.adddevice.ScanQRCodeActivity;
import com.rennero.ipcam.android.device.adddevice.WifiConfigOne;
import com.rennero.ipcam.android.device.adddevice.WifiConfigTipActivity;
import com.rennero.ipcam.android.mains.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.StubServer;

/** A new camera (EIOT-000012-SETUP, in setup mode) put on the home Wi-Fi and added, in each way the app offers. */
@RunWith(RobolectricTestRunner.class)
public class ProvisionTest {
    static final String NEW_CAMERA = "EIOT-000012-SETUP";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.freshInstall();
    }

    /** The screens from the add screen's Wi-Fi card to the network entry, filled in. */
    private WifiConfigTipActivity tip;
    private WifiConfigOne one;

    private void wifiEntry(AddTypeActivity type, int card, String ssid, String pwd) {
        AppRun.click(type, card);
        tip = AppRun.next(type, WifiConfigTipActivity.class);
        AppRun.click(tip, R.id.btn_next);
        one = AppRun.next(tip, WifiConfigOne.class);
        AppRun.type(one, R.id.et_ssid, ssid);
        AppRun.type(one, R.id.et_wifi_pwd, pwd);
    }

    /** The way's screen has added the camera: back through the network entry, the tips and the add screen. */
    private void backToList(android.app.Activity way, AddTypeActivity type, MainActivity main) {
        AppRun.returnTo(way, one);
        AppRun.returnTo(one, tip);
        AppRun.returnTo(tip, type);
        AppRun.returnTo(type, main);
    }

    /** The camera looks at the QR code the screen shows. */
    static void showToCamera(ScanQRCodeActivity qr) {
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] argb = new int[code.getWidth() * code.getHeight()];
        code.getPixels(argb, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        Provisioning.showQRCode(argb, code.getWidth(), code.getHeight());
    }

    @Test
    public void qrCodeShownToTheCameraPutsItOnWifiAndAddsIt() {
        MainActivity main = AccountTest.register("qr@example.com", "secret123");
        AddTypeActivity type = DeviceTest.addTypes(main);
        wifiEntry(type, R.id.ll_1, "HomeNet", "homepass1");
        AppRun.click(one, R.id.start_wifi_config);
        ScanQRCodeActivity qr = AppRun.next(one, ScanQRCodeActivity.class);
        showToCamera(qr);
        AppRun.click(qr, R.id.ll_scan_qrcode_success); // the camera said it is connected
        AppRun.click(qr, R.id.btn_next);
        ApConnectSetActivity wait = AppRun.next(qr, ApConnectSetActivity.class);
        AppRun.returnTo(wait, qr);
        backToList(qr, type, main);

        AppRun.waitFor("the new camera online", () -> AppRun.rows(main).equals(Arrays.asList(
                "IPCAM: " + main.getString(R.string.connstus_connected), "ad")));
        assertEquals(server.accounts.find("qr@example.com").id, server.devices.find(NEW_CAMERA).owner);
    }
}

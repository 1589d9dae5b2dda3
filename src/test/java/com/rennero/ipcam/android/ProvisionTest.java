package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.freeman.ipcam.lib.control.Provisioning;
import com.rennero.ipcam.android.device.adddevice.AddTypeActivity;
import com.rennero.ipcam.android.device.adddevice.ApConnectSetActivity;
import com.rennero.ipcam.android.device.adddevice.ScanQRCodeActivity;
import com.rennero.ipcam.android.device.adddevice.WifiConfigOne;
import com.rennero.ipcam.android.device.adddevice.WifiConfigSetActivity;
import com.rennero.ipcam.android.device.adddevice.WifiConfigTipActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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

    @Test
    public void soundWaveHeardByTheCameraPutsItOnWifiAndAddsIt() {
        MainActivity main = AccountTest.register("sound@example.com", "secret123");
        AddTypeActivity type = DeviceTest.addTypes(main);
        wifiEntry(type, R.id.ll_3, "HomeNet", "homepass1");
        AppRun.click(one, R.id.start_wifi_config);
        WifiConfigSetActivity sound = AppRun.next(one, WifiConfigSetActivity.class);
        Provisioning.hearSound(sound.getIntent().getStringExtra("SSID_PWD"));
        backToList(sound, type, main);

        AppRun.waitFor("the new camera online", () -> AppRun.rows(main).equals(Arrays.asList(
                "IPCAM: " + main.getString(R.string.connstus_connected), "ad")));
        assertEquals(server.accounts.find("sound@example.com").id, server.devices.find(NEW_CAMERA).owner);
    }

    @Test
    public void emptyNetworkNameIsRefused() {
        MainActivity main = AccountTest.register("nossid@example.com", "secret123");
        wifiEntry(DeviceTest.addTypes(main), R.id.ll_1, "", "homepass1");
        AppRun.click(one, R.id.start_wifi_config);
        assertEquals(one.getString(R.string.wifi_config_ssid_empty), AppRun.lastToast());
        assertNull(AppRun.peekScreen(one));
    }

    @Test
    public void wrongWifiPasswordEndsInTheTimeoutMessage() {
        MainActivity main = AccountTest.register("wrongpwd@example.com", "secret123");
        wifiEntry(DeviceTest.addTypes(main), R.id.ll_1, "HomeNet", "wrongpass");
        AppRun.click(one, R.id.start_wifi_config);
        ScanQRCodeActivity qr = AppRun.next(one, ScanQRCodeActivity.class);
        showToCamera(qr);
        AppRun.click(qr, R.id.ll_scan_qrcode_success);
        AppRun.click(qr, R.id.btn_next);
        ApConnectSetActivity wait = AppRun.next(qr, ApConnectSetActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62)); // the screen's 60 s countdown
        assertEquals(wait.getString(R.string.AP_Configured_fail), AppRun.dialogText());
        AppRun.clickDialog(R.id.tv_ok);
        AppRun.returnTo(wait, qr);
        assertTrue(qr.isFinishing());
        assertNull(HostFragment.getHost(NEW_CAMERA));
    }

    @Test
    public void cameraBoundToAnotherAccountIsRefused() {
        MainActivity main = AccountTest.register("taken@example.com", "secret123");
        server.devices.bind(9999, NEW_CAMERA, "888888", "Theirs");
        wifiEntry(DeviceTest.addTypes(main), R.id.ll_1, "HomeNet", "homepass1");
        AppRun.click(one, R.id.start_wifi_config);
        ScanQRCodeActivity qr = AppRun.next(one, ScanQRCodeActivity.class);
        showToCamera(qr);
        AppRun.click(qr, R.id.ll_scan_qrcode_success);
        AppRun.click(qr, R.id.btn_next);
        ApConnectSetActivity wait = AppRun.next(qr, ApConnectSetActivity.class);
        AppRun.waitFor("the server's answer", () -> wait.getString(R.string.is_added).equals(AppRun.dialogText()));
        assertEquals(9999, server.devices.find(NEW_CAMERA).owner);
    }
}

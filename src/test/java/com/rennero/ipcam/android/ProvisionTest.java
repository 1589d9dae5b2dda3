/*
 * Drives a freshly installed app under Robolectric from the add screen's Wi-Fi card to a new
 * camera on the device list, by a QR code, a sound or a Bluetooth GATT write. It also checks
 * refusals: an empty network name, a wrong Wi-Fi password that runs into the timeout, and a camera
 * the server already has bound to another account. The helpers share state through fields:
 * wifiEntry fills tip and one, qrShownToCamera fills qr, and backToList reads tip and one, so
 * wifiEntry must run first in each test. Each success test asserts both on the list's rows and on
 * the server's accounts and devices.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.freeman.ipcam.lib.control.Provisioning;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.device.adddevice.AddTypeActivity;
import com.rennero.ipcam.android.device.adddevice.ApConnectSetActivity;
import com.rennero.ipcam.android.device.adddevice.ScanQRCodeActivity;
import com.rennero.ipcam.android.device.adddevice.WifiConfigOne;
import com.rennero.ipcam.android.device.adddevice.WifiConfigSetActivity;
import com.rennero.ipcam.android.device.adddevice.WifiConfigTipActivity;
import com.rennero.ipcam.android.device.adddevice.adddevicewithbluetoochActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import stubs.server.StubServer;

/** A new camera (EIOT-000012-SETUP, in setup mode) put on the home Wi-Fi and added, in each way the app offers. */
@RunWith(RobolectricTestRunner.class)
public class ProvisionTest {
    /**
     * Every test looks the camera up by this ID, on the server and in HostFragment, so each way
     * must end with the camera known under it.
     */
    static final String NEW_CAMERA = "EIOT-000012-SETUP";

    /**
     * Taken anew in each setUp; the assertions read its accounts, devices and mappings after the
     * app has acted.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.freshInstall();
    }

    /** The screens from the add screen's Wi-Fi card to the network entry, filled in. */
    private WifiConfigTipActivity tip;
    /**
     * JUnit builds a new ProvisionTest for each test method, so these fields start null in every
     * test and hold only the screens that test opened.
     */
    private WifiConfigOne one;

    /**
     * card picks the way on the add screen: R.id.ll_1 in the QR and Bluetooth tests, R.id.ll_3 in
     * the sound test. The SSID and password are typed but not submitted, so one stays open for the
     * caller to press start or the Bluetooth title.
     */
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
        // Each step goes back from a screen to the one that opened it, in reverse of the order
        // they were opened, and ends on the main screen whose rows the tests then read.
        AppRun.returnTo(way, one);
        AppRun.returnTo(one, tip);
        AppRun.returnTo(tip, type);
        AppRun.returnTo(type, main);
    }

    /** The network entry's start: the QR screen shown to the camera, its "connected" tapped, the waiting screen. */
    private ScanQRCodeActivity qr;

    /**
     * Needs wifiEntry to have run, since it starts from one. It leaves qr set, and the timeout
     * test later returns to it.
     */
    private ApConnectSetActivity qrShownToCamera() {
        AppRun.click(one, R.id.start_wifi_config);
        qr = AppRun.next(one, ScanQRCodeActivity.class);
        showToCamera(qr);
        AppRun.click(qr, R.id.ll_scan_qrcode_success); // the camera said it is connected
        AppRun.click(qr, R.id.btn_next);
        return AppRun.next(qr, ApConnectSetActivity.class);
    }

    /** The camera looks at the QR code the screen shows. */
    static void showToCamera(ScanQRCodeActivity qr) {
        AppRun.settle(); // the user turns the phone to the camera: the list's own syncs have their answers
        // The casts hold only while the QR image view holds a BitmapDrawable; any other drawable
        // throws ClassCastException here.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // One int per pixel, so a 300 by 300 code takes 90000 entries. getPixels uses the width as
        // stride, so argb[y * width + x] is the pixel at (x, y).
        int[] argb = new int[code.getWidth() * code.getHeight()];
        code.getPixels(argb, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Width and height travel with the flat array, since the array alone does not tell where
        // one row ends.
        Provisioning.showQRCode(argb, code.getWidth(), code.getHeight());
    }

    @Test
    public void qrCodeShownToTheCameraPutsItOnWifiAndAddsIt() {
        MainActivity main = AccountTest.register("qr@example.com", "secret123");
        CommUtil.setValueForString(main, "gcm_token", "push-token-1"); // a push token stored: the camera is mapped
        // The same "os" value, "1", that PushTest expects the push service to save next to its
        // token.
        CommUtil.setValueForString(main, "os", "1");
        AddTypeActivity type = DeviceTest.addTypes(main);
        wifiEntry(type, R.id.ll_1, "HomeNet", "homepass1");
        ApConnectSetActivity wait = qrShownToCamera();
        // The waiting screen returns to the QR screen, which then stands as the way's screen for
        // backToList.
        AppRun.returnTo(wait, qr);
        backToList(qr, type, main);

        // Passes once the list holds exactly two rows: the camera named IPCAM shown as connected,
        // then the "ad" row. An extra or missing row keeps it waiting.
        AppRun.waitFor("the new camera online", () -> AppRun.rows(main).equals(Arrays.asList(
                "IPCAM: " + main.getString(R.string.connstus_connected), "ad")));
        // The owner on the server must be the id of the account just registered, not merely some
        // account.
        assertEquals(server.accounts.find("qr@example.com").id, server.devices.find(NEW_CAMERA).owner);
        // Exactly one mapping, made from the token stored above; none or two fail.
        assertEquals(1, server.devices.mappingsOf(NEW_CAMERA).size());
    }

    @Test
    public void soundWaveHeardByTheCameraPutsItOnWifiAndAddsIt() {
        MainActivity main = AccountTest.register("sound@example.com", "secret123");
        AddTypeActivity type = DeviceTest.addTypes(main);
        // ll_3 leads to the sound way: the start button then opens WifiConfigSetActivity instead
        // of the QR screen.
        wifiEntry(type, R.id.ll_3, "HomeNet", "homepass1");
        AppRun.click(one, R.id.start_wifi_config);
        WifiConfigSetActivity sound = AppRun.next(one, WifiConfigSetActivity.class);
        // The camera hears what the sound screen was started with, read from its SSID_PWD extra.
        Provisioning.hearSound(sound.getIntent().getStringExtra("SSID_PWD"));
        // No push token is stored in this test, so only the owner is checked, not the mappings.
        backToList(sound, type, main);

        AppRun.waitFor("the new camera online", () -> AppRun.rows(main).equals(Arrays.asList(
                "IPCAM: " + main.getString(R.string.connstus_connected), "ad")));
        assertEquals(server.accounts.find("sound@example.com").id, server.devices.find(NEW_CAMERA).owner);
    }

    @Test
    public void emptyNetworkNameIsRefused() {
        MainActivity main = AccountTest.register("nossid@example.com", "secret123");
        // An empty SSID with a valid password, so only the empty-name check can refuse.
        wifiEntry(DeviceTest.addTypes(main), R.id.ll_1, "", "homepass1");
        AppRun.click(one, R.id.start_wifi_config);
        assertEquals(one.getString(R.string.wifi_config_ssid_empty), AppRun.lastToast());
        // No next screen was started, so the entry screen stays in front.
        assertNull(AppRun.peekScreen(one));
    }

    @Test
    public void wrongWifiPasswordEndsInTheTimeoutMessage() {
        MainActivity main = AccountTest.register("wrongpwd@example.com", "secret123");
        wifiEntry(DeviceTest.addTypes(main), R.id.ll_1, "HomeNet", "wrongpass");
        ApConnectSetActivity wait = qrShownToCamera();
        // Idling 62 s steps 2 s past the 60 s deadline, so the countdown has surely run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62)); // the screen's 60 s countdown
        assertEquals(wait.getString(R.string.AP_Configured_fail), AppRun.dialogText());
        // After the OK and the return to the QR screen, that screen must be finishing too, and the
        // camera must not reach the list.
        AppRun.clickDialog(R.id.tv_ok);
        AppRun.returnTo(wait, qr);
        assertTrue(qr.isFinishing());
        assertNull(HostFragment.getHost(NEW_CAMERA));
    }

    @Test
    public void cameraBoundToAnotherAccountIsRefused() {
        MainActivity main = AccountTest.register("taken@example.com", "secret123");
        // Bound beforehand to account id 9999, not the one registered here; after the app's
        // attempt the owner must still be 9999.
        server.devices.bind(9999, NEW_CAMERA, "888888", "Theirs");
        wifiEntry(DeviceTest.addTypes(main), R.id.ll_1, "HomeNet", "homepass1");
        ApConnectSetActivity wait = qrShownToCamera();
        // The refusal follows the server's answer, which arrives later, so the dialog text is
        // polled rather than read once.
        AppRun.waitFor("the server's answer", () -> wait.getString(R.string.is_added).equals(AppRun.dialogText()));
        assertEquals(9999, server.devices.find(NEW_CAMERA).owner);
    }

    @Test
    public void bluetoothWriteOfTheNetworkPutsTheCameraOnWifiAndAddsIt() {
        MainActivity main = AccountTest.register("ble@example.com", "secret123");
        BluetoothAdapter radio = BluetoothAdapter.getDefaultAdapter();
        // The radio is switched on and the phone declared BLE-capable before the entry screen
        // opens.
        shadowOf(radio).setEnabled(true);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AddTypeActivity type = DeviceTest.addTypes(main);
        wifiEntry(type, R.id.ll_1, "HomeNet", "homepass1");
        // the screen asks for the Bluetooth permissions: refused, the user is told; allowed, the Bluetooth screen opens
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // The denied round comes first and leaves one in front, so the granted round clicks
            // the same title on the same screen.
            AppRun.click(one, R.id.bluetooch_title);
            ShadowActivity.PermissionsRequest asked = shadowOf(one).getLastRequestedPermission();
            // The request must name exactly these two permissions, in this order.
            assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), Arrays.asList(asked.requestedPermissions));
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // Granting them in the shadow application makes later permission checks agree with
                // the granted answer handed over below.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            // Robolectric records permission requests without answering them, so the result is
            // delivered by hand, one answer per requested permission.
            one.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
            shadowOf(Looper.getMainLooper()).idle();
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertEquals(one.getString(R.string.wifi_config_bluetooch_permission_reject), AppRun.lastToast());
                assertNull(AppRun.peekScreen(one));
            }
        }
        // The Bluetooth screen opens only after the granted round.
        adddevicewithbluetoochActivity ble = AppRun.next(one, adddevicewithbluetoochActivity.class);

        // the camera advertises itself; the screen lists it
        ShadowBluetoothLeScanner scanner = shadowOf(radio.getBluetoothLeScanner());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800)); // the screen starts its scan after 2.8 s
        // Polled until the screen has registered at least one scan callback with the shadow
        // scanner.
        AppRun.waitFor("the scan", () -> !scanner.getScanCallbacks().isEmpty());
        // The first name is set on a device made for a fixed address, so the scan result carries
        // that name.
        String name = Provisioning.bluetoothNames().get(0);
        BluetoothDevice camera = radio.getRemoteDevice("02:1A:11:00:00:0C");
        shadowOf(camera).setName(name);
        // Every registered callback gets the same result, with RSSI -50 and no scan record.
        for (ScanCallback cb : scanner.getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(camera, null, -50, 0));
        }
        ListView found = ble.findViewById(R.id.ls_add_host);
        // One advertised camera gives exactly one row; clicking it opens the GATT connection that
        // is read just below.
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found).performClick();

        // the camera's GATT service: a write characteristic 2B11 and a notify one with its CCCD
        BluetoothGatt gatt = shadowOf(camera).getBluetoothGatts().get(0);
        // The service and both characteristics are built by the test and reach the screen only
        // once added as discoverable.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("00001910-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(camera.getAddress()); // connected: MTU, services, notifications
        // the shadow confirms the notification switch at once, inside writeDescriptor, before the screen
        // has kept its write characteristic; a phone confirms it later: the confirmation comes again
        BluetoothGattDescriptor cccd = notify.getDescriptors().get(0);
        shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, cccd, BluetoothGatt.GATT_SUCCESS);
        // The camera's reply is built from the bytes the screen last wrote, set as the notify
        // value and delivered through onCharacteristicChanged as a phone would.
        notify.setValue(Provisioning.bluetoothWrite(name, shadowOf(gatt).getLatestWrittenBytes()));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);

        // ble is the way's screen here, so the return runs from it through the entry and tips to
        // the main list.
        backToList(ble, type, main);
        AppRun.waitFor("the new camera online", () -> AppRun.rows(main).equals(Arrays.asList(
                "IPCAM: " + main.getString(R.string.connstus_connected), "ad")));
        assertEquals(server.accounts.find("ble@example.com").id, server.devices.find(NEW_CAMERA).owner);
    }
}

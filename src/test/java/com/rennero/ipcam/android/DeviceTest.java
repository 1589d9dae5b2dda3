/*
 * Exercises adding and listing cameras on the devices tab, and provides the helpers that other
 * tests reuse to get a camera onto the list. scan opens the scanner from the toolbar and grants
 * the camera permission through the app's tip dialog the first time. It then skips the code or
 * types one, and returns the intent the app starts next. addTypes, addByDid and add build on scan.
 * The tests cover LAN and typed-DID adds, a fresh install restoring server devices, how a code
 * picks the next screen, the scanner preview, refused adds, and an expired token once the network
 * returns.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.freeman.ipcam.lib.control.IpCamManager;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.adddevice.AddHostActivity;
import com.rennero.ipcam.android.device.adddevice.AddTypeActivity;
import com.rennero.ipcam.android.device.adddevice.QRScannerActivity;
import com.rennero.ipcam.android.device.adddevice.WifiConfigTipActivity;
import com.rennero.ipcam.android.device.settings.HostSetting00Activity;
import com.rennero.ipcam.android.device.settings.TimeZoomSettingActivity;
import com.rennero.ipcam.android.mains.LoginActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.SplashScreenActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.TimeZone;

import stubs.server.StubServer;

/** The devices tab against the stub cloud and the camera stand-in: the list, adding cameras, token re-login. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private StubServer server;
    /**
     * The default time zone when the test is constructed. It is restored after each test because
     * one test changes it for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.freshInstall();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Devices tab: "+" (the camera permission asked and given the first time), the scanner, its result handed back. */
    static Intent scan(MainActivity main, String result) {
        shadowOf(main).clickMenuItem(R.id.action_add_host);
        // The permission is only asked while it is not granted. Once it has been granted, later
        // scans in the same test skip the dialog.
        if (main.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            assertEquals(main.getString(R.string.add_camera_permission_tip), AppRun.dialogText());
            AppRun.clickDialog(R.id.tv_right);
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
            // The grant is recorded before the result is delivered, so checkSelfPermission agrees
            // with the PERMISSION_GRANTED result passed to the activity.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        QRScannerActivity scanner = AppRun.next(main, QRScannerActivity.class);
        // A null result stands for pressing the no-QR-code button, which leads to the add-types
        // screen used by addTypes.
        if (result == null) {
            AppRun.click(scanner, R.id.btn_no_qrcode);
        } else {
            AppRun.type(scanner, R.id.et_qrcode, result);
            AppRun.click(scanner, R.id.return_scan_result);
        }
        AppRun.returnTo(scanner, main);
        // Callers that keep going pop this intent with getNextStartedActivity. A null return means
        // the scanned code opened nothing.
        return AppRun.peekScreen(main);
    }

    /** "+", then "no QR code": the screen of the ways to add a camera. */
    static AddTypeActivity addTypes(MainActivity main) {
        scan(main, null);
        return AppRun.next(main, AddTypeActivity.class);
    }

    /** Adds a camera by typing its DID (the 4G card), back to the list. */
    static void addByDid(MainActivity main, String did, String pwd, String name) {
        AddTypeActivity type = addTypes(main);
        // The ll_4 card leads to the add screen where the DID is typed in.
        AppRun.click(type, R.id.ll_4);
        AddHostActivity add = AppRun.next(type, AddHostActivity.class);
        add(add, did, pwd, name);
        AppRun.returnTo(add, type);
        AppRun.returnTo(type, main);
    }

    /** Fills in the add screen and presses its button. */
    static void add(AddHostActivity add, String did, String pwd, String name) {
        if (did != null) {
            AppRun.type(add, R.id.et_dev_did, did);
        }
        AppRun.type(add, R.id.et_add_pwd, pwd);
        AppRun.type(add, R.id.et_dev_name, name);
        // a user takes a moment to type: the list sync the main screen started on resume has its answer
        AppRun.settle();
        // A from_index of 1 presses the LAN button, and any other value presses btn_ok. An intent
        // without the extra counts as 1. For example, the typed-DID card asserted in the scanner
        // test carries 0, so it would use btn_ok.
        AppRun.click(add, add.getIntent().getIntExtra("from_index", 1) == 1 ? R.id.btn_ok_lan : R.id.btn_ok);
    }

    @Test
    public void addCameraByLanSearchAndByTypedDidThenBothOnline() {
        // This zone is expected to come back as GMT-3 on the camera's time screen at the end of
        // the test.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00")); // a phone three hours behind GMT
        MainActivity main = AccountTest.register("lan@example.com", "secret123");
        AppRun.waitFor("the empty list's add button", () -> main.findViewById(R.id.ll_add_btn).getVisibility() == View.VISIBLE);

        AddTypeActivity type = addTypes(main);
        AppRun.click(type, R.id.ll_2);
        AddHostActivity lan = AppRun.next(type, AddHostActivity.class);
        ListView found = lan.findViewById(R.id.ls_add_host);
        // The LAN search fills the list asynchronously, and exactly one camera is expected.
        AppRun.waitFor("the LAN search", () -> found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount()); // only the camera with net=lan
        // Clicking the found row copies its DID into the field, which is why add is called below
        // with a null DID to keep it.
        found.getAdapter().getView(0, null, found).performClick();
        assertEquals("EIOT-000002-BBBBB", ((EditText) lan.findViewById(R.id.et_dev_did)).getText().toString());
        add(lan, null, "888888", "Garage");
        AppRun.returnTo(lan, type);
        AppRun.returnTo(type, main);

        addByDid(main, "EIOT-000001-AAAAA ", "123456", "FrontDoor"); // typed with a trailing space

        String online = main.getString(R.string.connstus_connected);
        // The rows follow the order the cameras were added in, Garage first, and the ad row comes
        // last.
        AppRun.waitFor("both rows online", () -> AppRun.rows(main).equals(Arrays.asList(
                "Garage: " + online, "FrontDoor: " + online, "ad")));
        assertEquals(2, DatabaseHelper.getInstance(main).getDevList(0).size());
        assertEquals("Garage", server.devices.find("EIOT-000002-BBBBB").name);
        // the camera took the phone's time zone when it was added
        HostSetting00Activity hub = FeatureSettings1Test.hub(main, 1);
        TimeZoomSettingActivity time = FeatureSettings1Test.open(hub, R.id.rl_host_time_setting, TimeZoomSettingActivity.class);
        FeatureSettings1Test.shows(time, R.id.tv_dev_timezone_val, "GMT-3");
    }

    @Test
    public void freshInstallGetsTheAccountsDevicesBackAndDropsWhatTheServerNoLongerLists() throws Exception {
        AccountTest.register("fresh@example.com", "secret123");
        int user = server.accounts.find("fresh@example.com").id;
        // Binds two cameras to the account on the server only, then wipes the phone, so only the
        // server can bring them back at login.
        server.devices.bind(user, "EIOT-000001-AAAAA", "123456", "FrontDoor");
        server.devices.bind(user, "EIOT-000003-CCCCC", "000000", "Cabin");
        AppRun.freshInstall();

        MainActivity main = AccountTest.logIn(AccountTest.loginScreen(), "fresh@example.com", "secret123");
        AppRun.waitFor("the server's devices", () -> AppRun.rows(main).equals(Arrays.asList(
                "FrontDoor: " + main.getString(R.string.connstus_connected),
                "Cabin: " + main.getString(R.string.connstus_wrong_password), "ad")));
        assertEquals(2, DatabaseHelper.getInstance(main).getDevList(0).size());
        // The restore also saves the camera's model under the key made of its DID plus _model.
        assertEquals("IPC-S1", Util.getSharedPre(main, "EIOT-000001-AAAAA_model"));

        server.devices.unbind("EIOT-000003-CCCCC");
        SmartRefreshLayout refresh = main.findViewById(R.id.custom_view);
        // A pull-to-refresh resyncs with the server after the unbind.
        refresh.autoRefresh(0, 1, 1, false);
        // Also waits for the refresh to end, so the database and SDK checks do not race the sync.
        AppRun.waitFor("the list without it", () -> AppRun.rows(main).size() == 2 && !refresh.isRefreshing());
        assertEquals(1, DatabaseHelper.getInstance(main).getDevList(0).size());
        assertNull(IpCamManager.getInstance().getP2pApi("EIOT-000003-CCCCC"));
    }

    @Test
    public void scannerResultOpensTheScreenTheCodePicks() {
        MainActivity main = AccountTest.register("scan@example.com", "secret123");
        // The addway part picks the screen and the extras. For example, 100001 gives the add
        // screen with from_index 1 and net_mode 3, and 000001 gives from_index 0 and net_mode 2.
        Intent next = scan(main, "AIOT-PRODUCT&pid=EIOT-000002-BBBBB&addway=100001");
        assertEquals(AddHostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("EIOT-000002-BBBBB", next.getStringExtra("_did"));
        assertEquals(1, next.getIntExtra("from_index", -1));
        assertEquals(3, next.getIntExtra("net_mode", -1));
        // Pops the intent that scan only peeked at, so the next scan's result is not mixed up with
        // this one.
        shadowOf(main).getNextStartedActivity();

        next = scan(main, "AIOT-PRODUCT&pid=EIOT-000003-CCCCC&addway=000001");
        assertEquals(AddHostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("from_index", -1));
        assertEquals(2, next.getIntExtra("net_mode", -1));
        shadowOf(main).getNextStartedActivity();

        next = scan(main, "AIOT-PRODUCT&pid=EIOT-000009-ZZZZZ&addway=010100");
        assertEquals(WifiConfigTipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("net_mode", -1));
        shadowOf(main).getNextStartedActivity();

        // A code with the AIOT prefix but no product form opens the add-types screen, with the
        // whole code passed as the DID.
        next = scan(main, "AIOT-EIOT-000009-ZZZZZ");
        assertEquals(AddTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AIOT-EIOT-000009-ZZZZZ", next.getStringExtra("_did"));
        shadowOf(main).getNextStartedActivity();

        assertNull(scan(main, "AIOT-PRODUCT&pid=EIOT-000003-CCCCC&addway=1")); // too short to pick a way: nothing opens
        // A code without the AIOT prefix opens nothing and shows the invalid-code toast.
        assertNull(scan(main, "EIOT-000001-AAAAA"));
        assertEquals(main.getString(R.string.device_qrcode_invalid), AppRun.lastToast());
    }

    @Test
    public void scannerPreviewsThePhonesCameraWhileItIsShown() {
        MainActivity main = AccountTest.register("preview@example.com", "secret123");
        // Gives ShadowCamera a camera so that the scanner has one to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the phone's back camera
        // Granting up front skips the tip dialog that scan would otherwise handle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(main).clickMenuItem(R.id.action_add_host);
        QRScannerActivity scanner = AppRun.next(main, QRScannerActivity.class);
        BarcodeView camera = ((DecoratedBarcodeView) scanner.findViewById(R.id.zxingview)).getBarcodeView();
        // the preview is sized once the camera is open and set up
        AppRun.waitFor("the camera's preview", () -> camera.getPreviewFramingRect() != null);
        AppRun.click(scanner, R.id.btn_no_qrcode);
        AppRun.returnTo(scanner, main);
        // The phone's camera has to be closed once the scanner is destroyed.
        AppRun.destroy(scanner);
        assertTrue(camera.isCameraClosed());
    }

    @Test
    public void emptyDidWrongDevicePasswordAndCameraOfAnotherAccountAreRefused() {
        MainActivity main = AccountTest.register("refused@example.com", "secret123");
        // Binds the camera to a different owner id, so this account's add is refused with the
        // already-added dialog.
        server.devices.bind(9999, "EIOT-000003-CCCCC", "654321", "Cabin");
        AddTypeActivity type = addTypes(main);
        AppRun.click(type, R.id.ll_4);
        AddHostActivity add = AppRun.next(type, AddHostActivity.class);

        // An empty DID is refused with a toast.
        add(add, "", "123456", "FrontDoor");
        assertEquals(add.getString(R.string.host_add_input_notice_two), AppRun.lastToast());

        // A wrong device password fails at the camera login, and no host is created for it.
        add(add, "EIOT-000001-AAAAA", "000000", "FrontDoor");
        AppRun.waitFor("the login reply", () -> add.getString(R.string.connstus_wrong_password).equals(AppRun.lastToast()));
        assertNull(HostFragment.getHost("EIOT-000001-AAAAA"));

        add(add, "EIOT-000003-CCCCC", "654321", "Cabin");
        AppRun.waitFor("the server's answer", () -> add.getString(R.string.is_added_cloud).equals(AppRun.dialogText()));
        assertNull(HostFragment.getHost("EIOT-000003-CCCCC"));
        assertEquals(9999, server.devices.find("EIOT-000003-CCCCC").owner);
        // After all three refusals the add screen is still open for another try.
        assertTrue(!add.isFinishing());
    }

    @Test
    public void tokenRefusedWhenTheNetworkComesUpEndsAtTheLoginScreen() {
        Context context = RuntimeEnvironment.getApplication();
        AccountTest.register("expired@example.com", "secret123");
        Util.saveSharedPre(context, "token", "expired-token");
        // the app starts without a network: the token cannot be checked, the main screen opens
        System.setProperty("http.proxyPort", "1");
        MainActivity main = AppRun.next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), MainActivity.class);
        AppRun.waitFor("the network notice", () -> main.findViewById(R.id.rl_net_error).getVisibility() == View.VISIBLE);
        // Half a second of waiting lets the token check fail without a network before the network
        // comes back.
        long settle = System.currentTimeMillis() + 500;
        AppRun.waitFor("the token check without a network", () -> System.currentTimeMillis() > settle);
        server.useAsJvmProxy();

        // the network is back: the SDK reports it (as it does when the app sets it up on resume)
        IpCamManager.getInstance().setContext(context);
        // With the network back, the server refuses the saved token, and the app shows the
        // token-overdue dialog.
        AppRun.waitFor("the expired-token dialog", () -> main.getString(R.string.the_token_overdue_invalid).equals(AppRun.dialogText()));
        AppRun.clickDialog(R.id.tv_ok);
        AppRun.next(main, LoginActivity.class);
        // Confirming the dialog ends at the login screen, with the stored token cleared.
        assertEquals("", Util.getSharedPre(context, "token"));
    }
}

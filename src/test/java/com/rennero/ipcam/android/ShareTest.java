/*
 * Shares one camera from an owner account to a friend account, by typing the friend's account or
 * by the friend scanning the QR code the share screen shows. Both the owner's share list and what
 * the friend then sees are checked. Each test registers the friend first, wipes the app and
 * registers the owner, and later switches accounts with freshInstall and logIn. ownerWithCamera
 * waits for the camera's server id, openShare for the loading dialog to go, users lays the list
 * out to read its rows, and readQr decodes the shown code with ZXing. The QR test shortens the
 * server's code lifetime through a system property, which tearDown clears.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.device.settings.DeviceShareAccountActivity;
import com.rennero.ipcam.android.device.settings.DeviceShareActivity;
import com.rennero.ipcam.android.device.settings.HostSetting00Activity;
import com.rennero.ipcam.android.device.settings.DeviceShareQrcodeActivity;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** Sharing a camera with a second account: by account name, by QR code; access changed and share removed. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The one camera every test shares; setUp removes its binding, so each test binds it afresh.
     */
    private static final String DID = "EIOT-000001-AAAAA";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        server.devices.unbind(DID);
        AppRun.freshInstall();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails halfway, so a lifetime of 0 cannot leak into the next test.
        System.clearProperty("stubserver.shareCodeTtlMs");
    }

    /** The owner's main screen with the camera added, online and known to the server. */
    private static MainActivity ownerWithCamera(String owner) {
        MainActivity main = AccountTest.register(owner, "secret123");
        DeviceTest.addByDid(main, DID, "123456", "FrontDoor");
        // Only the first row is checked; the list also holds the "ad" row.
        AppRun.waitFor("the camera online", () -> AppRun.rows(main).get(0).equals("FrontDoor: " + main.getString(R.string.connstus_connected)));
        // pulled down: the list from the server gives the camera its server id
        ((SmartRefreshLayout) main.findViewById(R.id.custom_view)).autoRefresh(0, 1, 1, false);
        // remoteId stays "-1" until the server's list has given the camera its id.
        AppRun.waitFor("the camera on the server", () -> !HostFragment.getHost(DID).remoteId.equals("-1"));
        return main;
    }

    /** The row's share button: the share screen with its list fetched. */
    private static DeviceShareActivity openShare(MainActivity main) {
        // Its result is dropped; it runs before the holder lookup, which returns null for rows
        // that are not laid out.
        AppRun.rows(main);
        RecyclerView rv = main.findViewById(R.id.rv_host);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibtn_share).performClick();
        DeviceShareActivity share = AppRun.next(main, DeviceShareActivity.class);
        // Passes once there is no dialog or the latest one is hidden.
        AppRun.waitFor("the shared users", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return share;
    }

    /** The share screen's users as "name: access". */
    private static List<String> users(DeviceShareActivity share) {
        RecyclerView rv = share.findViewById(R.id.rv_had_shared_users);
        // Measured and laid out at 480 by 2000 px so the RecyclerView makes holders for its rows;
        // a row beyond that height has no holder and the lookup returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.tv_user_name)).getText() + ": " + ((TextView) row.findViewById(R.id.tv_access)).getText());
        }
        return rows;
    }

    private static String access(Activity a, int stringId) {
        // The share_access string, a colon with no space, the level's string, then " >"; with
        // "Access" and "Watch" this gives "Access:Watch >".
        return a.getString(R.string.share_access) + ":" + a.getString(stringId) + " >";
    }

    /** What a scanner reads from the QR code the screen shows. */
    private static String readQr(DeviceShareQrcodeActivity qr) throws Exception {
        ImageView iv = qr.findViewById(R.id.iv_qrcode);
        // The code is drawn later, so the view is polled until it holds a bitmap.
        AppRun.waitFor("the QR code", () -> iv.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells ZXing the image holds only the code, unrotated; an unreadable image
        // makes decode throw and fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void shareByAccountThenChangeAccessThenTheSecondAccountHasTheCamera() throws Exception {
        // The friend must already exist on the server; the wipe that follows drops the friend's
        // login before the owner registers.
        AccountTest.register("friend@example.com", "secret123");
        AppRun.freshInstall();
        MainActivity main = ownerWithCamera("owner@example.com");
        DeviceShareActivity share = openShare(main);
        // A new share screen lists nobody and shows its empty view.
        assertTrue(users(share).isEmpty());
        assertEquals(View.VISIBLE, share.findViewById(R.id.have_no_share).getVisibility());

        AppRun.click(share, R.id.rl_account_share);
        DeviceShareAccountActivity byAccount = AppRun.next(share, DeviceShareAccountActivity.class);
        AppRun.type(byAccount, R.id.et_account, "nobody@example.com");
        AppRun.click(byAccount, R.id.btn_ok);
        // An unknown account is refused with a toast, and the account screen stays open for the
        // next try.
        AppRun.waitFor("the unknown account refused", () -> byAccount.getString(R.string.share_invalid_user).equals(AppRun.lastToast()));
        AppRun.type(byAccount, R.id.et_account, "friend@example.com");
        AppRun.click(byAccount, R.id.btn_ok);
        // The valid account sends the screen back to the share list, where the friend appears with
        // the share_watch label.
        AppRun.returnTo(byAccount, share);
        AppRun.waitFor("the new share in the list", () -> users(share).equals(Collections.singletonList(
                "friend@example.com: " + access(share, R.string.share_watch))));

        // the row: the owner changes the access to "Watch only"
        RecyclerView rv = share.findViewById(R.id.rv_had_shared_users);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sound);
        // Searches the choices by their shown text rather than a fixed position; the index found
        // serves as both position and id for the click.
        int watchOnly = 0;
        while (!"Watch only".equals(((TextView) choices.getAdapter().getView(watchOnly, null, choices).findViewById(R.id.tv_sound)).getText().toString())) {
            watchOnly++;
        }
        choices.performItemClick(null, watchOnly, watchOnly);
        // tv_right confirms the choice; the label then turns to share_watch2.
        AppRun.clickDialog(R.id.tv_right);
        AppRun.waitFor("the access changed", () -> users(share).equals(Collections.singletonList(
                "friend@example.com: " + access(share, R.string.share_watch2))));

        AppRun.freshInstall();
        MainActivity friend = AccountTest.logIn(AccountTest.loginScreen(), "friend@example.com", "secret123");
        AppRun.waitFor("the shared camera", () -> AppRun.rows(friend).equals(Arrays.asList(
                "FrontDoor: " + friend.getString(R.string.connstus_connected), "ad")));
        deviceBean cam = HostFragment.getHost(DID);
        assertTrue(cam.isShareDevice);
        // Access 2 is the level stored after "Watch only"; the QR test expects the same value from
        // its code.
        assertEquals(2, cam.access);
        assertEquals(server.accounts.find("owner@example.com").id, cam.shareMasterId);
        // watching only: the camera's settings such as night vision are not offered
        RecyclerView rows = friend.findViewById(R.id.rv_host);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_setting).performClick();
        HostSetting00Activity hub = AppRun.next(friend, HostSetting00Activity.class);
        // The night-vision row is hidden at this access level.
        assertEquals(View.GONE, hub.findViewById(R.id.rl_host_live_infrared).getVisibility());
    }

    @Test
    public void qrCodeAcceptedBySecondAccountExpiredAndAlteredRefusedThenRemoved() throws Exception {
        AccountTest.register("friend2@example.com", "secret123");
        AppRun.freshInstall();
        MainActivity main = ownerWithCamera("owner2@example.com");
        DeviceShareActivity share = openShare(main);
        AppRun.click(share, R.id.rl_face_share);
        DeviceShareQrcodeActivity qr = AppRun.next(share, DeviceShareQrcodeActivity.class);
        String code = readQr(qr);

        AppRun.freshInstall();
        MainActivity friend = AccountTest.logIn(AccountTest.loginScreen(), "friend2@example.com", "secret123");
        AppRun.waitFor("the empty list", () -> friend.findViewById(R.id.ll_add_btn).getVisibility() == View.VISIBLE);
        // A lifetime of 0 ms makes the code expired by the time the friend scans it.
        System.setProperty("stubserver.shareCodeTtlMs", "0");
        DeviceTest.scan(friend, code);
        AppRun.waitFor("the expired code refused", () -> friend.getString(R.string.device_qrcode_expired).equals(AppRun.dialogText()));
        AppRun.clickDialog(R.id.tv_ok);
        // Cleared right after, so the later scans of the same code are judged by the usual
        // lifetime.
        System.clearProperty("stubserver.shareCodeTtlMs");

        // Decrypts the code, swaps "access":2 for "access":1 in its JSON and encrypts it again;
        // the app must report the result as invalid.
        DeviceTest.scan(friend, AESUtil.encryptData(AESUtil.decryptData(code).replace("\"access\":2", "\"access\":1")));
        AppRun.waitFor("the altered code refused", () -> friend.getString(R.string.device_qrcode_invalid).equals(AppRun.dialogText()));
        AppRun.clickDialog(R.id.tv_ok);

        // The untouched code now succeeds, since neither expiry nor alteration applies.
        DeviceTest.scan(friend, code);
        AppRun.waitFor("the shared camera", () -> AppRun.rows(friend).equals(Arrays.asList(
                "FrontDoor: " + friend.getString(R.string.connstus_connected), "ad")));
        assertTrue(HostFragment.getHost(DID).isShareDevice);
        // The code carries the owner's level, access 2.
        assertEquals(2, HostFragment.getHost(DID).access);

        // Back as the owner; the wipe and new login drop the friend's session.
        AppRun.freshInstall();
        MainActivity owner = AccountTest.logIn(AccountTest.loginScreen(), "owner2@example.com", "secret123");
        AppRun.waitFor("the camera online", () -> AppRun.rows(owner).get(0).equals("FrontDoor: " + owner.getString(R.string.connstus_connected))
                && !HostFragment.getHost(DID).remoteId.equals("-1"));
        DeviceShareActivity again = openShare(owner);
        // Exactly one user, the friend, with the share_watch2 label.
        assertEquals(Collections.singletonList("friend2@example.com: " + access(again, R.string.share_watch2)), users(again));

        RecyclerView rv = again.findViewById(R.id.rv_had_shared_users);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del_shared).performClick();
        // Deleting asks first; tv_right confirms.
        assertEquals(again.getString(R.string.share_cancel_tip), AppRun.dialogText());
        AppRun.clickDialog(R.id.tv_right);
        AppRun.waitFor("the share removed", () -> users(again).isEmpty() && again.findViewById(R.id.have_no_share).getVisibility() == View.VISIBLE);
        // The server keeps no share for the camera, not just an empty list on screen.
        assertTrue(server.shares.of(server.devices.find(DID)).isEmpty());
    }
}

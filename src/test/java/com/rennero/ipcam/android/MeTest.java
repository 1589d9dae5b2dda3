/*
 * Tests the me tab's account screens against the stub cloud. Each test registers a fresh account,
 * reaches a screen through me, acts on it, and then checks both what the app shows and what the
 * stub server holds, often by logging in again. Verification codes come from the stub server
 * through code, and refused checks that a login is turned down. The remaining tests cover the
 * device list style, the about screen's update and hidden ad switch, the customer-service chat
 * with a camera's model, and the policy pages.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.mains.LoginActivity;
import com.rennero.ipcam.android.mains.UserAgreementActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.usercenter.AboutViewActivity;
import com.rennero.ipcam.android.usercenter.CommonSettingActivity;
import com.rennero.ipcam.android.usercenter.ListStyleActivity;
import com.rennero.ipcam.android.usercenter.LiveCustomerServiceActivity;
import com.rennero.ipcam.android.usercenter.OnlineCustomerServiceActivity;
import com.rennero.ipcam.android.usercenter.PersonSettingsActivity;
import com.rennero.ipcam.android.usercenter.PrivacyPolicyActivity;
import com.rennero.ipcam.android.usercenter.Service4GActivity;
import com.rennero.ipcam.android.usercenter.UserManualActivity;
import com.rennero.ipcam.android.usercenter.PhoneNumberChangeActivity;
import com.rennero.ipcam.android.usercenter.PwdChangeActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The "me" tab's account jobs against the stub cloud: e-mail change, password change, log out, delete. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Shared stub cloud, used directly to bind a device to an account and to check what a deletion
     * removed.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.freshInstall();
    }

    /** The "me" tab, then one of its rows. */
    static <T extends Activity> T me(MainActivity main, int row, Class<T> screen) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        // The me tab is the bottom bar's child at index 3, clicked just above. The row is clicked
        // there, and next returns the screen it started, typed by the caller's class.
        AppRun.click(main, row);
        return AppRun.next(main, screen);
    }

    /** Asks for a code for the account on the screen's button and types what the stub server sent. */
    static void code(Activity screen, String account, int button, int field) {
        // The code sent before this request (null if none) is kept, so the wait below accepts only
        // a newer one.
        String before = StubServer.lastCode(account);
        AppRun.click(screen, button);
        // Requires a non-null code that differs from the saved one, so a code left by an earlier
        // request is never typed.
        AppRun.waitFor("the code for " + account, () -> StubServer.lastCode(account) != null && !StubServer.lastCode(account).equals(before)
                && !screen.findViewById(button).isEnabled()); // the app has the reply: its countdown runs
        AppRun.type(screen, field, StubServer.lastCode(account));
    }

    /**
     * Logs in from a new login screen with the given credentials. Expects the invalid-credentials
     * toast and no screen started after it.
     */
    static void refused(String account, String pwd) {
        LoginActivity login = AccountTest.loginScreen();
        AppRun.type(login, R.id.accountName, account);
        AppRun.type(login, R.id.accountPassword, pwd);
        AppRun.click(login, R.id.rl_login);
        AppRun.waitFor("the refusal", () -> login.getString(R.string.user_name_or_password_invalid).equals(AppRun.lastToast()));
        // peekScreen returning null means the login started no next activity, so the user stays on
        // the login screen.
        assertNull(AppRun.peekScreen(login));
    }

    @Test
    public void changeEmailThenLogInWithItAndAWrongCodeIsRefused() {
        MainActivity main = AccountTest.register("old@example.com", "secret123");
        PersonSettingsActivity profile = me(main, R.id.rl_user, PersonSettingsActivity.class);
        assertEquals("old@example.com", ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());
        AppRun.click(profile, R.id.rl_email);
        PhoneNumberChangeActivity change = AppRun.next(profile, PhoneNumberChangeActivity.class);

        // The first step proves the current address: the code is sent to the old address.
        code(change, "old@example.com", R.id.btn_get_vfcode, R.id.et_vfcode_in);
        String right = StubServer.lastCode("old@example.com");
        // Types a code that always differs from the right one. If the right code is "000000" it
        // types "111111"; otherwise it types "000000".
        AppRun.type(change, R.id.et_vfcode_in, right.equals("000000") ? "111111" : "000000");
        AppRun.click(change, R.id.btn_next);
        AppRun.waitFor("the refusal", () -> change.getString(R.string.verification_code_error).equals(AppRun.lastToast()));
        // After the refusal, the right code is typed over the wrong one on the same screen, and
        // the same button is pressed again.
        AppRun.type(change, R.id.et_vfcode_in, right);
        AppRun.click(change, R.id.btn_next);
        // Step two is a layout on this same activity, shown only after the first code is accepted.
        AppRun.waitFor("step two", () -> change.findViewById(R.id.ll_chang_pwd).getVisibility() == View.VISIBLE);

        // The new address goes into the field with this ID. The second code is then requested for
        // that new address.
        AppRun.type(change, R.id.et_new_pwd, "new@example.com");
        code(change, "new@example.com", R.id.btn_get_vfcode1, R.id.et_vfcode1);
        AppRun.click(change, R.id.btn_sure);
        AppRun.returnTo(change, profile);
        assertEquals("new@example.com", ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());

        // Logging in with the new address and the unchanged password shows that the server moved
        // the account.
        AccountTest.logIn(AccountTest.loginScreen(), "new@example.com", "secret123");
    }

    @Test
    public void changePasswordThenTheOldOneIsRefused() {
        MainActivity main = AccountTest.register("pwd@example.com", "secret123");
        PersonSettingsActivity profile = me(main, R.id.rl_user, PersonSettingsActivity.class);
        AppRun.click(profile, R.id.rl_pwd);
        PwdChangeActivity change = AppRun.next(profile, PwdChangeActivity.class);
        AppRun.type(change, R.id.et_old_pwd, "secret123");
        AppRun.type(change, R.id.et_new_pwd, "better456");
        AppRun.type(change, R.id.et_new_pwd1, "better456");
        AppRun.click(change, R.id.btn_next);
        // The password screen closes itself once the change is done. The old password is then
        // refused and the new one accepted.
        AppRun.waitFor("the change", change::isFinishing);

        refused("pwd@example.com", "secret123");
        AccountTest.logIn(AccountTest.loginScreen(), "pwd@example.com", "better456");
    }

    @Test
    public void logOutLandsOnTheLoginScreenAndSoDoesTheNextStart() {
        MainActivity main = AccountTest.register("out@example.com", "secret123");
        PersonSettingsActivity profile = me(main, R.id.rl_user, PersonSettingsActivity.class);
        AppRun.click(profile, R.id.tv_logout);
        // Confirms the logout on the dialog's right button.
        AppRun.clickDialog(R.id.tv_right);
        AppRun.next(profile, LoginActivity.class);
        // After logout the stored token reads as the empty string.
        assertEquals("", Util.getSharedPre(RuntimeEnvironment.getApplication(), "token"));
        // A newly built splash screen stands for the next app start. With no token stored, it must
        // lead to the login screen too.
        AppRun.next(org.robolectric.Robolectric.buildActivity(com.rennero.ipcam.android.mains.SplashScreenActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void deleteAccountThenItsLoginIsRefused() {
        MainActivity main = AccountTest.register("gone@example.com", "secret123");
        // Binds a device straight on the server, so the test can check that deleting the account
        // also removes its devices.
        server.devices.bind(server.accounts.find("gone@example.com").id, "EIOT-000004-DDDDD", "111111", "Shed");
        PersonSettingsActivity profile = me(main, R.id.rl_user, PersonSettingsActivity.class);
        AppRun.click(profile, R.id.rl_delete_account);
        // the confirmation by its text: the device list, refreshed meanwhile, may open a dialog of its own
        for (Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
            TextView mesg = d.findViewById(R.id.tv_mesg);
            if (d.isShowing() && mesg != null && profile.getString(R.string.user_delete_account_notice).contentEquals(mesg.getText())) {
                d.findViewById(R.id.tv_right).performClick();
            }
        }
        AppRun.next(profile, LoginActivity.class);
        // Both the account and its bound device must be gone from the stub server.
        assertNull(server.accounts.find("gone@example.com"));
        assertNull(server.devices.find("EIOT-000004-DDDDD"));
        refused("gone@example.com", "secret123");
    }

    @Test
    public void listStyleChangesTheDeviceRows() {
        MainActivity main = AccountTest.register("style@example.com", "secret123");
        DeviceTest.addByDid(main, "EIOT-000001-AAAAA", "123456", "FrontDoor");
        RecyclerView rows = main.findViewById(R.id.rv_host);
        // In the default small style, the row's picture area has this ID. Its width is kept to
        // compare after the switch.
        assertEquals(R.id.rl_index_content, row(main).getId());
        int small = row(main).getLayoutParams().width;
        CommonSettingActivity settings = me(main, R.id.rl_common_setting, CommonSettingActivity.class);
        // The settings row names the current style, which is small by default.
        assertEquals(settings.getString(R.string.user_small_image), ((TextView) settings.findViewById(R.id.tv_style)).getText().toString());
        AppRun.click(settings, R.id.rl_list_style);
        ListStyleActivity style = AppRun.next(settings, ListStyleActivity.class);
        AppRun.click(style, R.id.rl_list_big);
        // Clicking the big style applies it. Finishing the style screen returns to settings, which
        // must then name the big style.
        style.finish();
        AppRun.returnTo(style, settings);
        assertEquals(settings.getString(R.string.user_big_image), ((TextView) settings.findViewById(R.id.tv_style)).getText().toString());
        settings.finish();
        AppRun.returnTo(settings, main);
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(0).performClick();
        assertTrue(row(main).getLayoutParams().width != small); // the big row's picture spans the row
    }

    /** The first device row's picture area on the devices tab. */
    static View row(MainActivity main) {
        // AppRun.rows is called first and its result dropped, the same way PlaybackTest.playback
        // does before reading view holders.
        AppRun.rows(main);
        RecyclerView rv = main.findViewById(R.id.rv_host);
        // Fails with a NullPointerException if position 0 has no view holder.
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_index_content);
    }

    @Test
    public void aboutShowsTheVersionAndUpdateOpensTheStoreOfThePushPlatform() {
        MainActivity main = AccountTest.register("about@example.com", "secret123");
        AboutViewActivity about = me(main, R.id.rl_about, AboutViewActivity.class);
        // Only the ending is compared: the label must end with the build's version name.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().endsWith(BuildConfig.VERSION_NAME));
        AppRun.click(about, R.id.rl_app_update);
        // With the default "os" value, the update row just shows the sys_info_new toast.
        assertEquals(about.getString(R.string.sys_info_new), AppRun.lastToast());
        CommUtil.setValueForString(about, "os", "1"); // push by FCM: the phone has Google Play
        // The shadow package manager gets a Play store activity with a market-scheme VIEW filter,
        // so the store intent has an activity to resolve to.
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(play);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(play, market);
        AppRun.click(about, R.id.rl_app_update);
        // The intent started by the second update click must target the store package and carry a
        // details link for this app's package name.
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=" + about.getPackageName(), store.getDataString());
        // Five taps on the feedback row make the hidden ad manager row visible.
        for (int i = 0; i < 5; i++) {
            AppRun.click(about, R.id.tv_feedback);
        }
        assertEquals(View.VISIBLE, about.findViewById(R.id.rl_ad_manager).getVisibility());
        AppRun.click(about, R.id.switch_ads);
        // Toggling the ad switch stores 1 under iscloseAD.
        assertEquals(1, Util.getValueForInt(about, "iscloseAD"));
    }

    @Test
    public void customerServiceOpensTheChatWithTheChosenCamerasModel() throws Exception {
        MainActivity main = AccountTest.register("help@example.com", "secret123");
        DeviceTest.addByDid(main, "EIOT-000001-AAAAA", "123456", "FrontDoor");
        // The camera's model is saved under the DID plus "_model". The chat is opened only after
        // that value is non-empty.
        AppRun.waitFor("the camera's model", () -> !Util.getSharedPre(main, "EIOT-000001-AAAAA_model").isEmpty());
        OnlineCustomerServiceActivity service = me(main, R.id.rl_customer_service, OnlineCustomerServiceActivity.class);
        RecyclerView devices = service.findViewById(R.id.rv_host);
        // Measures and lays out the list at 480 by 800 so position 0 has a view holder to click.
        // Without layout, findViewHolderForAdapterPosition returns null.
        devices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 480, 800);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        LiveCustomerServiceActivity chat = AppRun.next(service, LiveCustomerServiceActivity.class);
        // Fetches the page at the chat WebView's last loaded URL, which must name the chosen
        // camera's DID, model and firmware.
        String page = AppRun.fetch(shadowOf((WebView) chat.findViewById(R.id.wv_customer_service)).getLastLoadedUrl());
        assertTrue(page, page.contains("EIOT-000001-AAAAA, model IPC-S1, firmware 1.2.10"));
    }

    @Test
    public void eachPolicyPageLoadsItsText() throws Exception {
        MainActivity main = AccountTest.register("pages@example.com", "secret123");
        // Each entry holds the me-tab row, the screen class it opens, and the heading expected in
        // that screen's page.
        Object[][] pages = {{R.id.rl_user_manual, UserManualActivity.class, "User Manual"},
                {R.id.rl_user_agreement, UserAgreementActivity.class, "User Service Agreement"},
                {R.id.rl_privacy_policy, PrivacyPolicyActivity.class, "Privacy Policy"}};
        for (Object[] p : pages) {
            // The cast is unchecked because the class sits in an Object array.
            @SuppressWarnings("unchecked")
            Activity page = me(main, (Integer) p[0], (Class<Activity>) p[1]);
            WebView web = AppRun.find(page, WebView.class);
            assertTrue(AppRun.fetch(shadowOf(web).getLastLoadedUrl()).contains("<h2>" + p[2] + "</h2>"));
            // Each page is finished and main resumed before the next row is clicked.
            page.finish();
            AppRun.returnTo(page, main);
        }
        Service4GActivity g4 = me(main, R.id.tv_4g, Service4GActivity.class);
        // The 4G screen only has to be shown; its content is not checked.
        assertTrue(g4.getWindow().getDecorView().isShown());
    }
}

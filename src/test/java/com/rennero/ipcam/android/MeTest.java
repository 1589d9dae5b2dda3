package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.LoginActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.usercenter.PersonSettingsActivity;
import com.rennero.ipcam.android.usercenter.PhoneNumberChangeActivity;
import com.rennero.ipcam.android.usercenter.PwdChangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The "me" tab's account jobs against the stub cloud: e-mail change, password change, log out, delete. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.freshInstall();
    }

    /** The "me" tab, then one of its rows. */
    static <T extends Activity> T me(MainActivity main, int row, Class<T> screen) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        AppRun.click(main, row);
        return AppRun.next(main, screen);
    }

    /** Asks for a code for the account on the screen's button and types what the stub server sent. */
    static void code(Activity screen, String account, int button, int field) {
        String before = StubServer.lastCode(account);
        AppRun.click(screen, button);
        AppRun.waitFor("the code for " + account, () -> StubServer.lastCode(account) != null && !StubServer.lastCode(account).equals(before)
                && !screen.findViewById(button).isEnabled()); // the app has the reply: its countdown runs
        AppRun.type(screen, field, StubServer.lastCode(account));
    }

    static void refused(String account, String pwd) {
        LoginActivity login = AccountTest.loginScreen();
        AppRun.type(login, R.id.accountName, account);
        AppRun.type(login, R.id.accountPassword, pwd);
        AppRun.click(login, R.id.rl_login);
        AppRun.waitFor("the refusal", () -> login.getString(R.string.user_name_or_password_invalid).equals(AppRun.lastToast()));
        assertNull(AppRun.peekScreen(login));
    }

    @Test
    public void changeEmailThenLogInWithItAndAWrongCodeIsRefused() {
        MainActivity main = AccountTest.register("old@example.com", "secret123");
        PersonSettingsActivity profile = me(main, R.id.rl_user, PersonSettingsActivity.class);
        assertEquals("old@example.com", ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());
        AppRun.click(profile, R.id.rl_email);
        PhoneNumberChangeActivity change = AppRun.next(profile, PhoneNumberChangeActivity.class);

        code(change, "old@example.com", R.id.btn_get_vfcode, R.id.et_vfcode_in);
        String right = StubServer.lastCode("old@example.com");
        AppRun.type(change, R.id.et_vfcode_in, right.equals("000000") ? "111111" : "000000");
        AppRun.click(change, R.id.btn_next);
        AppRun.waitFor("the refusal", () -> change.getString(R.string.verification_code_error).equals(AppRun.lastToast()));
        AppRun.type(change, R.id.et_vfcode_in, right);
        AppRun.click(change, R.id.btn_next);
        AppRun.waitFor("step two", () -> change.findViewById(R.id.ll_chang_pwd).getVisibility() == View.VISIBLE);

        AppRun.type(change, R.id.et_new_pwd, "new@example.com");
        code(change, "new@example.com", R.id.btn_get_vfcode1, R.id.et_vfcode1);
        AppRun.click(change, R.id.btn_sure);
        AppRun.returnTo(change, profile);
        assertEquals("new@example.com", ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());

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
        AppRun.waitFor("the change", change::isFinishing);

        refused("pwd@example.com", "secret123");
        AccountTest.logIn(AccountTest.loginScreen(), "pwd@example.com", "better456");
    }

    @Test
    public void logOutLandsOnTheLoginScreenAndSoDoesTheNextStart() {
        MainActivity main = AccountTest.register("out@example.com", "secret123");
        PersonSettingsActivity profile = me(main, R.id.rl_user, PersonSettingsActivity.class);
        AppRun.click(profile, R.id.tv_logout);
        AppRun.clickDialog(R.id.tv_right);
        AppRun.next(profile, LoginActivity.class);
        assertEquals("", Util.getSharedPre(RuntimeEnvironment.getApplication(), "token"));
        AppRun.next(org.robolectric.Robolectric.buildActivity(com.rennero.ipcam.android.mains.SplashScreenActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void deleteAccountThenItsLoginIsRefused() {
        MainActivity main = AccountTest.register("gone@example.com", "secret123");
        server.devices.bind(server.accounts.find("gone@example.com").id, "EIOT-000004-DDDDD", "111111", "Shed");
        PersonSettingsActivity profile = me(main, R.id.rl_user, PersonSettingsActivity.class);
        AppRun.click(profile, R.id.rl_delete_account);
        AppRun.clickDialog(R.id.tv_right);
        AppRun.next(profile, LoginActivity.class);
        assertNull(server.accounts.find("gone@example.com"));
        assertNull(server.devices.find("EIOT-000004-DDDDD"));
        refused("gone@example.com", "secret123");
    }
}

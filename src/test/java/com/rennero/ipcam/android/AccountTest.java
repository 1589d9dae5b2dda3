/*
 * Drives the account screens end to end under Robolectric against the stub cloud server. The
 * static helpers reach the login screen through the splash screen, register with the code the
 * server recorded, log in, and pick a region from the country list. The tests chain these helpers,
 * and AccountTest's helpers are also called by other tests. Each test uses its own address and
 * starts from setUp, and AppRun.next follows every screen change by waiting for the started
 * intent.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.mains.CountryCodeActivity;
import com.rennero.ipcam.android.mains.ForgetPWDActivity;
import com.rennero.ipcam.android.mains.LoginActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.RegisterActivity;
import com.rennero.ipcam.android.mains.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

import java.util.Locale;

/** Accounts against the stub cloud: register, log in, wrong password, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // server() starts the stub server on first use and points the JVM's HTTP at it.
        // freshInstall() then clears singletons and static flags left in memory by an earlier
        // test.
        AppRun.server();
        AppRun.freshInstall();
    }

    /** The app's start with no stored token (as after logging out). */
    static LoginActivity loginScreen() {
        // An empty token sends the splash to LoginActivity. Writing it first also undoes the
        // session a preceding register or logIn stored.
        Util.saveSharedPre(RuntimeEnvironment.getApplication(), "token", "");
        return AppRun.next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), LoginActivity.class);
    }

    /** From the app's start: login screen, register link, code by "mail", register; lands on the main screen. */
    static MainActivity register(String account, String pwd) {
        LoginActivity login = loginScreen();
        AppRun.click(login, R.id.tv_register);
        RegisterActivity reg = AppRun.next(login, RegisterActivity.class);
        AppRun.type(reg, R.id.et_login_name, account);
        AppRun.type(reg, R.id.et_login_pwd, pwd);
        AppRun.click(reg, R.id.btn_get_vfcode);
        // First the server must hold a code for this account, then the button must be disabled.
        // That means the app has handled the reply and started its countdown before the code is
        // typed.
        AppRun.waitFor("the code", () -> StubServer.lastCode(account) != null);
        AppRun.waitFor("the countdown", () -> !reg.findViewById(R.id.btn_get_vfcode).isEnabled());
        AppRun.type(reg, R.id.et_vfcode, StubServer.lastCode(account));
        AppRun.click(reg, R.id.iv_check);
        AppRun.click(reg, R.id.btn_reg);
        // next() pauses the register screen and builds MainActivity from its started intent. It
        // fails if any other screen starts.
        return AppRun.next(reg, MainActivity.class);
    }

    static MainActivity logIn(LoginActivity login, String account, String pwd) {
        AppRun.type(login, R.id.accountName, account);
        AppRun.type(login, R.id.accountPassword, pwd);
        AppRun.click(login, R.id.rl_login);
        return AppRun.next(login, MainActivity.class);
    }

    @Test
    public void registerThenLogIn() {
        assertNotNull(register("anna@example.com", "secret123"));
        assertNotNull(logIn(loginScreen(), "anna@example.com", "secret123"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        register("bert@example.com", "secret123");
        LoginActivity login = loginScreen();
        AppRun.type(login, R.id.accountName, "bert@example.com");
        AppRun.type(login, R.id.accountPassword, "wrong-one");
        AppRun.click(login, R.id.rl_login);
        // A refusal shows only a toast, so the test waits on the toast text, then checks the login
        // screen is still open.
        AppRun.waitFor("the refusal", () -> login.getString(R.string.user_name_or_password_invalid).equals(AppRun.lastToast()));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() {
        register("carl@example.com", "secret123");
        // The registration code is kept so the wait below can tell when the reset request has
        // produced a different one.
        String first = StubServer.lastCode("carl@example.com");
        LoginActivity login = loginScreen();
        AppRun.click(login, R.id.tv_forget_pwd);
        ForgetPWDActivity forget = AppRun.next(login, ForgetPWDActivity.class);
        AppRun.type(forget, R.id.et_account, "carl@example.com");
        AppRun.click(forget, R.id.btn_get_vfcode);
        AppRun.waitFor("a new code", () -> !first.equals(StubServer.lastCode("carl@example.com")));
        AppRun.waitFor("the countdown", () -> !forget.findViewById(R.id.btn_get_vfcode).isEnabled());
        AppRun.type(forget, R.id.et_vfcode_in, StubServer.lastCode("carl@example.com"));
        AppRun.click(forget, R.id.btn_next);
        // The password step becomes visible only after the code is accepted. The new password then
        // goes into both fields.
        AppRun.waitFor("step two", () -> forget.findViewById(R.id.ll_chang_pwd).getVisibility() == View.VISIBLE);
        AppRun.type(forget, R.id.et_old_pwd, "newpass456");
        AppRun.type(forget, R.id.et_new_pwd, "newpass456");
        AppRun.click(forget, R.id.btn_sure_pwd);
        // The reset screen finishing is the sign that the server accepted the new password.
        AppRun.waitFor("the reset", forget::isFinishing);

        assertNotNull(logIn(loginScreen(), "carl@example.com", "newpass456"));
        LoginActivity again = loginScreen();
        AppRun.type(again, R.id.accountName, "carl@example.com");
        AppRun.type(again, R.id.accountPassword, "secret123");
        AppRun.click(again, R.id.rl_login);
        AppRun.waitFor("the refusal", () -> again.getString(R.string.user_name_or_password_invalid).equals(AppRun.lastToast()));
        // The old password now gets the refusal toast, and no screen is started at all.
        assertEquals(null, org.robolectric.Shadows.shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void phoneOfACountryOutsideTheTableRegistersAndOpensThePasswordReset() {
        Locale before = Locale.getDefault();
        // The finally block puts the earlier default back, so the changed locale cannot leak into
        // later tests in the same JVM.
        Locale.setDefault(new Locale("en", "VA")); // in no entry of the country table, no region saved
        try {
            assertNotNull(register("eva@example.com", "secret123"));
            LoginActivity login = loginScreen();
            AppRun.click(login, R.id.tv_forget_pwd);
            assertNotNull(AppRun.next(login, ForgetPWDActivity.class));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void regionChosenAtLoginPicksTheServersAtTheNextStart() {
        register("dora@example.com", "secret123");
        // The domain starts as the oversea one, and choosing China switches it at once, before
        // logging in.
        assertEquals(HttpConfig.DOMAIN_OVERSEA, HttpConfig.DOMAIN);
        LoginActivity login = chooseRegion(loginScreen(), "China");
        assertEquals(HttpConfig.DOMAIN_CHINA, HttpConfig.DOMAIN);
        logIn(login, "dora@example.com", "secret123");

        // Resetting the in-memory domain means the China domain after the next start must come
        // from what was stored during login.
        HttpConfig.switchToOversea();
        // The token from the login is still stored, so the splash goes straight to MainActivity.
        AppRun.next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), MainActivity.class);
        assertEquals(HttpConfig.DOMAIN_CHINA, HttpConfig.DOMAIN);
    }

    /** The login screen's region row: the country list, the named country chosen, handed back. */
    static LoginActivity chooseRegion(LoginActivity login, String country) {
        AppRun.click(login, R.id.ll_region);
        // The intent is taken off the queue so it both starts the country screen and serves as the
        // request that receiveResult answers.
        Intent request = shadowOf(login).getNextStartedActivity();
        CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class, request).setup().get();
        RecyclerView rv = countries.findViewById(R.id.rv);
        // Each position is scrolled to and laid out at 480x800 so its view holder exists to read.
        // The loop ends once a click has finished the country screen or the rows run out.
        for (int i = 0; i < rv.getAdapter().getItemCount() && !countries.isFinishing(); i++) {
            rv.scrollToPosition(i);
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(i);
            if (country.equals(((TextView) row.itemView.findViewById(R.id.tv_country_name)).getText().toString())) {
                row.itemView.findViewById(R.id.content).performClick();
            }
        }
        // Gives the country screen's result to the login screen as onActivityResult would receive
        // it.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        return login;
    }
}

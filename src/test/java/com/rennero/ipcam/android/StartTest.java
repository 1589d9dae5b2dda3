/*
 * Starts the app from its splash screen and follows where it goes: to login with no stored token,
 * to the main screen with a valid one, and back to login with a token the server does not accept.
 * The first test also saves a picture of the screen, and if system properties name an account and
 * cameras it builds that logged-in main screen first. The second also walks every bottom tab and
 * recreates the main screen to check that its pages survive.
 */
package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.LoginActivity;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.SplashScreenActivity;
import com.rennero.ipcam.android.mains.fragment.AlbumVideoFragment;
import com.rennero.ipcam.android.mains.fragment.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The launcher: to the login screen without a stored token, to the main screen with a valid one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        AppRun.freshInstall();
    }

    @Test
    public void startWithoutTokenShowsLogin() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        LoginActivity login = AppRun.next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        // The screen.png property sets the picture's path; otherwise it is
        // target/start-screen.png.
        String png = System.getProperty("screen.png", "target/start-screen.png");
        String account = System.getProperty("start.account");
        // Without start.account the test stops at a picture of the login screen.
        if (account == null) {
            AppRun.show(login, png);
            return;
        }
        // a logged-in user's main screen: log in (registering first if the server does not know the
        // account), add the cameras given as DID:password:name that the list lacks, show the devices tab
        String pwd = System.getProperty("start.password", "secret123");
        // An account the server does not know is registered; a known one logs in on the login
        // screen already open.
        MainActivity main = AppRun.server().accounts.find(account) == null ? AccountTest.register(account, pwd)
                : AccountTest.logIn(login, account, pwd);
        // Waits until the network error view is hidden and the list shows either rows or the add
        // button of an empty list.
        AppRun.waitFor("the device list", () -> main.findViewById(R.id.rl_net_error).getVisibility() != View.VISIBLE
                && (!HostFragment.mHostDatas.isEmpty() || main.findViewById(R.id.ll_add_btn).getVisibility() == View.VISIBLE));
        // Entries are comma-separated DID:password:name triples, such as "X:123456:Front". The
        // default "" yields one empty entry, which splits into one part and is skipped, as is any
        // entry without exactly three parts.
        for (String camera : System.getProperty("start.cameras", "").split(",")) {
            String[] c = camera.split(":");
            // Cameras the list already shows are not added again.
            if (c.length == 3 && HostFragment.getHost(c[0]) == null) {
                DeviceTest.addByDid(main, c[0], c[1], c[2]);
            }
        }
        // Polled until no device has online equal to 1.
        AppRun.waitFor("the rows' states", () -> {
            for (deviceBean d : HostFragment.mHostDatas) {
                if (d.online == 1) {
                    return false;
                }
            }
            return true;
        });
        AppRun.show(main, png);
    }

    @Test
    public void startWithValidTokenOpensMainWithItsTabsAndStaleTokenLogin() {
        Context context = RuntimeEnvironment.getApplication();
        AccountTest.register("tokenuser@example.com", "secret123");

        MainActivity main = AppRun.next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), MainActivity.class);
        // The splash leaves the token flag set and the registered account's email stored.
        assertTrue(Util.isgettoken);
        assertEquals("tokenuser@example.com", Util.user_email);
        // every bottom tab opens its page
        ViewGroup tabs = main.findViewById(R.id.bottom_bar);
        assertEquals(4, tabs.getChildCount());
        // Tabs are clicked from last to first; after each click and idle, that index must be
        // current and its page resumed.
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, MainActivity.curindex);
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).isResumed());
        }
        // turned sideways on the album: the screen is made again over its kept pages, one page shows and the device tab is the list's
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        turned.get().selectTab(2);
        turned.recreate();
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.realtabcontent)).getChildCount());
        // The static fragment instance must point at the new activity, not the destroyed one.
        assertSame(turned.get(), HostFragment.hostFragmentInstance.getActivity());
        // the album page it was on switches to the videos
        turned.get().selectTab(2);
        // tv_video is the album page's switch to its videos.
        AppRun.click(turned.get(), R.id.tv_video);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(turned.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AlbumVideoFragment && f.isVisible()));

        // A token the server does not know sends the splash to login, and the stored token must be
        // cleared to "".
        Util.saveSharedPre(context, "token", "no-such-token");
        AppRun.next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), LoginActivity.class);
        assertEquals("", Util.getSharedPre(context, "token"));
    }
}

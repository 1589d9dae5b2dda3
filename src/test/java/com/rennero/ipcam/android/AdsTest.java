package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.SplashScreenActivity;
import com.rennero.ipcam.android.usercenter.AboutViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** In-app ads: the splash ad and the list's ad for a user with no purchase, both gone after About's hidden switch. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        AppRun.freshInstall();
    }

    /** The launcher started again, with the ad on its screen when it shows one. */
    private static SplashScreenActivity start() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static String splashAd(SplashScreenActivity splash) {
        ViewGroup layout = splash.findViewById(R.id.splashLayout);
        // the logo and the app's name, then the ad when one shows
        return layout.getChildCount() > 2 ? ((TextView) layout.getChildAt(2)).getText().toString() : null;
    }

    @Test
    public void splashAndListAdsShowWithoutPurchaseAndGoAfterTheHiddenSwitch() {
        MainActivity main = AccountTest.register("ads@example.com", "secret123");
        DeviceTest.addByDid(main, "EIOT-000001-AAAAA", "123456", "FrontDoor");
        AppRun.waitFor("the row online", () -> AppRun.rows(main).get(0).equals("FrontDoor: " + main.getString(R.string.connstus_connected)));
        assertEquals("ad", AppRun.rows(main).get(1));

        // the next start shows the splash ad for its time, then the main screen
        SplashScreenActivity splash = start();
        assertEquals("Ad", splashAd(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(AppRun.peekScreen(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity again = AppRun.next(splash, MainActivity.class);
        AppRun.waitFor("the list", () -> AppRun.rows(again).size() == 2);

        // About: five taps on feedback show the ad switch; turned off, the ads stay away
        AboutViewActivity about = MeTest.me(again, R.id.rl_about, AboutViewActivity.class);
        for (int i = 0; i < 5; i++) {
            AppRun.click(about, R.id.tv_feedback);
        }
        AppRun.click(about, R.id.switch_ads);
        about.getOnBackPressedDispatcher().onBackPressed();
        AppRun.returnTo(about, again);
        ((ViewGroup) again.findViewById(R.id.bottom_bar)).getChildAt(0).performClick();
        assertEquals(Arrays.asList("FrontDoor: " + main.getString(R.string.connstus_connected)), AppRun.rows(again));
        SplashScreenActivity noAd = start();
        assertNull(splashAd(noAd));
        AppRun.next(noAd, MainActivity.class);
    }
}

/*
 * Decides the first real screen and keeps the splash up until it may leave. onCreate may start the
 * splash ad, selects the server region, and then either routes to login at once or posts a
 * token-login request whose reply arrives in mHandler. Every exit goes through goNext, which
 * records the target in pendingNext and holds it while adLoading is true or the shown ad has not
 * yet had SPLASH_AD_MS. splashAdDone ends the wait and replays the held target, so the ad result
 * and the login reply may arrive in either order.
 */
package com.rennero.ipcam.android.mains;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.elvazo.ltsdk.core.LTAdSdk;
import com.elvazo.ltsdk.core.load.draw.LTAdDrawLoadListener;
import com.elvazo.ltsdk.core.load.draw.LTDrawAd;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.LtAdConfig;
import com.rennero.ipcam.android.commutil.LtAdInitializer;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Launcher. No stored token: to LoginActivity. A token: silent re-login by token, then MainActivity.
 * The splash ad shows first when the device list had cameras (isopenSplashAD) and ads are not off.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * The what-code handed to HttpSyncPostUtil for the token login; handleMessage ignores every
     * other code.
     */
    private static final int TOKEN_LOGIN_CODE = 1;
    // one per process: it registers itself with the process lifecycle
    private static AppLifecycleHandler appLifecycleHandler;
    // how long the splash ad stays before the next screen opens
    private static final long SPLASH_AD_MS = 3000;
    /**
     * True from loadSplashAd until splashAdDone; while it is set, goNext only records its target.
     */
    private boolean adLoading;
    /**
     * Uptime in milliseconds when the ad was shown, or 0 when no ad was shown or loading failed,
     * which means no display wait.
     */
    private long adShownAt;
    /**
     * The screen goNext was last asked for, which splashAdDone uses to continue an interrupted
     * exit.
     */
    private Class<?> pendingNext;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != TOKEN_LOGIN_CODE) {
                return;
            }
            // No reply: the local devices still work, so the main screen opens and HostFragment
            // refreshes the token when the network comes up.
            if (msg.obj != null) {
                httpResultBean<Map<String, String>> resultBean = new Gson().fromJson(msg.obj.toString(),
                        new TypeToken<httpResultBean<Map<String, String>>>() {
                        }.getType());
                if (resultBean == null) {
                    // an empty reply, as no reply
                    goNext(MainActivity.class);
                    return;
                }
                Log.i("aaaa", "splash token login:" + resultBean.getStatus());
                // With status "0" the user fields in Util are filled and control falls through to
                // MainActivity. "-3" clears the stored token and goes to login. Any other status
                // opens MainActivity without setting isgettoken.
                if ("0".equals(resultBean.getStatus())) {
                    Map<String, String> map = resultBean.getData();
                    Util.user_name = CommUtil.decode(map.get("name"));
                    Util.user_ip = map.get("ip");
                    Util.user_id = map.get("id");
                    Util.user_phone = map.get("phone");
                    Util.user_email = map.get("email");
                    Util.user_pwd = map.get("pwd");
                    Util.isgettoken = true;
                } else if ("-3".equals(resultBean.getStatus())) {
                    // 登录过期
                    Util.saveSharedPre(SplashScreenActivity.this, "token", "");
                    goNext(LoginActivity.class);
                    return;
                }
            }
            goNext(MainActivity.class);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        QuickstartPreferences.getInstance().init(getApplicationContext());
        LtAdInitializer.init(getApplicationContext());
        // Static, so only the first splash in a process creates it; a later launch in the same
        // process reuses it.
        if (appLifecycleHandler == null) {
            appLifecycleHandler = new AppLifecycleHandler();
        }
        // no ad after a purchase or the hidden switch (iscloseAD) or with an ad-free camera model
        if (CommUtil.getValueForInt(this, "isopenSplashAD") == 1 && CommUtil.getValueForInt(this, "iscloseAD") == 0
                && CommUtil.getValueForInt(this, "iscloseAD_fromModel") == 0) {
            // Called before the token check, so even the no-token route to login waits for the
            // ad's outcome.
            loadSplashAd();
        }

        // The region chosen at login picks the server set for every request after this.
        if (CommUtil.getValueForInt(this, "isOversea") == 1) {
            HttpConfig.switchToOversea();
        } else {
            HttpConfig.switchToChina();
        }
        String token = Util.getSharedPre(this, "token");
        // A missing or empty token goes straight to login, with no request sent.
        if (token == null || token.isEmpty()) {
            goNext(LoginActivity.class);
            return;
        }
        Map<String, String> mapParams = new HashMap<String, String>();
        // The stored token is sent as the tk field to the token-login URL, and the reply returns
        // to mHandler with TOKEN_LOGIN_CODE.
        mapParams.put("tk", token);
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", HttpConfig.API_USER_TOKEN_LOGIN_URL);
        new HttpSyncPostUtil(mHandler, TOKEN_LOGIN_CODE).execute(mapUrl, mapParams);
    }

    private void loadSplashAd() {
        // Set synchronously, before runWhenReady can defer anything, so a login reply that comes
        // back first finds adLoading true and waits instead of leaving.
        adLoading = true;
        LtAdInitializer.runWhenReady(getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                // If the ad SDK failed to initialise there is no ad, and splashAdDone(0) releases
                // any held screen without a display wait.
                if (!LTAdSdk.isInitSuccess()) {
                    splashAdDone(0);
                    return;
                }
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Asks for a single ad sized to the full screen in pixels.
                LTAdSlot slot = new LTAdSlot.Builder()
                        .setAdId(LtAdConfig.SPLASH_AD_ID)
                        .setRequestAdSize(metrics.widthPixels, metrics.heightPixels)
                        .setAdCount(1)
                        .build();
                LTAdSdk.getInstance().getLTAdDrawLoader(slot, new LTAdDrawLoadListener() {
                    @Override
                    public void onLoaded(LTDrawAd ltDrawAd) {
                        // The ad draws into splashLayout, and its display time is counted from
                        // this uptime stamp.
                        ltDrawAd.showAd((ViewGroup) findViewById(R.id.splashLayout));
                        splashAdDone(SystemClock.uptimeMillis());
                    }

                    @Override
                    public void onAdLoadFailed(int code, String message) {
                        Log.e("aaaa", "splash ad load failed: " + code + ", " + message);
                        // A failed load passes 0, so goNext does not hold for the display time.
                        splashAdDone(0);
                    }
                });
            }
        });
    }

    private void splashAdDone(long shownAt) {
        // adLoading is cleared before the replay, since goNext would otherwise return early again.
        // If no screen has been asked for yet, the later goNext call reads adShownAt itself.
        adLoading = false;
        adShownAt = shownAt;
        if (pendingNext != null) {
            goNext(pendingNext);
        }
    }

    private void goNext(final Class<?> next) {
        // the next screen waits for the splash ad to load and to stay its time
        pendingNext = next;
        // For example, with the ad shown at uptime 10000 and goNext called at 11200, left = 10000
        // + 3000 - 11200 = 1800, so the start is posted 1800 ms later. With adShownAt 0, left is
        // negative and the screen opens now.
        long left = adShownAt + SPLASH_AD_MS - SystemClock.uptimeMillis();
        // isFinishing turns any call that comes after the first successful start into a no-op.
        if (adLoading || isFinishing()) {
            return;
        } else if (adShownAt > 0 && left > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goNext(next);
                }
            }, left);
            return;
        }
        startActivity(new Intent(this, next));
        // A fade replaces the default window transition out of the splash.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}

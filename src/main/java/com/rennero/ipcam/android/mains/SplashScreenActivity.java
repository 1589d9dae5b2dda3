package com.rennero.ipcam.android.mains;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.LtAdInitializer;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Launcher. No stored token: to LoginActivity. A token: silent re-login by token, then MainActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final int TOKEN_LOGIN_CODE = 1;
    // one per process: it registers itself with the process lifecycle
    private static AppLifecycleHandler appLifecycleHandler;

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
                Log.i("aaaa", "splash token login:" + resultBean.getStatus());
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
        if (appLifecycleHandler == null) {
            appLifecycleHandler = new AppLifecycleHandler();
        }

        // The region chosen at login picks the server set for every request after this.
        if (CommUtil.getValueForInt(this, "isOversea") == 1) {
            HttpConfig.switchToOversea();
        } else {
            HttpConfig.switchToChina();
        }
        String token = Util.getSharedPre(this, "token");
        if (token == null || token.isEmpty()) {
            goNext(LoginActivity.class);
            return;
        }
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tk", token);
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", HttpConfig.API_USER_TOKEN_LOGIN_URL);
        new HttpSyncPostUtil(mHandler, TOKEN_LOGIN_CODE).execute(mapUrl, mapParams);
    }

    private void goNext(Class<?> next) {
        startActivity(new Intent(this, next));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}

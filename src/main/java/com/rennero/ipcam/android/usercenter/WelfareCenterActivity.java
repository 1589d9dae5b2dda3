/*
 * Hosts a web benefits page in a WebView and links it to rewarded video ads and device cloud
 * status. The page URL is built from the launching intent's "payload" extra, and the page calls
 * back into the activity through a JavaScript bridge. A showAd call stores the page's wcId and
 * loads one reward video; a verified reward sends a signed POST whose response returns on
 * mHandler, where state "0" reloads the page. wcId is shared state, so showAd must run before the
 * ad slot and the reward request read it. An exchangeSuccess call sends a cloud-status command to
 * the given device, updates its cached bean and reloads the page.
 */
package com.rennero.ipcam.android.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.GsonResultBeanForPc;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.LtAdInitializer;
import com.rennero.ipcam.android.commutil.WelfareSignUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.CloudNotifyFragment;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.elvazo.ltsdk.core.LTAdSdk;
import com.elvazo.ltsdk.core.load.rewardvideo.LTAdRewardVideoEventListener;
import com.elvazo.ltsdk.core.load.rewardvideo.LTAdRewardVideoLoadListener;
import com.elvazo.ltsdk.core.load.rewardvideo.LTRewardVideoAd;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WelfareCenterActivity extends AppCompatActivity {

    /**
     * Passed with mHandler to the reward POST and matched in handleMessage, so the two uses must
     * stay equal.
     */
    private static final int Reward_Video = 1;
    private TextView tv_title;
    /**
     * Full page URL, set by initHtmlCode and loaded by loadHtmlCode.
     */
    private String strHtml;

    private WebView wvDirectionForUse;
    private ProgressDialogMesg progress_dialog = null;

    /**
     * Null until the first onLoaded; kept only so onDestroy can release the ad.
     */
    private LTRewardVideoAd rewarded;

    /**
     * Set by the page's showAd call on the UI thread, then read by the ad slot ext and by
     * requestReward; it stays null if the page never calls showAd.
     */
    private String wcId;

    /**
     * Bound to the main looper, so handleMessage may touch the dialog, the WebView and messages on
     * screen whatever thread sends to it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Reward_Video: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // A null object shows the request-failed message; otherwise its toString text
                    // is parsed as the server result.
                    Object reward_object = msg.obj;
                    if (reward_object != null) {
                        Log.i("aaaa", "reward_object" + reward_object.toString());
                        Gson gson = new Gson();
                        GsonResultBeanForPc<String> RewardVideoResult = null;
                        try {
                            // The anonymous TypeToken keeps the String type argument, which a
                            // plain class literal would lose to erasure.
                            RewardVideoResult = gson.fromJson(reward_object.toString(),
                                    new TypeToken<GsonResultBeanForPc<String>>() {
                                    }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // a body that is no JSON result is a failed request
                        if (RewardVideoResult == null) {
                            IoCmd.showMesg(WelfareCenterActivity.this, getString(R.string.http_request_failed));
                            break;
                        }
                        String RewardVideoCodeState = RewardVideoResult.getState();
                        Log.i("aaaa", "RewardVideoCodeState = " + RewardVideoCodeState);
                        // Only state "0" counts as success: the page reloads so it fetches its
                        // content again, then the reward message shows; any other state is only
                        // logged.
                        if("0".equals(RewardVideoCodeState))
                        {
                            wvDirectionForUse.reload();
                            IoCmd.showMesg(WelfareCenterActivity.this, getString(R.string.reward_video_ad_receive_reward));
                        }
                    } else IoCmd.showMesg(WelfareCenterActivity.this, getString(R.string.http_request_failed));
                    break;
                }
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String payload = "";
        if (intent != null)
        {
            // The payload stays the empty string only when there is no intent; an intent without
            // the extra gives null.
            payload = intent.getStringExtra("payload");
        }
        setContentView(R.layout.activity_user_agreement);
        // This must run before loadHtmlCode, since it finds the WebView and installs the bridge
        // and client before the first load; initHtmlCode must set strHtml before that load too.
        initComponent();
        initHtmlCode(payload);
        loadHtmlCode();
        // Ad setup starts here; loadRewardedAd later waits for it through runWhenReady.
        LtAdInitializer.init(this);
        setupBackInterceptor();
    }

    @Override
    protected void onDestroy() {
        // rewarded is set only once an ad has loaded, so nothing is released before that.
        if (rewarded != null) rewarded.destroy();
        super.onDestroy();
    }

    /**
     * Shared by the toolbar arrow and the system back key: it steps back through WebView history
     * and closes the screen only when no history is left.
     */
    private void back() {
        if (wvDirectionForUse.canGoBack()) wvDirectionForUse.goBack();
        else finish();
    }

    private void setupBackInterceptor() {
        // Registered with the activity as lifecycle owner and enabled, so every back press goes to
        // back() instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back();
            }
        });
    }

    private void initComponent()
    {
        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.white);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.user_center_benefits_center));
        toolbar.setTitle("");

        this.setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        wvDirectionForUse = findViewById(R.id.wv_user_agreement);
        // Page scripts reach AMPSRewardJsObject under the name "webkit", as webkit.showAd(json)
        // and webkit.exchangeSuccess(did).
        wvDirectionForUse.addJavascriptInterface(new AMPSRewardJsObject(), "webkit");
        wvDirectionForUse.getSettings().setJavaScriptEnabled(true);
        wvDirectionForUse.getSettings().setSupportZoom(false);
        wvDirectionForUse.getSettings().setBuiltInZoomControls(true);
        wvDirectionForUse.getSettings().setUseWideViewPort(true);
        // With no cache, both the first load and each reload after a reward fetch the page again.
        wvDirectionForUse.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvDirectionForUse.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        wvDirectionForUse.getSettings().setLoadWithOverviewMode(true);
        wvDirectionForUse.getSettings().setAllowFileAccess(true);
        wvDirectionForUse.getSettings().setDefaultTextEncodingName("utf-8");
        wvDirectionForUse.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        wvDirectionForUse.getSettings().setDomStorageEnabled(true);
        wvDirectionForUse.setWebViewClient(new WebViewClient() {


            // The host must match exactly, so a subdomain of the welfare host counts as another
            // site; both branches return true, so the WebView never navigates on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only the welfare site's own pages load here, where the reward bridge is exposed;
                // a page of another site opens in the browser.
                if (Uri.parse(HttpConfig.AUTH_URL).getHost().equals(request.getUrl().getHost())) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                }
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are only logged; nothing is shown to the user and the load is not
                // retried.
                Log.e("aaaa", "Error " + errorCode + ": " + description + " for URL: " + failingUrl);
            }
        });
    }

    private void initHtmlCode(String payload) {

        // The payload goes through CommUtil.encode and becomes the only query parameter.
        strHtml = HttpConfig.AUTH_URL + "/backstage/welfareCenter?payload=" + CommUtil.encode(payload);
        Log.i("aaaa", "strHtml = " + strHtml);
    }

    private boolean isZh()
    {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Compares the locale's language code, e.g. "zh" gives true and "en" false; endsWith also
        // matches any longer code ending in "zh".
        if(language.endsWith("zh")) return true;
        return false;
    }

    private void loadHtmlCode(){

        // Any exception from loadUrl is logged so it cannot break onCreate.
        try {
            Log.d("aaaa", "福利中心 URL: " + strHtml);
            wvDirectionForUse.loadUrl(strHtml);
        } catch (Exception e) {
            Log.e("aaaa", "Load URL exception: " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadRewardedAd() {
        LtAdInitializer.runWhenReady(this, new Runnable() { public void run() {
            // Even once ready, a failed SDK init shows the expired-ad message and no ad is
            // requested.
            if (!LTAdSdk.isInitSuccess()) {
                IoCmd.showMesg(WelfareCenterActivity.this, getString(R.string.reward_video_ad_expired));
                return;
            }
            // Asks for one ad sized to the full screen in pixels, tagged with the stored user id
            // (empty if none) and the current wcId.
            LTAdSlot ltAdSlot = new LTAdSlot.Builder()
                    .setAdId("YOUR_AD_ID")
                    .setRequestAdSize(getResources().getDisplayMetrics().widthPixels,
                            getResources().getDisplayMetrics().heightPixels)
                    .setUserId(CommUtil.getValueForString(WelfareCenterActivity.this, "user_id", ""))
                    .addExt("wcId", wcId)
                    .setAdCount(1)
                    .build();
            LTAdSdk.getInstance().getLTAdRewardVideoLoader(ltAdSlot, new LTAdRewardVideoLoadListener() {
                @Override
                public void onLoaded(LTRewardVideoAd ltRewardVideoAd) {
                    // The loaded ad is shown at once rather than kept for later.
                    rewarded = ltRewardVideoAd;
                    showRewardedAd(ltRewardVideoAd);
                }

                @Override
                public void onAdLoadFailed(int code, String message) {
                    Log.e("aaaa", "LT激励广告加载失败: " + code + ", " + message);
                    // A load failure reports status 0 before the message is shown.
                    uploadRewardAction(0);
                    IoCmd.showMesg(WelfareCenterActivity.this, getString(R.string.reward_video_ad_expired));
                }
            });
        }});
    }

    private void showRewardedAd(LTRewardVideoAd rewardVideoAd) {
        // Only two callbacks act: a render failure or an unverified reward reports status 0, and a
        // verified reward calls requestReward; show, click, close and skip only log.
        rewardVideoAd.setLTAdEventListener(new LTAdRewardVideoEventListener() {
            public void onAdShow() { Log.i("aaaa", "LT激励广告展示成功"); }
            public void onAdClicked() { Log.i("aaaa", "LT激励广告被点击"); }
            public void onAdRenderFail(int code, String message) {
                Log.e("aaaa", "LT激励广告渲染失败: " + code + ", " + message);
                uploadRewardAction(0);
            }
            public void onRewardVerify(boolean rewardVerify, Map<String, Object> rewardInfo) {
                Log.i("aaaa", "LT激励广告完成任务: " + rewardVerify + ", " + rewardInfo);
                if (rewardVerify) requestReward();
                else uploadRewardAction(0);
            }
            public void onClosed() { Log.i("aaaa", "LT激励广告关闭"); }
            public void onSkip() { Log.i("aaaa", "LT激励广告跳过"); }
        });
        rewardVideoAd.showAd(this);
    }

    private void requestReward() {
        // The stored user id must parse as an int for the key below; an empty or non-numeric id
        // makes Integer.parseInt throw.
        String userid = CommUtil.getValueForString(this, "user_id", "");
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("userId", userid);
        mapParams.put("wcId", wcId);
        mapParams.put("event", "2");
        mapParams.put("inOrOut", "0");
        mapParams.put("quantity", "1");

        Long timestamp = System.currentTimeMillis();
        mapParams.put("timestamp", String.valueOf(timestamp));
        // A random UUID with hyphens removed gives a 32-character hex nonce.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        mapParams.put("nonce", nonce);
        // The key depends on user id and timestamp, so a new key and sign are made for each
        // request; the sign covers only userId, timestamp and nonce, not the reward fields.
        String key = WelfareSignUtil.generateKey(Integer.parseInt(userid), timestamp, "YOUR_SIGN_SECRET");
        Map<String, String> signParams = new HashMap<>();
        signParams.put("userId", userid);
        signParams.put("timestamp", String.valueOf(timestamp));
        signParams.put("nonce", nonce);
        String sign = WelfareSignUtil.generateSign(signParams, key);
        mapParams.put("sign", sign);
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_Reward_Video_URL);

        // The response comes back through mHandler and is handled in its Reward_Video case.
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, Reward_Video);
        httpLoginPost.execute(mapUrl, mapParams);
        // Status 1 is reported as soon as the request starts, without waiting for its result.
        uploadRewardAction(1);
    }

    /**
     * Sends the app version, brand_model, user id and adStatus (0 for a failed ad, 1 for a
     * requested reward here); nothing is sent when no user id is stored, and a missing package
     * info is rethrown unchecked.
     */
    private void uploadRewardAction(int adStatus) {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String mode = Build.BRAND + "_" + Build.MODEL;
            String userid = CommUtil.getValueForString(this, "user_id", "");
            if (!userid.isEmpty()) {
                IpCamManager.getInstance().uploadAPPAction("server.example", 8888,
                        userid, 7, 0, adStatus, mode, versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * The WebView calls these methods on its own background thread, not the UI thread, so work on
     * views or on the ad is posted with runOnUiThread.
     */
    public class AMPSRewardJsObject {
        @JavascriptInterface
        public void showAd(final String jsonData) {
            Log.i("aaaa", "----showAd----");
            WelfareCenterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 解析 JSON 数据
                        JSONObject json = new JSONObject(jsonData);
                        // A missing "wcId" key throws JSONException, caught below, so wcId keeps
                        // its old value and no ad loads.
                        wcId = json.getString("wcId");
                        Log.i("aaaa", "解析到的 wcId: " + wcId);
                        loadRewardedAd();
                    } catch (JSONException e) {
                        Log.e("aaaa", "JSON 解析失败: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void exchangeSuccess(String did) {
            Log.i("aaaa", "----exchangeSuccess----");

            byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);
            CMD_Head cmd_head = new CMD_Head(did, 0, 33144, cmddata);
            IpCamManager.getInstance().sendCmd(cmd_head);

            deviceBean bean = HostFragment.getHost(did);
            if (bean != null){
                bean.cloudswitch = 1;
                bean.cloudstatus = "0";
                CloudNotifyFragment.is_from_cloud_store = true;
            }

            // The host list refreshes whether or not a cached device was found.
            QuickstartPreferences.getInstance().refreshhostlist();
            WelfareCenterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reload is posted to the UI thread because the WebView may only be used
                    // there.
                    wvDirectionForUse.reload();
                }
            });
        }
    }
}

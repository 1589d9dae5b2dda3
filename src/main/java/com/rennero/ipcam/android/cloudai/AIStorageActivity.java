/*
 * Hosts a web store page in a WebView for buying an AI subscription for one device, and finishes
 * payment natively. onCreate reads the device id and suit index from the intent, sets up the
 * WebView with a JavaScript bridge, and createUrl builds the page address, which onResume loads.
 * Every navigation passes through MyWebViewClient: in domestic mode the Alipay PayTask may take
 * over payment URLs, and in overseas mode the success and failure result URLs are caught, with a
 * success that carries an order id polled against the order-info endpoint for about 20 seconds.
 * Each success path marks ads closed in preferences, sends a cloud-status command to the device,
 * refreshes the host list and raises static flags on other screens, and isSuccess then makes
 * back() return RESULT_OK with aiSuitId. The bridge also starts WeChat payment and turns a
 * page-reported error into a token-expired dialog and logout through webHandler.
 */
package com.rennero.ipcam.android.cloudai;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.liveviewandplayback.RealLive00Activity;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.httpsyncutil;
import com.rennero.ipcam.android.mains.CustomWebView;
import com.rennero.ipcam.android.mains.fragment.CloudNotifyFragment;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class AIStorageActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and set to null in onDestroy, after which it is not used again.
     */
    private CustomWebView mWebView;
    /**
     * Device id from the "did" intent extra. It is encrypted into the page URL and is the target
     * of the cloud-status command sent after a successful payment.
     */
    private String did = null;
    /**
     * Zero-based suit index from the intent, default 0. The URL carries it plus one, so 0 becomes
     * "aiSuitId=1". The result intent returns it unchanged.
     */
    private int aiSuitId;
    /**
     * Store start page built once by createUrl. It is loaded on every resume and reloaded after
     * each payment outcome.
     */
    private String url = null;
    /**
     * Non-null while a loading dialog is shown. onResume creates one only when it is null, and
     * onPageFinished dismisses whatever it holds and clears it.
     */
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Raised after the start page is reloaded following a payment result, so that the next
     * onPageFinished wipes the web history of the payment pages.
     */
    private boolean needClearHistory = false;
    /**
     * Set once an overseas payment result URL has been seen. From then on back() leaves the
     * activity instead of stepping back through web history, unless the service description page
     * is open.
     */
    private boolean is_sub_finished = false;
    /**
     * True while the service description page is open. It lets back() step back one page even
     * after a finished payment, and is cleared by that step.
     */
    private boolean is_go_protocol = false;
    /**
     * Set by every payment success path. back() reads it to choose RESULT_OK and clears it.
     */
    private boolean isSuccess = false;
    private TextView tv_title;
    /**
     * WeChat API handle created and registered in onCreate. wxPayNative and
     * isWxAppInstalledAndSupported use it.
     */
    private IWXAPI api;
    /**
     * Steps run in this order: WeChat registration, intent extras, toolbar, WebView settings, then
     * createUrl. Nothing is loaded here. onResume always runs after onCreate, so url is built
     * before the first loadUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage);

        String app_id = "YOUR_WECHAT_APP_ID";
        api = WXAPIFactory.createWXAPI(this, app_id, true);
        // Registration must happen before wxPayNative calls api.sendReq.
        api.registerApp(app_id);
        Intent intent = getIntent();
        // With no intent, did stays null and aiSuitId stays 0, and both still go into the URL.
        if(intent != null) {
            did = intent.getStringExtra("did");
            aiSuitId = intent.getIntExtra("aiSuitId",0);
        }
        is_go_protocol = false;
        is_sub_finished = false;
        // Copies the device id into a static field of Util, so the value is shared process-wide
        // rather than held by this activity.
        Util.wxpaydid = did;
        Toolbar toolbar = findViewById(R.id.toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.cloud_AI_purchase));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // The toolbar arrow takes the same path as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }

        });

        // init webview
        mWebView = (CustomWebView) findViewById(R.id.web_pay);
        // Page JavaScript reaches AIStorageJsObject under the name "webkit". Its
        // @JavascriptInterface methods run on a WebView background thread, not the UI thread.
        mWebView.addJavascriptInterface(new AIStorageJsObject(), "webkit");
        WebSettings settings = mWebView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        mWebView.setVerticalScrollbarOverlay(true);
        // Link and redirect navigations go through MyWebViewClient.shouldOverrideUrlLoading.
        mWebView.setWebViewClient(new MyWebViewClient());

        createUrl();
    }
    /**
     * The token from shared preferences and the AES-encrypted device id are each passed through
     * CommUtil.encode before being appended. When the "isOversea" preference is 0 the path is
     * index_ai, and any other value selects index_ai_en. The same flag later picks the payment
     * provider in shouldOverrideUrlLoading.
     */
    private void createUrl(){
        String token = CommUtil.encode(Util.getSharedPre(this, "token"));
        String did_enc = CommUtil.encode(AESUtil.encryptDataweb(did));
        if (CommUtil.getValueForInt(AIStorageActivity.this, "isOversea") == 0) {
            url = HttpConfig.MALL_URL + "/suit/index_ai?token=" + token + "&did=" + did_enc + "&aiSuitId=" + (aiSuitId + 1);
        } else {
            url = HttpConfig.MALL_URL + "/suit/index_ai_en?token=" + token + "&did=" + did_enc + "&aiSuitId=" + (aiSuitId + 1);
        }
        Log.i("aaaa", "MALL_URL:" + url);
        // Registered once, from onCreate, and tied to this activity's lifecycle. Because it is
        // created enabled, it receives every system back press.
        setupBackInterceptor();
    }
    /**
     * Reloads url on every resume, not just the first, so returning from another app such as
     * WeChat brings back the start page. A loading dialog is shown only if none is active, and
     * onPageFinished dismisses it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with mWebView.onPause in onPause, to pause and resume the WebView along with the
        // activity.
        mWebView.onResume();
        if(progress_dialog == null) {
            progress_dialog = new ProgressDialogMesg(AIStorageActivity.this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
        }
        mWebView.loadUrl(url);
    }
    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    /**
     * The WebView's child views are removed before destroy. A Throwable from destroy is printed
     * and not rethrown, so teardown still reaches the null assignment.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();

            try {
                mWebView.destroy();
            } catch ( Throwable t ) {
                t.printStackTrace();
            }
            mWebView = null;
        }
    }
    /**
     * The callback hands every back press to back(), which either steps back through web history
     * or sets the result and finishes the activity itself.
     */
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 实现拦截后的业务逻辑
                if (back()) {
                    finish();
                }
            }
        });
    }
    /**
     * Returns false on every path. Example: while browsing before any payment, canGoBack is true
     * and is_sub_finished is false, so the page goes back. After an overseas success the history
     * has been cleared, so canGoBack is false and the activity finishes with RESULT_OK and
     * aiSuitId.
     */
    private boolean back() {
        // Web history is used only before a payment result, or while the service description page
        // is open after one.
        if (mWebView.canGoBack() && (!is_sub_finished || is_go_protocol)) {
            mWebView.goBack();
            // Cleared so that only one step back is taken from the description page.
            is_go_protocol = false;
        } else {
            if(isSuccess){
                Intent intent = new Intent();
                intent.putExtra("aiSuitId",aiSuitId);
                setResult(RESULT_OK, intent);
                // Cleared after it is reported, so a later back() cannot report success again.
                isSuccess = false;
            }else
                setResult(RESULT_CANCELED);
            finish();
        }
        return false;
    }
    /**
     * Methods called from the store page's JavaScript. Each runs off the UI thread.
     */
    public class AIStorageJsObject {
        /**
         * Fills a PayReq from the fields the page supplies and sends it through the WeChat API.
         * This class does not receive the payment result; it only records orderType "1" and
         * mall_order_no in preferences. If WeChat is not found, a one-button hint dialog is shown
         * instead.
         */
        @JavascriptInterface
        public void wxPayNative(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String signStr,String orderno) {
            if (isWxAppInstalledAndSupported(AIStorageActivity.this)) {
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = partnerId;
                req.prepayId = prepayId;
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                req.packageValue = packageValue;
                req.sign = signStr;
                req.transaction = "1";
                CommUtil.setValueForString(AIStorageActivity.this, "orderType", "1");
                api.sendReq(req);
                CommUtil.setValueForString(AIStorageActivity.this,"mall_order_no",orderno);
            } else {
                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                dialogSingleButtonMesg.showDialog(AIStorageActivity.this, getString(R.string.dialog_hint), getString(R.string.wechat_not_install), getString(R.string.recode_setting_off), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSingleButtonMesg.dismissDialog();
                    }
                });
            }
        }
        /**
         * Only logs the bucket name; it changes no state.
         */
        @JavascriptInterface
        public void switchSuit(String bucketName) {
            Log.i("aaaa","switchSuit:" + bucketName);
        }
        /**
         * Any type value is treated the same way: the device connection is dropped and a
         * token-expired dialog is shown. Dismissing the dialog starts Util.logout with webHandler
         * and message code 10000, which the handler's only case matches.
         */
        @JavascriptInterface
        public void onError(int type){
            Log.i("aaaa","onError:" + type);
            // Moved to the UI thread because bridge calls arrive on a background thread and the
            // dialog needs the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 在此处可以更新界面元素，例如显示Toast消息
                    HostFragment.disConnectDev(); //注销
                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                    dialogSingleButtonMesg.showDialog(AIStorageActivity.this, AIStorageActivity.this.getText(R.string.dialog_hint).toString(),
                            AIStorageActivity.this.getString(R.string.the_token_overdue_invalid), AIStorageActivity.this.getString(R.string.recode_setting_off), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogSingleButtonMesg.dismissDialog();
                                    Util.logout(AIStorageActivity.this,webHandler,10000);
                                }
                            });
                }
            });
        }
    }
    /**
     * Closes loading dialogs when pages finish and routes every navigation through the payment
     * handling below.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
        /**
         * Dismisses whichever dialog progress_dialog holds when any page finishes. This includes
         * the /pay/check page shown during polling, so the polling dialog may close before the
         * poll ends.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(progress_dialog != null){
                progress_dialog.dismiss();
                progress_dialog = null;
            }
            if(needClearHistory && url != null) {
                // Posted to the view's queue rather than called inline. Once it runs, the start
                // page is the only history entry, so canGoBack becomes false.
                view.post(() -> view.clearHistory());
                needClearHistory = false;
            }
        }
        /**
         * Always returns true, so the WebView never continues a navigation on its own. Each URL is
         * dropped, handed to a payment handler, or loaded explicitly at the end.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL not beginning with "http" is dropped: returning true cancels it and nothing
            // is loaded.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return true;
            }
            boolean isIntercepted = false;
            Log.i("aaaa", "shouldOverrideUrlLoading url:" + url);
            // The service description page only raises a flag; it is then loaded normally at the
            // end.
            if(url.contains("suit/cloudServiceDesc")){
                is_go_protocol = true;
            }else {
                int isOversea = CommUtil.getValueForInt(AIStorageActivity.this, "isOversea");
                if (isOversea == 0) { //国内支付宝
                    final PayTask task = new PayTask(AIStorageActivity.this);
                    // When the Alipay SDK takes the URL over, this returns true and the outcome
                    // later arrives in onPayResult. Otherwise the URL is loaded normally below.
                    isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(H5PayResultModel result) {
                            // 支付结果返回
                            String resultCode = result.getResultCode();
                            String url = result.getReturnUrl();
                            Log.i("aaaa", "resultCode:" + resultCode + "--url = " + url);
                            // Only result code "9000" takes the success branch; every other code
                            // shows the failure message.
                            if (resultCode.equals("9000")) {
                                String tmp = "out_trade_no=";
                                if (!url.isEmpty()) {
                                    // The order number is the 20 characters after "out_trade_no=".
                                    // For example, "...?out_trade_no=ABCDEFGHIJKLMNOPQRST&x=1"
                                    // yields "ABCDEFGHIJKLMNOPQRST".
                                    int start_index = url.indexOf(tmp) + tmp.length();
                                    String order_no = url.substring(start_index, start_index + 20);
                                    CommUtil.setValueForString(AIStorageActivity.this, "mall_order_no", order_no);
                                }
                                // These success side effects are the same in all three success
                                // paths: the "iscloseAD" preference, the cloud-status command to
                                // did, the host list refresh, isSuccess and the three static
                                // flags.
                                CommUtil.setValueForInt(AIStorageActivity.this, "iscloseAD", 1);
                                byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 1);
                                CMD_Head cmd_head = new CMD_Head(did, 0, 33144, cmddata);
                                IpCamManager.getInstance().sendCmd(cmd_head);
                                QuickstartPreferences.getInstance().refreshhostlist();
                                isSuccess = true;
                                // Static flags on other screens, set here for those screens to
                                // read.
                                RealLive00Activity.is_from_ai_store = true;
                                CloudAIIntelligentRecognitionActivity.is_from_ai_store_to_recognition = true;
                                CloudNotifyFragment.is_from_cloud_store = true;
                                AIStorageActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("onPayResult", "cancel pay");
                                        IoCmd.showMesg(AIStorageActivity.this, "支付成功");
                                    }
                                });
                            } else {
                                AIStorageActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 在此处可以更新界面元素，例如显示Toast消息
                                        Log.i("aaaa", "cancel pay");
                                        IoCmd.showMesg(AIStorageActivity.this, "支付失败");
                                    }
                                });

                            }

                        }
                    });
                } else { //paypal
                    Log.i("aaaa", "js url:" + url);
                    if (url.contains("paypalpaidsuccess")) {
                        isIntercepted = true;
                        is_sub_finished = true;
                        // The order id is the text after the first "o=". For example,
                        // ".../paypalpaidsuccess?o=12345" gives oid "order_crc-12345".
                        int position = url.indexOf("o=");
                        if (position != -1) {
                            //查询状态
                            String oid = "order_crc-" + url.substring(position + 2);
                            String aesoid = AESUtil.encryptDataweb(oid);
                            // The encrypted string is percent-escaped by hand so it can go in a
                            // query string. For example, "a+b/c=" becomes "a%2Bb%2Fc%3D".
                            aesoid = aesoid.replace("+", "%2B");
                            aesoid = aesoid.replace("/", "%2F");
                            aesoid = aesoid.replace("=", "%3D");
                            String urlEncodeOid = aesoid;
                            String PayStatusUrl = HttpConfig.MALL_URL + "/pay/check";
                            // The check page and a new loading dialog are shown while the
                            // background thread polls.
                            view.loadUrl(PayStatusUrl);
                            progress_dialog = new ProgressDialogMesg(AIStorageActivity.this,
                                    AIStorageActivity.this.getString(R.string.dialog_loading), true);
                            progress_dialog.show();
                            // Polling runs on its own thread so that the network calls and sleeps
                            // stay off the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String checkstatusUrl = String.format("%s/drp/order/getInfo?orderNo=%s&auth=%d", HttpConfig.MALL_URL, urlEncodeOid, 8);
                                    Log.i("aaaa", "checkstatusUrl:" + checkstatusUrl);
                                    boolean is_finish = false;
                                    long starttime = System.currentTimeMillis() / 1000;
                                    // The 20-second budget is checked before each request and
                                    // there is a 2-second sleep between requests. That allows
                                    // roughly ten requests, plus the time each request takes.
                                    while (true) {
                                        if (System.currentTimeMillis() / 1000 - starttime >= 20L) {
                                            break;
                                        }
                                        // 在此处执行需要定时执行的任务
                                        String result = httpsyncutil.fetchDataWithOkHttp(checkstatusUrl);
                                        Log.i("aaaa", "result:" + result);
                                        // A null result makes no decision; the loop sleeps and
                                        // tries again.
                                        if (result != null) {
                                            Gson gson = new Gson();
                                            JsonObject jsonObject = gson.fromJson(result, new TypeToken<JsonObject>() {
                                            }.getType());
                                            if (jsonObject != null && jsonObject.has("state")) {
                                                int state = jsonObject.get("state").getAsInt();
                                                // A state above 0 is final: 1 means success and any
                                                // other positive value means failure. A state of 0
                                                // or below, or a missing state, keeps the loop
                                                // polling.
                                                if(state>0){
                                                    is_finish = true;
                                                    if (state == 1) {
                                                        //成功
                                                        CommUtil.setValueForInt(AIStorageActivity.this, "iscloseAD", 1);
                                                        byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 1);
                                                        CMD_Head cmd_head = new CMD_Head(did, 0, 33144, cmddata);
                                                        IpCamManager.getInstance().sendCmd(cmd_head);
                                                        QuickstartPreferences.getInstance().refreshhostlist();
                                                        isSuccess = true;
                                                        RealLive00Activity.is_from_ai_store = true;
                                                        CloudAIIntelligentRecognitionActivity.is_from_ai_store_to_recognition = true;
                                                        CloudNotifyFragment.is_from_cloud_store = true;
                                                        // Posted to the UI thread because the WebView and
                                                        // toasts need it. needClearHistory is set in the
                                                        // same runnable as loadUrl, so it is already true
                                                        // when that load's onPageFinished runs.
                                                        AIStorageActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // 在此处可以更新界面元素，例如显示Toast消息
                                                                IoCmd.showMesg(AIStorageActivity.this,AIStorageActivity.this.getString(R.string.purchased_success));
                                                                AIStorageActivity.this.mWebView.loadUrl(AIStorageActivity.this.url);
                                                                needClearHistory = true;
                                                            }
                                                        });
                                                    } else {
                                                        AIStorageActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // 在此处可以更新界面元素，例如显示Toast消息
                                                                IoCmd.showMesg(AIStorageActivity.this,AIStorageActivity.this.getString(R.string.purchased_failed));
                                                                AIStorageActivity.this.mWebView.loadUrl(AIStorageActivity.this.url);
                                                                needClearHistory = true;
                                                            }
                                                        });
                                                    }
                                                    break;
                                                }

                                            }
                                        }
                                        if (is_finish)
                                            break;
                                        try {
                                            // 休眠2秒
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            // An interrupt ends the thread with an unchecked
                                            // exception rather than continuing to poll.
                                            throw new RuntimeException(e);
                                        }
                                    }
                                    // If the time runs out with no final state, the outcome is
                                    // treated as a failure and the start page is reloaded.
                                    if(!is_finish) {
                                        AIStorageActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 在此处可以更新界面元素，例如显示Toast消息
                                                IoCmd.showMesg(AIStorageActivity.this,AIStorageActivity.this.getString(R.string.purchased_failed));
                                                AIStorageActivity.this.mWebView.loadUrl(AIStorageActivity.this.url);
                                                needClearHistory = true;
                                            }
                                        });
                                    }

                                }
                            }).start();
                        } else { //closeAD
                            CommUtil.setValueForInt(AIStorageActivity.this, "iscloseAD", 1);
                            byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 1);
                            CMD_Head cmd_head = new CMD_Head(did, 0, 33144, cmddata);
                            IpCamManager.getInstance().sendCmd(cmd_head);
                            QuickstartPreferences.getInstance().refreshhostlist();
                            isSuccess = true;
                            RealLive00Activity.is_from_ai_store = true;
                            CloudAIIntelligentRecognitionActivity.is_from_ai_store_to_recognition = true;
                            CloudNotifyFragment.is_from_cloud_store = true;
                            AIStorageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 在此处可以更新界面元素，例如显示Toast消息
                                    IoCmd.showMesg(AIStorageActivity.this,AIStorageActivity.this.getString(R.string.purchased_success));
                                    AIStorageActivity.this.mWebView.loadUrl(AIStorageActivity.this.url);
                                    needClearHistory = true;
                                }
                            });

                        }
                    } else if (url.contains("paypalpaidfail")) {
                        isIntercepted = true;
                        is_sub_finished = true;
                        view.loadUrl(AIStorageActivity.this.url);
                        AIStorageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 在此处可以更新界面元素，例如显示Toast消息
                                Log.i("aaaa", "cancel pay");
                                IoCmd.showMesg(AIStorageActivity.this,AIStorageActivity.this.getString(R.string.purchased_failed));
                                needClearHistory = true;
                            }
                        });
                    }
                }
            }
            // Since this method always returns true, URLs that no handler took are loaded here
            // explicitly.
            if(!isIntercepted)
                view.loadUrl(url);
            return true;
        }
    }
    /**
     * Trusts the SDK's check first. Only when the SDK reports WeChat missing does it scan the
     * installed packages for the WeChat package name, and it returns true if either check finds
     * it.
     */
    private boolean isWxAppInstalledAndSupported(Context context) {
        if(!api.isWXAppInstalled()){
            boolean check_ret = false;
            List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
            if(pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    if(pinfo.get(i).packageName.equals("com.tencent.mm")) {
                        check_ret = true;
                        break;
                    }
                }
            }
            return check_ret;
        }
        return true;
    }
    /**
     * Bound to the main looper and handed to Util.logout in onError. Message code 10000 carries
     * the logout response as JSON, and a status of "0" triggers Util.delmiddb. Any exception
     * during parsing is logged and swallowed.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 10000: {
                        // With no response object there is nothing to parse, so nothing is
                        // deleted.
                        if(msg.obj == null) break;
                        String jsonString = msg.obj.toString();
                        Gson gson = new Gson();
                        httpResultBean<String> data = gson.fromJson(jsonString, new TypeToken<httpResultBean<String>>() {}.getType());
                        if (data != null){
                            // The constant is placed first so that a null status simply does not
                            // match.
                            if("0".equals(data.getStatus())) {
                                Util.delmiddb(AIStorageActivity.this);
                            }
                        }
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.i("aaaa","DEL_ALL_MAPPING_CODE error:" + e);
                e.printStackTrace();
            }
        }
    };
}

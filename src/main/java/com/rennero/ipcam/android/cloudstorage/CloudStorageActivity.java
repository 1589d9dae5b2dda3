package com.rennero.ipcam.android.cloudstorage;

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
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.liveviewandplayback.CloudPlaybackActivity;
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
import java.util.Locale;

/**
 * 购买云存储
 */
public class CloudStorageActivity extends AppCompatActivity {
    /**
     * Request code handed to Util.logout in onError and matched again in webHandler.handleMessage,
     * so the logout reply comes back to this activity's handler.
     */
    private static final int DEL_ALL_MAPPING_CODE = 10000;
    //web view
    private CustomWebView mWebView;
    private TextView tv_title;
    private IWXAPI api;
    private String did = null;
    private String dev_name = null;
    /**
     * Start page of the mall, built once by createUrl; onResume reloads it, and every payment
     * outcome returns to it.
     */
    private String url = null;
    /**
     * Set together with a reload of the start page; the next onPageFinished clears the
     * back/forward stack and resets it, so Back cannot return into a finished payment flow.
     */
    private boolean needClearHistory = false;
    /**
     * Becomes true once a paid-success or paid-fail marker URL is seen; from then on back() closes
     * the activity instead of stepping back through the page history.
     */
    private boolean is_sub_finished = false;
    /**
     * True while the service-description page is open, so the first Back after it steps back in
     * the WebView even when a payment has finished.
     */
    private boolean is_go_protocol = false;
    /**
     * Loading dialog shared by onResume and the paid-success branch; onPageFinished dismisses it
     * and nulls it, and onResume creates a new one only while it is null.
     */
    private ProgressDialogMesg progress_dialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage);
        // The same registered api instance is later used by isWxAppInstalledAndSupported and
        // wxPayNative to check for and launch the WeChat payment.
        api = WXAPIFactory.createWXAPI(this,"WECHAT_APP_ID_PLACEHOLDER",true);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        Intent ev = getIntent();
        if(ev != null) {
            did = ev.getStringExtra("did");
            dev_name = ev.getStringExtra("dev_name");
        }
        // Both flags start false for each new instance, so back() begins in plain page-navigation
        // mode.
        is_go_protocol = false;
        is_sub_finished = false;
        // Keeps the device id in a static field of Util, where it stays readable after this
        // activity is gone.
        Util.wxpaydid = did;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.cloud_plan));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               // The return value of back() is ignored here; back() finishes the activity itself
               // when it needs to.
               back();
            }});
        //初始化 webview
        mWebView = (CustomWebView) findViewById(R.id.web_pay);
        // 绑定接口
        mWebView.addJavascriptInterface(new JsObject(), "webkit");
        WebSettings webSettings = mWebView.getSettings();
        // 提高渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置JS是否允许运行,默认false,通常都设为true
        webSettings.setJavaScriptEnabled(true);
        // 设置是否应保存表单数据
        webSettings.setSavePassword(false);
        // 禁用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置js弹出窗口是否允许运行
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否允许访问文件数据
        webSettings.setAllowFileAccess(false);
        // 设置是否显示滚动条
        mWebView.setVerticalScrollbarOverlay(true);
        //加载中进度条设置
        mWebView.setWebViewClient(new MyWebViewClient());//关键，需要添加

        // Only builds the address; the first load happens in onResume, which Android runs after
        // onCreate.
        createUrl();
    }
    /**
     * Builds the start page URL from the saved token, the device id encrypted with
     * AESUtil.encryptDataweb, and the device name, each passed through CommUtil.encode; an
     * isOversea value of 0 selects new_index, any other value new_index_en.
     */
    private void createUrl(){
        String token = CommUtil.encode(Util.getSharedPre(this, "token"));
        String did_enc = CommUtil.encode(AESUtil.encryptDataweb(did));
        if (CommUtil.getValueForInt(this,"isOversea") == 0){
            url = HttpConfig.MALL_URL + "/suit/new_index?token=" + token +"&did=" + did_enc + "&deviceName=" + CommUtil.encode(dev_name);
        }else{

            url = HttpConfig.MALL_URL + "/suit/new_index_en?token=" + token +"&did=" + did_enc + "&deviceName=" + CommUtil.encode(dev_name);
        }
        // 不记录带 token 的完整地址
        Log.i("aaaa", "MALL_URL:" + HttpConfig.MALL_URL);

        // Registered here because createUrl runs only from onCreate, so exactly one back callback
        // is added per activity instance.
        setupBackInterceptor();
    }

    /**
     * Returns true for a Hans script, or, when the locale has no script, only for the exact tag
     * zh_CN; for example zh_TW without a script gives false.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String script = locale.getScript();
        if (script != null && !script.isEmpty()) {
            // 仅 CN 系（含 Hans）视为中文；如需包含 HK/TW，可追加 "Hant"
            return "Hans".equals(script);
        }
        // 无 script 时：CN 为中文，其他一律英文
        return "zh_CN".equals(locale.toString());
    }
    /**
     * Reloads the start page on every resume, including after returning from an external payment
     * app, so the page always shows current plan state; the dialog guard prevents stacking a
     * second loading dialog if the previous one has not been dismissed yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        if(progress_dialog == null) {
            progress_dialog = new ProgressDialogMesg(CloudStorageActivity.this, getString(R.string.dialog_loading), true);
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
     * Tears down the WebView after super.onDestroy; JavaScript is disabled and both clients are
     * detached first, so no bridge or navigation callback runs during destroy; any exception from
     * destroy is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.removeAllViews();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            try {
                mWebView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            mWebView = null;
        }
    }

    /**
     * The callback stays enabled, so every system Back goes through back(); because back() returns
     * false on every path, finish() here is never reached and back() closes the activity itself.
     */
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (back()) {
                    finish();
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(progress_dialog != null)
            {
                progress_dialog.dismiss();
                progress_dialog = null;
            }

            // The clear is posted rather than done directly so it runs after the current
            // navigation has been committed to history; the flag is reset at once so only one page
            // load triggers it.
            if (needClearHistory && url != null) {
                 view.post(()->{
                     view.clearHistory();   // 只清前进/后退栈
                });
                needClearHistory = false;
        }


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {



            // Any URL whose scheme does not begin with http is consumed here and not opened at
            // all.
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                return true;
            }
            boolean is_override = false;
            Log.i("aaaa", "shouldOverrideUrlLoading url:" + url);

            // Opening the service-description page only sets is_go_protocol; the URL itself is
            // loaded at the end of the method.
            if (url.contains("suit/cloudServiceDesc")){
                is_go_protocol = true;

            }else{
                int isOversea = CommUtil.getValueForInt(CloudStorageActivity.this,"isOversea");
                if (isOversea == 0){  // 中国版才用支付宝
                    final PayTask task = new PayTask(CloudStorageActivity.this);
                    // 调用页面拦截接口，如果返回true，说明url是支付宝支付请求，已经进入SDK支付流程，SDK支付结束后，会原路返回该WebView。
                    // 如果返回false，则按照原来的流程处理url
                    boolean intercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付结果返回，9000 为支付成功
                            String ret_code = result.getResultCode();
                            String ret_url = result.getReturnUrl();
                            Log.i("aaaa", "resultCode:" + ret_code+ "--url = " +ret_url);
                            // Only the result code 9000 counts as success; any other code shows
                            // the failure message.
                            if (ret_code.equals("9000")){
                               String tmp = "out_trade_no=";
                               if (!ret_url.isEmpty()){
                                   // Takes the 20 characters right after out_trade_no= as the
                                   // order number; for a return URL ending in
                                   // out_trade_no=20240101000000000001&x=1, start_index points
                                   // just past the equals sign and order_no is those 20 digits.
                                   int start_index = ret_url.indexOf(tmp) + tmp.length();
                                   String order_no = ret_url.substring(start_index, start_index+20);
                                   CommUtil.setValueForString(CloudStorageActivity.this,"mall_order_no",order_no);
                               }
                                // Success path shared, apart from iscloseAD, with the polling,
                                // no-order and getSuitOk branches: request the camera's cloud
                                // status, update the cached host, flag CloudNotifyFragment and
                                // refresh the host list.
                                CommUtil.setValueForInt(CloudStorageActivity.this,"iscloseAD",1);
                                byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);
                                CMD_Head ss = new CMD_Head(did, 0, 33144, cmddata);
                                IpCamManager.getInstance().sendCmd(ss);
                                deviceBean host = HostFragment.getHost(did);
                                if (host != null) {
                                    host.cloudswitch = 1;
                                    host.cloudstatus = "0";//0 正常 1.即将到期 2.过期
                                    CloudNotifyFragment.is_from_cloud_store = true;
                                }
                                QuickstartPreferences.getInstance().refreshhostlist();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("onPayResult", "cancel pay");
                                        IoCmd.showMesg(CloudStorageActivity.this, "支付成功");
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("aaaa", "cancel pay");
                                        IoCmd.showMesg(CloudStorageActivity.this, "支付失败");
                                    }
                                });
                            }
                        }
                    });
                    // 支付宝支付请求，拦截处理，返回true后，自己处理后续逻辑
                    if (intercepted) {
                        return true;
                    }



                }else{
                    // Outside the domestic setting the Alipay SDK is skipped and only the
                    // paid-success and paid-fail markers in the URL are acted on.
                    is_override = false;
                    Log.i("aaaa", "js url:" + url);
                    String js_ret = "paypalpaidsuccess";
                    String js_fail = "paypalpaidfail";
                    // The success marker is checked before the failure marker, so a URL containing
                    // both is treated as a success.
                    if ( url.contains(js_ret)){
                        is_override = true;
                        is_sub_finished = true;
                        String eh = "o=";
                        // The order id is whatever follows the first o= in the URL; for
                        // ...paypalpaidsuccess?o=12345 order_no becomes order_crc-12345, which is
                        // then encrypted.
                        int position =url.indexOf(eh);
                        if (position != -1) {
                            String order_no = "order_crc-" + url.substring(position + eh.length());
                            String aesoid = AESUtil.encryptDataweb(order_no);

                            // Percent-encodes the three characters of the encrypted text that
                            // would otherwise change meaning inside a query string, so it can be
                            // placed in orderNo unchanged.
                            String urlEncodeOid = aesoid
                                    .replace("+", "%2B")
                                    .replace("/", "%2F")
                                    .replace("=", "%3D");

                            String PayStatusUrl = HttpConfig.MALL_URL + "/pay/check";
                            // Shows the pay-check page with a loading dialog while the background
                            // thread polls; the dialog is dismissed when that page finishes
                            // loading.
                            view.loadUrl(PayStatusUrl);
                            progress_dialog = new ProgressDialogMesg(CloudStorageActivity.this, getString(R.string.dialog_loading), true);
                            progress_dialog.show();
                            // 轮询订单状态，最长 20 秒
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // auth is always sent as 8 together with the encoded order id.
                                    String checkstatusUrl = String.format("%s/drp/order/getInfo?orderNo=%s&auth=%d", HttpConfig.MALL_URL,  urlEncodeOid , 8);
                                    boolean is_finish = false;
                                    Log.i("aaaa","checkstatusUrl:"+checkstatusUrl);
                                    long starttime = System.currentTimeMillis() / 1000;
                                     // Polls every 2 seconds until 20 seconds have passed since
                                     // start, so at most about ten requests; a null response, a
                                     // body without state, or a state of 0 or below keeps polling.
                                     while (true) {
                                         if (System.currentTimeMillis() / 1000 - starttime < 20) {
                                              String result = httpsyncutil.fetchDataWithOkHttp(checkstatusUrl);
                                             Log.i("aaaa","result:"+result);
                                              if (result != null) {

                                                   Gson gson = new Gson();
                                                   JsonObject bean_ret = gson.fromJson(result, new TypeToken<JsonObject>() {
                                                   }.getType());
                                                   // state: -1 发货中, 1 发货成功, 2 发货失败
                                                   if (bean_ret != null && bean_ret.has("state")) {
                                                        int nstate = bean_ret.get("state").getAsInt();
                                                       // A state of 1 is success; any other positive value,
                                                       // such as 2, is reported as a failure; both end the
                                                       // loop.
                                                       if (nstate > 0) {
                                                           if (nstate == 1){
                                                               CommUtil.setValueForInt(CloudStorageActivity.this,"iscloseAD",1);
                                                               byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);
                                                               CMD_Head ss = new CMD_Head(did, 0, 33144, cmddata);
                                                               IpCamManager.getInstance().sendCmd(ss);
                                                               deviceBean host = HostFragment.getHost(did);
                                                               if (host != null) {
                                                                   host.cloudswitch = 1;
                                                                   host.cloudstatus = "0";//0 正常 1.即将到期 2.过期
                                                                   CloudNotifyFragment.is_from_cloud_store = true;
                                                               }
                                                               QuickstartPreferences.getInstance().refreshhostlist();


                                                               runOnUiThread(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       IoCmd.showMesg(CloudStorageActivity.this, getString(R.string.purchased_success));
                                                                       // The reload and the needClearHistory flag are set
                                                                       // in the same UI-thread runnable, so the flag is
                                                                       // already true when this load finishes and its
                                                                       // onPageFinished clears the history.
                                                                       mWebView.loadUrl(CloudStorageActivity.this.url);


                                                                       needClearHistory = true;

                                                                   }
                                                               });

                                                           } else {
                                                               runOnUiThread(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       IoCmd.showMesg(CloudStorageActivity.this, getString(R.string.purchased_failed));
                                                                       mWebView.loadUrl(CloudStorageActivity.this.url);
                                                                       needClearHistory = true;

                                                                   }
                                                               });
                                                           }
                                                            is_finish = true;
                                                        }
                                                    }
                                              }
                                              if(is_finish)
                                              {
                                                  break;
                                              }
                                              try {
                                                  Thread.sleep(2000);
                                              } catch (InterruptedException e) {
                                                  // Interrupting the polling thread ends it with a
                                                  // RuntimeException, so no result message is shown.
                                                  throw new RuntimeException(e);
                                              }
                                       }else{
                                           break;
                                        }
                                    }
                                    // Reached when 20 seconds pass without a positive state; the
                                    // purchase is reported as failed and the start page reloaded.
                                    if (!is_finish) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                IoCmd.showMesg(CloudStorageActivity.this, getString(R.string.purchased_failed));
                                                mWebView.loadUrl(CloudStorageActivity.this.url);
                                                needClearHistory = true;
                                            }
                                        });
                                    }
                                }
                            });
                            thread.start();
                        }else{
                            // A success marker without o= skips polling and treats the purchase as
                            // complete at once.
                            CommUtil.setValueForInt(CloudStorageActivity.this,"iscloseAD",1);
                            byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);
                            CMD_Head ss = new CMD_Head(did, 0, 33144, cmddata);
                            IpCamManager.getInstance().sendCmd(ss);
                            deviceBean host = HostFragment.getHost(did);
                            if (host != null) {
                                host.cloudswitch = 1;
                                host.cloudstatus = "0";//0 正常 1.即将到期 2.过期
                                CloudNotifyFragment.is_from_cloud_store = true;
                            }
                            QuickstartPreferences.getInstance().refreshhostlist();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IoCmd.showMesg(CloudStorageActivity.this, getString(R.string.purchased_success));
                                    mWebView.loadUrl(CloudStorageActivity.this.url);


                                    needClearHistory = true;

                                }
                            });
                        }



                    }else if (url.contains(js_fail)){
                        is_override = true;
                        is_sub_finished = true;
                        // shouldOverrideUrlLoading already runs on the UI thread, so this runnable
                        // executes immediately after the reload is queued.
                        view.loadUrl(CloudStorageActivity.this.url);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("aaaa", "cancel pay");
                                IoCmd.showMesg(CloudStorageActivity.this, getString(R.string.purchased_failed));
                                needClearHistory = true;
                            }
                        });
                    }
                }
            }

            // Only the success and failure markers set is_override; every other http(s) URL,
            // including one the Alipay SDK did not intercept, is loaded here.
            if (!is_override) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Inside the page, steps back one entry and clears is_go_protocol; once a payment has finished
     * and no description page is open, or when there is no history left, the activity is finished
     * instead. Always returns false.
     */
    private boolean back(){
        if(mWebView.canGoBack()){
            if(is_sub_finished && !is_go_protocol)
            {
                finish();
            }else {
                mWebView.goBack();
                is_go_protocol = false;
            }
        }else{
            finish();
        }
        return false;
    }

    /**
     * Trusts the SDK check first and, when it says no, falls back to scanning every installed
     * package for the WeChat package name, returning true on the first match.
     */
    private boolean isWxAppInstalledAndSupported(Context context) {
        if (!api.isWXAppInstalled()) {
            List<PackageInfo> pinfo =  context.getPackageManager().getInstalledPackages(0);
            if(pinfo != null){
                for(int i = 0; i < pinfo.size(); i++){
                    String pn = pinfo.get(i).packageName;
                    if(pn.equals("com.tencent.mm")){
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }

    }
    public class JsObject {

        /**
         * 跳转微信h5支付代码
         * 使用JS调用原生字符串截取参数
         */
        @JavascriptInterface
        public void wxPayNative(String appId , String partnerId , String prepayId , String nonceStr , String timeStamp , String packageValue , String signStr , String orderno) {
            //这里写调用微信支付的代码
            if (isWxAppInstalledAndSupported(CloudStorageActivity.this)) {
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = partnerId;
                req.prepayId = prepayId;
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                req.packageValue = packageValue;
                req.sign = signStr;
                req.transaction = "0";
                //在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                api.sendReq(req);
                CommUtil.setValueForString(CloudStorageActivity.this,"orderType","0");
                CommUtil.setValueForString(CloudStorageActivity.this,"mall_order_no",orderno);

            }else{
                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                dialogSingleButtonMesg.showDialog(CloudStorageActivity.this, getString(R.string.dialog_hint),getString(R.string.wechat_not_install),
                        getString(R.string.recode_setting_off),new View.OnClickListener() {
                            public void onClick(View v) {
                                dialogSingleButtonMesg.dismissDialog();
                            }
                        });

            }

        }

        @JavascriptInterface
        public void getSuitOk() {
            Log.i("aaaa","getSuitOk");
            byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);
            CMD_Head ss = new CMD_Head(did, 0, 33144, cmddata);
            IpCamManager.getInstance().sendCmd(ss);

            deviceBean host = HostFragment.getHost(did);
            if (host != null) {
                host.cloudswitch = 1;
                host.cloudstatus = "0";//0 正常 1.即将到期 2.过期
                CloudNotifyFragment.is_from_cloud_store = true;
            }
            QuickstartPreferences.getInstance().refreshhostlist();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.reload();
                }
            });

        }
        @JavascriptInterface
        public void switchSuit(String bucketName) {
            Log.i("aaaa","switchSuit:"+bucketName);
        }
        @JavascriptInterface
        public void onError(final int type) {
            Log.i("aaaa","onError:"+ type);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HostFragment.disConnectDev();
                    final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                    dialogSingleButtonMesg.showDialog(CloudStorageActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid),
                        getString(R.string.recode_setting_off),new View.OnClickListener() {
                          public void onClick(View v) {
                            dialogSingleButtonMesg.dismissDialog();
                            Util.logout(CloudStorageActivity.this, webHandler, DEL_ALL_MAPPING_CODE);
                            CloudPlaybackActivity.finishActivity();

                          }
                        });
                }
            });
        }



    }
    /**
     * Bound to the main looper, so the logout reply is handled on the UI thread; any parse error
     * is caught and logged instead of crashing.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case DEL_ALL_MAPPING_CODE:
                        Object object = msg.obj;
                        if (object != null) {
                            Gson gson = new Gson();
                            // Parses the reply text as httpResultBean of String; only a status of
                            // exactly 0 triggers Util.delmiddb, and a null object or bean is
                            // ignored.
                            httpResultBean<String> bean = gson.fromJson(object.toString(), new TypeToken<httpResultBean<String>>() {
                            }.getType());
                            if (bean != null) {
                                String status = bean.getStatus();
                                if ("0".equals(status)) {
                                    Util.delmiddb(CloudStorageActivity.this);
                                }
                            }
                        }
                        break;
                }
           } catch (Exception e) {
                Log.i("aaaa", "DEL_ALL_MAPPING_CODE error:" + e);
                e.printStackTrace();
            }
        }

    };
}

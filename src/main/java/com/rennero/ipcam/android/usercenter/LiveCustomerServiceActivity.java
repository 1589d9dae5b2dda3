/*
 * Builds the chat address from the launch extras and the stored user id, then loads it into a
 * WebView. onCreate sets up the view's settings, link handling, progress bar and back handling,
 * and only then starts the first load. The WebView field is shared by onCreate, the back callback
 * and onDestroy.
 */
package com.rennero.ipcam.android.usercenter;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.httputil.HttpConfig;

/**
 * 在线客服聊天页：厂家客服服务器（HttpConfig.OCS_URL）上的网页，在 WebView 里打开。
 * 从设备列表进来时带上设备的型号 pid、设备号 did 和固件版本 ver，客服能直接看到是哪台设备；
 * “其他问题”进来时这三项为空。另外带上用户 id 和界面语言。页面内的链接都留在这个 WebView 里，
 * 返回键先在页面里后退，退到头才关闭界面。
 */
public class LiveCustomerServiceActivity extends AppCompatActivity {

    private WebView wv_customer_service;
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_customer_service);
        // initToolBar looks up views, so it must run after setContentView.
        initToolBar();
        progressbar = findViewById(R.id.progressbar);
        wv_customer_service = findViewById(R.id.wv_customer_service);
        WebSettings settings = wv_customer_service.getSettings();
        // The chat page needs script and DOM storage. LOAD_NO_CACHE makes every load fetch the
        // page again instead of showing a stored copy.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_customer_service.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // view, which also builds the history that the back callback walks.
                view.loadUrl(url);
                return true;
            }
        });
        wv_customer_service.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setProgress(newProgress);
                // The bar hides at 100 and shows again when the next page reports a lower value.
                progressbar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // The callback is enabled from the start and bound to this activity's lifecycle. Back
        // first steps through the page history and finishes only when canGoBack is false.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (wv_customer_service.canGoBack()) {
                    wv_customer_service.goBack();
                } else {
                    finish();
                }
            }
        });
        // The load comes last so both clients are already attached when the first page events
        // arrive.
        wv_customer_service.loadUrl(buildUrl());
    }

    /** http://OCS_URL/chat.html?uid=…&amp;pid=…&amp;did=…&amp;ver=…&amp;lang=… */
    private String buildUrl() {
        // Without extras, pid, did and ver stay "" and are still sent as empty parameters, for
        // example pid=&did=&ver=.
        Bundle bundle = getIntent().getExtras();
        String pid = "", did = "", ver = "";
        if (bundle != null) {
            pid = bundle.getString("pid", "");
            did = bundle.getString("did", "");
            ver = bundle.getString("ver", "");
        }
        // appendQueryParameter encodes each value, so a value with a space or "&" cannot break the
        // query. uid falls back to "" when no user_id is stored.
        return Uri.parse("http://" + HttpConfig.OCS_URL + "/chat.html").buildUpon()
                .appendQueryParameter("uid", CommUtil.getValueForString(this, "user_id", ""))
                .appendQueryParameter("pid", pid)
                .appendQueryParameter("did", did)
                .appendQueryParameter("ver", ver)
                .appendQueryParameter("lang", DateUtils.getLangue(this))
                .build().toString();
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.user_center_online_customer_service);
        // The title is emptied so only the centred tv_title text shows in the bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy while the view still exists.
        wv_customer_service.destroy();
        super.onDestroy();
    }
}

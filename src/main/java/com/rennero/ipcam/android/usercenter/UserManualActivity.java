/*
 * Shows a help manual web page inside a WebView, choosing the Chinese or English address from the
 * device language. onCreate configures the toolbar and WebView, then picks the address into
 * strHtml, then loads it. This order is required because loadHtmlCode needs both the WebView and
 * strHtml to be set. WebViewClientDemo keeps followed links inside the same WebView.
 */
package com.rennero.ipcam.android.usercenter;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;

import java.util.Locale;

public class UserManualActivity extends AppCompatActivity {

    private WebView wvDirectionForUse;
    private String strHtml;
    private TextView tv_title;

    private String pictureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initComponent();
        initHtmlCode();
        loadHtmlCode();
    }

    //是否中文
    private boolean isZh() {
        // The language is a code such as "zh" or "en". "zh" gives true, and any other language
        // gives the English page.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    private void backPreviousActivity() {
        this.finish();
    }

    private void initComponent() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.use_book);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManualActivity.this.finish();
            }
        });
        // Together, the wide viewport, overview mode and initial scale of 100 make the page start
        // at 100% zoom and fit the screen width. Zoom controls let the user enlarge it.
        wvDirectionForUse = (WebView) findViewById(R.id.wv_user_agreement);
        //支持javascript
        wvDirectionForUse.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        wvDirectionForUse.getSettings().setSupportZoom(true);
        // 不使用缓存
        wvDirectionForUse.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置出现缩放工具
        wvDirectionForUse.getSettings().setBuiltInZoomControls(true);
        //自适应屏幕
        wvDirectionForUse.getSettings().setUseWideViewPort(true);
        wvDirectionForUse.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wvDirectionForUse.getSettings().setLoadWithOverviewMode(true);
        wvDirectionForUse.setInitialScale(100);
        wvDirectionForUse.setWebViewClient(new WebViewClientDemo());
    }

    private void initHtmlCode() {
        if (isZh()) {
            strHtml = "https://manual.example/device/user_help.jsp?lang=cn";
        } else {
            strHtml = "https://manual.example/device/user_help.jsp?lang=en";
        }
    }

    private void loadHtmlCode() {
        wvDirectionForUse.loadUrl(strHtml);
    }

    private class WebViewClientDemo extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps navigation in this WebView instead
            // of handing the link to another app.
            view.loadUrl(url);
            return true;
        }
    }
}

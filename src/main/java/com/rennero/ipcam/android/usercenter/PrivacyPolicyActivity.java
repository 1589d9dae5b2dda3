/*
 * Displays the privacy policy page from HttpConfig.DOMAIN in a portrait WebView and chooses the
 * Chinese or English page by the locale's language. onCreate sets up the toolbar and WebView, then
 * picks the URL and loads it, so initComponent must run before loadHtmlCode. The system back
 * action walks back through the WebView's history before closing, while the toolbar arrow closes
 * the screen at once.
 */
package com.rennero.ipcam.android.usercenter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.httputil.HttpConfig;

import java.util.Locale;

public class PrivacyPolicyActivity extends AppCompatActivity {
	private TextView tv_title;
    private WebView wvDirectionForUse;
    private String strHtml;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation and the no-title feature are set before super.onCreate and setContentView,
		// because window features cannot be requested after content is added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		initComponent();
		initHtmlCode();
		loadHtmlCode();
		setupBackInterceptor();
	}

	private void setupBackInterceptor() {
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back steps through pages visited inside the WebView and finishes the activity
				// only when there is no history left.
				if (wvDirectionForUse.canGoBack()) {
					wvDirectionForUse.goBack();
				} else {
					finish();
				}
			}
		});
	}

	private void initComponent(){
        //导航栏
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(R.string.me_privacy_policy);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrivacyPolicyActivity.this.finish();
			}
		});

		//网页
		wvDirectionForUse = (WebView)findViewById(R.id.wv_user_agreement);
        wvDirectionForUse.getSettings().setJavaScriptEnabled(true);//启用JS
        wvDirectionForUse.getSettings().setSupportZoom(false);
        wvDirectionForUse.getSettings().setBuiltInZoomControls(true);
        wvDirectionForUse.getSettings().setUseWideViewPort(true);
        wvDirectionForUse.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        wvDirectionForUse.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        wvDirectionForUse.getSettings().setLoadWithOverviewMode(true);
        wvDirectionForUse.getSettings().setAllowFileAccess(true);
        wvDirectionForUse.getSettings().setDefaultTextEncodingName("utf-8");
        wvDirectionForUse.getSettings().setGeolocationEnabled(true);
        // Raises the minimum font size 8 above the WebView's current default.
        wvDirectionForUse.getSettings().setMinimumFontSize(wvDirectionForUse.getSettings().getMinimumFontSize() +8);
        wvDirectionForUse.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    private void initHtmlCode(){
    	if(isZh())
    		strHtml = HttpConfig.DOMAIN + "/privacypolicy.htm";
    	else
    		strHtml = HttpConfig.DOMAIN + "/privacypolicy_en.htm";
    }

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Locale.getLanguage returns a lower-case code such as zh for both zh_CN and zh_TW, so
		// those locales get privacypolicy.htm, while en, for example, gets privacypolicy_en.htm.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
    private void loadHtmlCode(){
    	wvDirectionForUse.loadUrl(strHtml);//加载URL
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only delegates to the superclass; this screen starts no activity for a result.
		super.onActivityResult(requestCode, resultCode, intent);
	}
}

/*
 * Displays the service policy page in a WebView, choosing the Chinese or the English page from the
 * device locale. onCreate sets up the toolbar and WebView, sets the page address and loads it. The
 * system back action and the toolbar arrow both go to back(), which just finishes the activity.
 */
package com.rennero.ipcam.android.mains;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.httputil.HttpConfig;

import java.util.Locale;

/*
 * 用户协议界面
 */
public class UserAgreementActivity extends AppCompatActivity
{
	private CustomWebView webViewuseragreement;
	private String strHtml;//页面地址

	private TextView tv_title;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, so both window settings run ahead
		// of super.onCreate and layout inflation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);

		// initComponent must run first because it finds the WebView that loadHtmlCode uses, and
		// initHtmlCode must set strHtml before loading.
		initComponent();
		initHtmlCode();
		loadHtmlCode();
		setupBackInterceptor();
	} 

	private void setupBackInterceptor() {
		// Registered with this activity as lifecycle owner and enabled from the start, so every
		// back press goes to back() instead of the default handling.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				back();
			}
		});
	}

	private void back() {
		finish();
	}

	//初始化实例
	private void initComponent() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.register_rule);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		webViewuseragreement = (CustomWebView) findViewById(R.id.wv_user_agreement);
		webViewuseragreement.getSettings().setJavaScriptEnabled(true);
		// 不支持页面缩放
		webViewuseragreement.getSettings().setSupportZoom(false);
		// 设置为true: 可以显示网页放大图标
		webViewuseragreement.getSettings().setBuiltInZoomControls(true);
		// 扩大比例的缩放
		webViewuseragreement.getSettings().setUseWideViewPort(true);
		// LOAD_NO_CACHE makes each visit fetch the page from the network rather than from the
		// WebView cache.
		webViewuseragreement.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewuseragreement.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		webViewuseragreement.getSettings().setLoadWithOverviewMode(true);
		webViewuseragreement.getSettings().setAllowFileAccess(true);// 设置可以访问文件
		webViewuseragreement.getSettings().setDefaultTextEncodingName("utf-8");// 设置编码格式
		webViewuseragreement.getSettings().setGeolocationEnabled(true);
		
		// Raises the minimum font size 8 points above the WebView's current minimum, so a current
		// minimum of 8 becomes 16.
		webViewuseragreement.getSettings().setMinimumFontSize( webViewuseragreement.getSettings().getMinimumFontSize()+8 ) ;
		// With MIXED_CONTENT_NEVER_ALLOW, an HTTPS page will not load HTTP subresources.
		webViewuseragreement.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	}
	/*
	 * check language
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// getLanguage returns the bare language code, so "zh" matches any Chinese locale such as
		// zh_CN or zh_TW, and all other languages get the English page.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
	//初始化页面地址
	private void initHtmlCode() {
		if (isZh()) {
			strHtml = HttpConfig.DOMAIN + "/sevicepolicy.htm";
		} else {
			strHtml = HttpConfig.DOMAIN + "/sevicepolicy_en.htm";
		}
	}

	//加载页面
	private void loadHtmlCode() {
		webViewuseragreement.loadUrl(strHtml);
	}

	//start activity for result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
}

package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows a web page, or an unpacked plugin's index.html, in a WebView. In simple mode the page
 * fills the screen without a title bar; the back key goes back through the page history.
 */
public class CordovaWebActivity extends BaseActivity implements View.OnClickListener {

	public static String INTENT_KEY_URL = "url";
	public static String INTENT_KEY_TITLE = "title";
	public static String INTENT_KEY_SIMPLE_MODE = "simple_mode";

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(INTENT_KEY_URL);
		// The default is false, meaning full mode with a title bar.
		boolean simpleMode = getIntent().getBooleanExtra(INTENT_KEY_SIMPLE_MODE, false);
		Log.e("", "==========url:" + url);

		if (simpleMode) {
			setContentView(R.layout.simple_webview_activity);
		} else {
			setContentView(R.layout.activity_cordova_web);
			// The title and back views exist only in the full layout.
			TextView title = (TextView) findViewById(R.id.textview_title);
			title.setText(getIntent().getStringExtra(INTENT_KEY_TITLE));
			findViewById(R.id.textview_back).setOnClickListener(this);
		}

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Plugins are opened from files unpacked in the cache folder.
		settings.setAllowFileAccess(true);
		settings.setUserAgentString("Android;sgmels1.0");
		mWebView.setWebViewClient(new WebViewClient() {
			// Every link loads inside this WebView instead of going to an outside browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history before leaving the screen.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy and must not be used after this.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			finish();
			break;
		default:
			break;
		}
	}
}

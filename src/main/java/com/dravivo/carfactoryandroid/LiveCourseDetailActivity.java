/*
 * Opens a live class page in a WebView with JavaScript on and a custom user agent; the back button
 * finishes the screen.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorverix.geonlinelearning.net.ServerRestClient;

/**
 * Shows a live class's page in a WebView. The URL extra is a path on the server
 * ("/live/portal.jsp?id=...") or a full address.
 */
public class LiveCourseDetailActivity extends BaseActivity implements View.OnClickListener {

	public static String INTENT_KEY_URL = "url";

	private WebView mWebViewDetail;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_courses_detail_activity);

		String url = getIntent().getStringExtra(INTENT_KEY_URL);
		// Any value starting with http, https included, is used as it is; a path such as
		// /live/portal.jsp?id=7 becomes SERVER_URL followed by that path.
		if (!url.startsWith("http")) {
			url = ServerRestClient.SERVER_URL + url;
		}
		Log.e("", "==========url:" + url);

		findViewById(R.id.textview_back).setOnClickListener(this);
		mWebViewDetail = (WebView) findViewById(R.id.webview_live_course_detail);
		mWebViewDetail.getSettings().setJavaScriptEnabled(true);
		mWebViewDetail.getSettings().setUserAgentString("Android;sgmels1.0");
		// Loading the link in the same view and returning true keeps navigation inside the app
		// instead of handing it to a browser.
		mWebViewDetail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebViewDetail.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		mWebViewDetail.destroy();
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

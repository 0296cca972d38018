/*
 * Shows one web page in a WebView under a title, both passed in the Intent under INTENT_KEY_URL
 * and INTENT_KEY_TITLE. A non-cancelable progress dialog covers the screen until the page finishes
 * loading. The page is first requested in onResume, and every dialog change is posted through
 * myHandler. The activity is registered on the application's shared KVO for REFRESH_DATA from
 * onCreate to onDestroy. A JavaScript alert whose text is "1" fires that event to every observer
 * and closes the screen.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorverix.geonlinelearning.utils.KVO;

public class MyBrowserActivity extends BaseActivity implements
		View.OnClickListener ,KVO.Observer{

	public static String INTENT_KEY_URL = "url";
	public static String INTENT_KEY_TITLE = "title";
	
	private String url;
	private WebView mWebViewDetail;
	private View mTextViewBack;
	private ProgressDialog mProgressDialog;

	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private String title;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(
							MyBrowserActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					String message = (String) msg.obj;
					mProgressDialog.setMessage(message);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeObserver in onDestroy, so the registration lasts exactly as long as
		// the activity.
		MyApplication.getInstance().getKvo().registerObserver("REFRESH_DATA", this);

		setContentView(R.layout.my_browser_activity);
		try {
			url = getIntent().getStringExtra(INTENT_KEY_URL);
			Log.e("", "==========url:" + url);
			title = getIntent().getStringExtra(INTENT_KEY_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().getKvo().removeObserver("REFRESH_DATA", this);
		// Clears every cookie in the app-wide CookieManager, not only the cookies of this page.
		android.webkit.CookieManager.getInstance().removeAllCookie();
	}

	public void dialogShow() {
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "加载中...";
		myHandler.sendMessage(msg);
	}

	public void dialogDismiss() {
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}

	

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		TextView titleTV = (TextView) findViewById(R.id.textview_title);
		titleTV.setText(title);
		
		mWebViewDetail = (WebView) findViewById(R.id.webview_live_course_detail);
		mTextViewBack = (View) findViewById(R.id.textview_back);
		mTextViewBack.setOnClickListener(this);
		mWebViewDetail.getSettings().setJavaScriptEnabled(true);
		mWebViewDetail.getSettings().setBuiltInZoomControls(false);
		mWebViewDetail.getSettings().setUserAgentString("Android;sgmels1.0");

		// Shown before any load starts; onPageFinished later dismisses it.
		dialogShow();
		mWebViewDetail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every link the page follows is loaded in this same WebView instead of leaving
				// the app.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every finished page, including later navigations, but the dialog is
				// shown only once in initViews, so later calls find nothing to dismiss.
				dialogDismiss();
			}
		});
		
		mWebViewDetail.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				boolean flag = true;
				Log.e("", "==========message:" + message);
				// An alert whose text is exactly "1" acts as a signal from the page. Observers get
				// REFRESH_DATA with argument 0, the alert is confirmed without showing a dialog,
				// and the screen closes. Any other text goes to the default handling.
				if(message.equals("1")){
					MyApplication.getInstance().getKvo().fire("REFRESH_DATA", 0);
					result.confirm();
					MyBrowserActivity.this.finish();
				}else {
					flag = super.onJsAlert(view, url, message, result);
				}
				return flag;
			}
		});
	}

	@Override
    protected void onPause()
    {
        super.onPause();
        // The WebView is paused, not destroyed, so that onResume can continue with the same page.
        if(mWebViewDetail != null)
        {
            mWebViewDetail.onPause();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The page is requested on the first resume after onCreate only; later resumes keep the
		// current page and its state.
		if (mWebViewDetail != null) {
			mWebViewDetail.onResume();
			if (mWebViewDetail.getUrl() == null) {
				mWebViewDetail.loadUrl(url);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				// Closing the screen leads to onDestroy, which removes the observer and clears the
				// cookies.
				MyBrowserActivity.this.finish();
				break;
			default:
				break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onEvent(String event, Object... args) {

	}

}

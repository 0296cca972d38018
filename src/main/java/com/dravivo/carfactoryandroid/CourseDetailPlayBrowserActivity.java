/*
 * Shows a schedule's online page in a WebView and reports each stay in the foreground as one study
 * log. onResume sets startTime; onPause or the back button then calls uploadStudyProgress, which
 * sends the start and end times with the schedule and person ids and clears startTime. While
 * startTime is 0, further calls return at once until the next onResume opens a new session.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.Schedule;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays an online courseware page (the schedule's online URL) in a WebView and logs the time
 * spent on it, each stay in the foreground as one study log.
 */
public class CourseDetailPlayBrowserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key of the Parcelable Schedule extra that supplies the title, URL, orientation and schedule
	 * id.
	 */
	public static String INTENT_KEY_SCHEDULE = "schedule";

	private Schedule schedule;
	private WebView mWebView;

	// Start time of the current study session; 0 once it has been reported
	private long startTime = System.currentTimeMillis();
	private long endTime = System.currentTimeMillis();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		schedule = (Schedule) getIntent().getParcelableExtra(INTENT_KEY_SCHEDULE);
		// Landscape schedules are locked to landscape before the layout is set.
		if (schedule.isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.online_course_web_browser_activity);

		TextView title = (TextView) findViewById(R.id.textview_title);
		title.setText(schedule.getName());
		findViewById(R.id.textview_back).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUserAgentString("Android;sgmels1.0");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		Utils.logDebug("***play online schedule url=" + schedule.getOnlineUrl());
		mWebView.loadUrl(schedule.getOnlineUrl());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground starts a new session: resumed at 10:00 and paused at 10:05
		// gives one log spanning five minutes.
		startTime = System.currentTimeMillis();
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reported on every pause, not only on exit, so time spent outside this screen is not
		// counted.
		uploadStudyProgress();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			uploadStudyProgress();
			finish();
			break;
		default:
			break;
		}
	}

	/** Upload the study progress */
	private void uploadStudyProgress() {
		if (startTime == 0) {
			return;
		}
		// endTime is the moment of reporting, so the span sent runs from startTime to now.
		endTime = System.currentTimeMillis();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("startDate", Utils.getDateFormat2(startTime));
			jsonObject.put("endDate", Utils.getDateFormat2(endTime));
			jsonObject.put("scheduleId", schedule.getScheduleID());
			jsonObject.put("personId", Utils.getMyUser(this).getPersonId());
		} catch (Exception e) {
			// A failed put is only printed; the request is still sent with the fields put so far.
			e.printStackTrace();
		}
		try {
			// Cleared first, so back followed by onPause reports the session once.
			startTime = 0;
			ServerRestClient.uploadStudyProgress(jsonObject, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***upload study progress success=" + response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					e.printStackTrace();
				}
			});
		} catch (UnsupportedEncodingException e) {
			// These checked exceptions come from the client call; startTime is already 0, so the
			// session is not reported again.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

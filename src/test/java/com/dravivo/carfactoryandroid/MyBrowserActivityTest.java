/*
 * Checks the in-app browser. It loads the URL from its intent, fires REFRESH_DATA and finishes
 * when the page alerts "1", keeps the last loaded page across a pause and resume, and shows the
 * server's forgot-password page. fetch reads a URL directly over HTTP for other tests.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.dorverix.geonlinelearning.utils.KVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MyBrowserActivityTest extends AppTestCase {

	@Test
	public void showsTheServersPageAndClosesOnAlertOne() throws Exception {
		String url = serverUrl() + "/app/about/iphone/about.html";
		Intent intent = new Intent(app, MyBrowserActivity.class);
		intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, url);
		intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "关于");
		Activity browser = open(intent);
		WebView web = (WebView) browser.findViewById(R.id.webview_live_course_detail);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		waitForText(browser, "关于");

		// An array so the lambda can set the flag.
		final boolean[] refreshed = { false };
		KVO.Observer observer = (event, args) -> refreshed[0] = true;
		MyApplication.getInstance().getKvo().registerObserver("REFRESH_DATA", observer);
		// The alert goes straight through the web view's chrome client, and the JsResult's confirm
		// callback does nothing.
		shadowOf(web).getWebChromeClient().onJsAlert(web, url, "1", new JsResult(result -> { }));
		// The observer is removed at once, so it does not stay registered with the app-wide KVO
		// after this test.
		MyApplication.getInstance().getKvo().removeObserver("REFRESH_DATA", observer);
		assertTrue(refreshed[0]);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void keepsThePageItWentToAfterAPause() throws Exception {
		String url = serverUrl() + "/app/help.jsp?name=android_help";
		Intent intent = new Intent(app, MyBrowserActivity.class);
		intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, url);
		// Built with a controller instead of open, so the test can drive the pause and resume.
		ActivityController<MyBrowserActivity> controller = Robolectric.buildActivity(MyBrowserActivity.class, intent).setup();
		WebView web = (WebView) controller.get().findViewById(R.id.webview_live_course_detail);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		web.loadUrl(url + "&page=2");
		// Pause and resume must resume the web view rather than destroy it, so the second page
		// stays loaded.
		controller.pause().resume();
		assertFalse(shadowOf(web).wasDestroyCalled());
		assertTrue(shadowOf(web).wasOnResumeCalled());
		assertEquals(url + "&page=2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void forgotPasswordOpensTheServersResetPage() throws Exception {
		Activity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		login.findViewById(R.id.tvForgetPassword).performClick();
		Activity browser = open(nextStarted());
		String url = serverUrl() + "/resetPassword/interface/confirmUsername.jsp";
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webview_live_course_detail)).getLastLoadedUrl());
		waitForText(browser, "找回密码");
	}

	/** The page as the host's web view would get it. */
	static String fetch(String url) throws Exception {
		// Reads the whole body as UTF-8. The stream is closed only after a successful read.
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return page;
	}
}

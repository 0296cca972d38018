/*
 * Checks that the second banner screen loads its page from the app's bundled assets, keeps the
 * same WebView on the same URL across a stop and restart, and finishes on back. The asset is also
 * read directly, so a missing or empty file fails here rather than showing as a blank page.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class Banner2ActivityTest extends AppTestCase {

	@Test
	public void showsTheBundledPageAgainAfterAStopAndGoesBack() throws Exception {
		ActivityController<Banner2Activity> controller = Robolectric.buildActivity(Banner2Activity.class,
				new Intent(app, Banner2Activity.class)).setup();
		Activity banner = controller.get();
		WebView web = (WebView) banner.findViewById(R.id.webViewContent);
		assertEquals("file:///android_asset/banner2/index.html", shadowOf(web).getLastLoadedUrl());
		// read() returns -1 on an empty stream, so this asserts the asset has at least one byte.
		assertTrue(app.getAssets().open("banner2/index.html").read() != -1);
		// A stop then start must neither destroy the WebView nor load another URL.
		controller.pause().stop().start();
		assertFalse(shadowOf(web).wasDestroyCalled());
		assertEquals("file:///android_asset/banner2/index.html", shadowOf(web).getLastLoadedUrl());
		banner.findViewById(R.id.ivBack).performClick();
		assertTrue(banner.isFinishing());
	}
}

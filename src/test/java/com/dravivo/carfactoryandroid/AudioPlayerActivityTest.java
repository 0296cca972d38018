/*
 * Drives the audio player from a course's detail list in two ways: streamed from the server, and
 * played from a downloaded file. Each test signs in, reaches the audio row of a course, taps its
 * state icon, then opens the intent that tap produced, so the player runs with exactly what the
 * detail screen passed. ShadowMediaPlayer is given a duration for the exact data source before the
 * player opens, so the duration label has a known value to check.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorverix.geonlinelearning.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

public class AudioPlayerActivityTest extends CourseTestCase {

	@Test
	public void streamsTheVoiceUnderTheCourseCoverAndLogsTheStudy() throws Exception {
		signIn("zhangwei", "zw123456");
		// Writes a 7×5 PNG into the disk cache so the banner check below can tell this bitmap from
		// any other drawable by its width of 7.
		File cover = new File(Utils.getDiskCacheDir(app) + "/caches/images/simg-prog-1");
		// The caches/images folder may not exist yet in a fresh sandbox, and FileOutputStream
		// throws if the parent folder is missing.
		cover.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cover);
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Activity detail = detail("prog1");
		shows(detail, "新车型卖点速记（音频）");
		tap(detail, "新车型卖点速记（音频）", R.id.imageview_item_state);
		Intent intent = started();
		// The program extra holds the image key "img-prog-1", not the course id "prog1".
		assertEquals("img-prog-1", intent.getStringExtra(AudioPlayerActivity.INTENT_KEY_PROGRAM));
		// The player's data source must match this URL string exactly for the media info to apply;
		// 65000 ms is 65 s, which shows as 01:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(serverUrl() + "/media/audio/vo11.mp3"),
				new ShadowMediaPlayer.MediaInfo(65000, 0));
		Activity player = open(intent);
		shows(player, "课程安排：新车型卖点速记（音频）");
		shows(player, "/01:05");
		ImageView banner = (ImageView) player.findViewById(R.id.imageview_course_banner);
		// A width of 7 shows the banner holds the cached file written above.
		assertEquals(7, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());

		// The log count is taken before pressing back, so the check after it looks only at entries
		// added by leaving the player, here for vo11.
		int before = logs();
		player.findViewById(R.id.textview_back).performClick();
		logged(before, "vo11");
	}

	@Test
	public void playsTheDownloadedVoice() throws Exception {
		signIn("lina", "ln123456");
		Activity detail = detail("prog9");
		shows(detail, "商务礼仪（音频）");
		download(detail, "商务礼仪（音频）");
		// After the download, this local path rather than a URL is what the player gets, so the
		// media info below is keyed by the path; 30000 ms shows as 00:30.
		String file = Utils.getDiskOfflineCacheDir(app) + "/offline/medias/cw91.mp3";
		assertTrue(new File(file).length() > 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(30000, 0));
		tap(detail, "商务礼仪（音频）", R.id.imageview_item_state);
		Intent intent = started();
		Activity player = open(intent);
		shows(player, "/00:30");

		// Without a card the screen says so, and it can still be left.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A second player is built on the same intent; setup runs create through resume, so the
		// toast must already be up when it returns.
		ActivityController<AudioPlayerActivity> noCard = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
		assertEquals("未发现SD卡", ShadowToast.getTextOfLatestToast());
		// Taking it through pause, stop and destroy checks that the screen can be torn down with
		// no card.
		noCard.pause().stop().destroy();
	}
}

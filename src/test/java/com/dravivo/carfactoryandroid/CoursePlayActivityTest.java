/*
 * Tests CoursePlayActivity with both of its sources. prog11's course is streamed from the server,
 * with its slides saved into the offline cache. prog1's course is first downloaded and then played
 * from files under Archive/cw11.zip/ in that cache. The streaming test also checks that pausing
 * the player sends a study log for the schedule, and that destroying it leaves no poll messages
 * queued on its handler.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.VideoView;

import com.dorverix.geonlinelearning.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class CoursePlayActivityTest extends CourseTestCase {

	@Test
	public void streamsTheCourseWithItsSlidesAndLogsTheStudyOnPause() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog11");
		shows(detail, "理赔案例讲解（在线视频）");
		tap(detail, "理赔案例讲解（在线视频）", R.id.imageview_item_state);
		// The controller is kept, rather than only the activity, so the test can pause, stop and
		// destroy the player itself.
		ActivityController<CoursePlayActivity> controller = Robolectric.buildActivity(CoursePlayActivity.class, started()).setup();
		CoursePlayActivity player = controller.get();
		VideoView video = (VideoView) player.findViewById(R.id.videoview);
		// While streaming, the video path is content.mp4 in the course's folder on the server.
		until(() -> (serverUrl() + "/media/course/cw112/content.mp4").equals(shadowOf(video).getVideoPath()));
		ViewPager slides = (ViewPager) player.findViewById(R.id.viewpage_ppt);
		assertEquals(3, slides.getAdapter().getCount());
		player.findViewById(R.id.textview_switch_to_ppt).performClick();
		// Switching to the slides saves them under Archive/cw112 in the offline cache; the test
		// waits for the second slide's file to appear.
		File slide = new File(Utils.getDiskOfflineCacheDir(app) + "/Archive/cw112/img-slide-2.png");
		until(slide::exists);

		// The count taken before pausing lets logged check that the log added by the pause belongs
		// to cw112.
		int before = logs();
		controller.pause();
		logged(before, "cw112");

		// the title-bar poll and the slide tracker end with the screen
		controller.stop().destroy();
		// myHandler and both poll constants are private and are read by reflection. After destroy,
		// neither message may still be queued.
		Handler handler = ReflectionHelpers.getField(player, "myHandler");
		for (String poll : new String[] { "LISTENER_MEDIACONTROL_VISIBILITY", "LISTENER_POSITION_CHANGE" }) {
			assertFalse(poll, handler.hasMessages(ReflectionHelpers.<Integer>getStaticField(CoursePlayActivity.class, poll)));
		}
	}

	@Test
	public void playsTheDownloadedCourseFromItsZip() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog1");
		shows(detail, "新车型亮点讲解");
		// download waits until the row's button is hidden, so the file is in place before play
		// starts.
		download(detail, "新车型亮点讲解");
		tap(detail, "新车型亮点讲解", R.id.imageview_item_state);
		Activity player = open(started());
		String archive = Utils.getDiskOfflineCacheDir(app) + "/Archive/cw11.zip/";
		VideoView video = (VideoView) player.findViewById(R.id.videoview);
		// The played path is a folder named after the zip, and its video and third slide must both
		// have nonzero size.
		until(() -> (archive + "content.mp4").equals(shadowOf(video).getVideoPath()));
		assertTrue(new File(archive + "content.mp4").length() > 0 && new File(archive + "img-slide-3.png").length() > 0);
		assertEquals(3, ((ViewPager) player.findViewById(R.id.viewpage_ppt)).getAdapter().getCount());
	}
}

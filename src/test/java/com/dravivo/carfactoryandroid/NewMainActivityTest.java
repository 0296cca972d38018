/*
 * Covers the home screen reached after sign-in: the banner pager, the grid of feature tiles, the
 * search row, the two services it starts, creation of a missing community nickname, a launch link
 * carried through the splash screen, and exit on a second back press. Most checks press a view and
 * read the next started intent, waiting for it where the start follows a network answer. The exit
 * test installs a SecurityManager to trap System.exit and, in a finally block, restores the
 * previous manager and resets the application's activity list so later tests start clean.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;

import com.baidu.push.MyPushMessageReceiver;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class NewMainActivityTest extends AppTestCase {

	@Test
	public void bannersTilesSearchAndServicesWork() throws Exception {
		Activity home = signIn("zhangwei", "zw123456");
		waitForText(home, "新车型上市培训");
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// Four banners come from the server data; pages 0 and 1 cover the two banner kinds, a
		// program and a live page.
		assertEquals(4, pager.getAdapter().getCount());
		// getNextStartedService hands out services in start order, so the download service must be
		// read before the heartbeat service.
		assertEquals("com.dorverix.geonlinelearning.download.services.IDownloadService2",
				shadowOf(app).getNextStartedService().getAction());
		assertEquals(HeartbeatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		pager.getChildAt(0).findViewById(R.id.ivBanner).performClick();
		Intent program = nextStarted();
		assertEquals(ScheduleDetailActivity.class.getName(), program.getComponent().getClassName());
		assertEquals("prog1", program.getStringExtra("programId"));
		pager.getChildAt(1).findViewById(R.id.ivBanner).performClick();
		Intent live = nextStarted();
		assertEquals(LiveCourseDetailActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("/live/banner.jsp?id=bn2", live.getStringExtra(LiveCourseDetailActivity.INTENT_KEY_URL));

		// screens[i] is the screen tile i must start, so the array follows the grid order; tile 4
		// also carries role=true.
		Class<?>[] screens = { LearningActivity2.class, RemoteAuthenticationActivity.class, ExamActivity.class,
				CommunityActivity.class, TrainSignListActivity.class, MyCenterActivity.class };
		GridView tiles = (GridView) home.findViewById(R.id.gvContent);
		for (int i = 0; i < screens.length; i++) {
			// Each tile is clicked with a freshly built row view; waitForStart skips other started
			// screens until the expected one appears.
			tiles.performItemClick(tiles.getAdapter().getView(i, null, tiles), i, i);
			Intent next = waitForStart(screens[i]);
			if (i == 4) {
				assertTrue(next.getBooleanExtra("role", false));
			}
		}
		home.findViewById(R.id.searchContainer).performClick();
		assertEquals(ProgramListSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aMissingCommunityNicknameIsCreated() throws Exception {
		signIn("lina", "ln123456");
		// The test waits until the server's record for lina holds her account name as nickName.
		final JsonObject lina = server.findUser("account", "lina");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lina.get("nickName").getAsString().equals("lina");
			}
		});
	}

	@Test
	public void theSplashLaunchLinkOpensAfterSignIn() throws Exception {
		// A custom-scheme link given to the splash screen is held through login, then opens
		// program prog3, and the push URL holder is expected empty afterwards.
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("sgmels://program?id=prog3"));
		open(launch.setClass(app, SplashScreenAcitvity.class));
		waitForStart(LoginActivity.class);
		signIn("zhangwei", "zw123456");
		assertEquals("prog3", waitForStart(ScheduleDetailActivity.class).getStringExtra("programId"));
		assertEquals("", MyPushMessageReceiver.pushUrl);
	}

	@Test
	public void backTwiceExits() throws Exception {
		Activity home = signIn("zhangwei", "zw123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		// The first back press only shows a toast asking for a second press.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// A one-element array lets the anonymous SecurityManager record the exit status.
		final int[] exitStatus = { 0 };
		SecurityManager previous = System.getSecurityManager();
		// The empty checkPermission lets every other check pass; checkExit records the status and
		// throws, so System.exit does not stop the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit trapped");
			}
		});
		try {
			home.dispatchKeyEvent(back);
		} finally {
			System.setSecurityManager(previous);
			// activityList is a static field of MyApplication, reset by reflection so activities
			// gathered here do not carry into later tests.
			Field activities = MyApplication.class.getDeclaredField("activityList");
			activities.setAccessible(true);
			activities.set(null, new ArrayList<Activity>());
		}
		assertTrue(home.isFinishing());
		// The second press is expected to finish the home screen, kill the process and call
		// System.exit with status -1.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(-1, exitStatus[0]);
	}

	/** Waits until the app starts the screen and returns its intent. */
	private Intent waitForStart(final Class<?> screen) throws Exception {
		// Each poll consumes one started intent, so intents for other screens before the wanted
		// one are dropped.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = nextStarted();
				return started[0] != null && started[0].getComponent().getClassName().equals(screen.getName());
			}
		});
		return started[0];
	}
}

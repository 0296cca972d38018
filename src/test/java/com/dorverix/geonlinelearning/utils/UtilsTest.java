package com.dorverix.geonlinelearning.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravivo.carfactoryandroid.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void appLinksOpenTheScreenTheyName() {
		// Each row is {link, expected activity class} or {link, class, extra key, expected extra
		// value}; the vct row, for one, must put /live/portal.jsp?id=v1 under the URL key, and a
		// topic link hands over its name without the # signs.
		Object[][] links = { { "@张伟", CommunityDashboardActivity.class, "nickname", "张伟" },
				{ "#新车上市#", CommunityMessageListActivity.class, CommunityMessageListActivity.INTENT_KEY_TOPIC, "新车上市" },
				{ "http://127.0.0.1:18080/app/about/iphone/about.html", CordovaWebActivity.class, "url",
						"http://127.0.0.1:18080/app/about/iphone/about.html" },
				{ "sgmels://bulletin", NewsNoticesActivity.class },
				{ "sgmels://bulletin?id=n2", NewsNoticesDetailActivity.class, NewsNoticesDetailActivity.INTENT_KEY_NOTICE_ID, "n2" },
				{ "sgmels://vct?id=v1", LiveCourseDetailActivity.class, LiveCourseDetailActivity.INTENT_KEY_URL, "/live/portal.jsp?id=v1" },
				{ "sgmels://program?path=favourites", ProgramListActivity.class },
				{ "sgmels://program?path=recents", ProgramListActivity.class },
				{ "sgmels://program?id=prog4", ScheduleDetailActivity.class, "programId", "prog4" },
				{ "sgmels://blog?path=alertMessages", CommunityMessageListActivity.class },
				{ "sgmels://blog?path=alertComments", CommunityMessageListActivity.class },
				{ "sgmels://blog?path=comments", CommunityMessageListActivity.class },
				{ "sgmels://blog?path=clickGoods", CommunityMessageListActivity.class },
				{ "sgmels://blog?path=favourites", CommunityMessageListActivity.class },
				{ "sgmels://blog?path=topics&name=保养", CommunityMessageListActivity.class,
						CommunityMessageListActivity.INTENT_KEY_TOPIC, "保养" },
				{ "sgmels://blog?path=pmlist", MyPMListActivity.class },
				{ "sgmels://blog?path=pm&nickName=王老师", Chating.class, Chating.INTENT_KEY_NICKNAME, "王老师" },
				{ "sgmels://blog?path=dashboard&nickName=王老师", CommunityDashboardActivity.class, "nickname", "王老师" },
				{ "sgmels://blog?path=friends&nickName=王老师", WeiUserListActivity.class },
				{ "sgmels://blog?path=followers", WeiUserListActivity.class },
				{ "sgmels://blog?id=m9", CommunityMessageDetailActivity.class, "messageID", "m9" },
				{ "sgmels://mission", CordovaWebActivity.class },
				{ "sgmels://message", UserNotificationMessageListActivity.class },
				{ "sgmels://blog?path=compose", ComposeWeiboActivity.class },
				{ "sgmels://blog?path=addFriends", WeiUserListActivity.class },
				{ "sgmels://plugin", UserPluginActivity.class },
				{ "sgmels://plugin?id=pl1", PluginDetailActivity.class },
				{ "sgmels://cordova?id=pl1&page=2", UserPluginActivity.class, "pluginid_to_open", "pl1" } };
		// A bare Activity is enough as the caller, since its shadow records every intent started
		// from it.
		Activity activity = Robolectric.setupActivity(Activity.class);
		for (Object[] link : links) {
			Utils.openAppLink(activity, (String) link[0]);
			// getNextStartedActivity removes the intent it returns, so each round sees only what
			// its own link started.
			Intent next = shadowOf(activity).getNextStartedActivity();
			// The link is the assertion message, so a failure names the row that broke.
			assertEquals((String) link[0], ((Class<?>) link[1]).getName(), next.getComponent().getClassName());
			if (link.length > 2) {
				assertEquals((String) link[0], link[3], next.getStringExtra((String) link[2]));
			}
		}
		Utils.openAppLink(activity, "sgmels://exam");
		// Nothing may be started for the exam link; instead the first broadcast the application
		// recorded must carry tab=exam.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("exam", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getStringExtra("tab"));
	}
}

/*
 * Robolectric tests of the course detail screen, run against the test server. Each test opens a
 * course by its link scheme or by id and checks the header, rating, favourite and exam states. It
 * then drives the continue, exam, rating, favourite, share and download-broadcast actions. It
 * checks the intents, dialogs, toasts and server data those actions produce. Server-side results
 * are read through state() and program() and polled with until(), not asserted at once.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.dorverix.geonlinelearning.download.DownloadManager;
import com.dorverix.geonlinelearning.model.ExamPaper;
import com.dorverix.geonlinelearning.model.Schedule;
import com.dorverix.geonlinelearning.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScheduleDetailActivityTest extends CourseTestCase {

	@Test
	public void linkOpensTheCourseWithItsHeader() throws Exception {
		Activity main = signIn("zhangwei", "zw123456");
		// Opening the link scheme with a program id must start the detail screen, which the test
		// then creates from the started intent.
		Utils.openUrlScheme(main, "sgmels://program?id=prog2");
		Activity detail = open(started());
		shows(detail, "预约与接车");
		String text = visibleText(detail.getWindow().getDecorView());
		// Passing the joined text as the message puts all visible text in the failure report when
		// a part is missing.
		assertTrue(text, text.contains("售后服务标准流程 | （共1人评分）") && text.contains("96") && text.contains("100%")
				&& text.contains("继续学习") && text.contains("交车与回访"));
		// The rating is a float, so it is compared with a 0.01 tolerance.
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.rating)).getRating(), 0.01f);
		// A selected collect icon marks a favourite, and a selected exam container marks a course
		// whose exam is open. prog1 in the exam test is the unselected case.
		assertTrue(detail.findViewById(R.id.ivCollect).isSelected());
		assertTrue(detail.findViewById(R.id.examContainer).isSelected());
	}

	@Test
	public void continueSelectsTheCourseAndOpensItsFirstRow() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog10");
		shows(detail, "安全驾驶要点");
		detail.findViewById(R.id.continueContainer).performClick();
		// Continue must start the player on the course's first schedule row, cw101.
		assertEquals("cw101", ((Schedule) started().getParcelableExtra(CoursePlayActivity.INTENT_KEY_SCHEDULE)).getScheduleID());
		// The server moves prog10 to the front of the recent list and raises its view count to
		// 151.
		until(() -> state().getAsJsonArray("recent").get(0).getAsString().equals("prog10"));
		assertEquals(151, program("prog10").get("view").getAsInt());
	}

	@Test
	public void refusedCourseSaysWhyAndDesktopCourseHasNoRows() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog8");
		shows(detail, "服务礼仪案例");
		detail.findViewById(R.id.continueContainer).performClick();
		// A course with an unfinished prerequisite answers continue with a dialog naming that
		// course. Its positive button opens a help page in the in-app browser.
		until(() -> dialogMessage().equals("请先完成前置课程《电气系统故障诊断》的学习"));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent page = started();
		assertEquals(MyBrowserActivity.class.getName(), page.getComponent().getClassName());
		// Only the end of the URL is checked because it begins with the test server's address. The
		// program id rides in the query.
		assertTrue(page.getStringExtra(MyBrowserActivity.INTENT_KEY_URL).endsWith("/app/help/prerequisite.jsp?programId=prog8"));

		Activity desktop = detail("prog4");
		// A course with no mobile schedule says so on screen, and continue on it must start
		// nothing.
		shows(desktop, "本课程暂无移动课程安排");
		desktop.findViewById(R.id.continueContainer).performClick();
		settle();
		assertEquals(null, nextStarted());
	}

	@Test
	public void examOpensThePaperOnlyOnceTheCourseIsFinished() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity unfinished = detail("prog1");
		shows(unfinished, "新车型亮点讲解");
		// For an unfinished course, the exam container is not selected and a click only explains
		// that the course must be finished first.
		assertFalse(unfinished.findViewById(R.id.examContainer).isSelected());
		unfinished.findViewById(R.id.examContainer).performClick();
		until(() -> dialogMessage().equals("请先完成本课程的学习，再参加考试"));

		Activity detail = detail("prog2");
		shows(detail, "预约与接车");
		detail.findViewById(R.id.examContainer).performClick();
		// For a finished course, the exam asks for confirmation. Confirming starts the exam detail
		// with a paper that carries an id.
		press(AlertDialog.BUTTON_POSITIVE);
		Intent exam = started();
		assertEquals(OnlineExamDetailActivity.class.getName(), exam.getComponent().getClassName());
		ExamPaper paper = exam.getParcelableExtra(OnlineExamDetailActivity.INTENT_KEY_EXAM_PAPER);
		assertNotNull(paper.getId());
	}

	@Test
	public void ratesOnceTogglesTheFavouriteAndShares() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog3");
		shows(detail, "电路图识读");
		// Rating opens a dialog with its own rating bar. Setting 4 and confirming stores 4.0 for
		// person p1001 on the server and shows one rater.
		detail.findViewById(R.id.tvValuerate).performClick();
		((RatingBar) dialog().findViewById(R.id.rating)).setRating(4);
		press(AlertDialog.BUTTON_POSITIVE);
		shows(detail, "（共1人评分）");
		assertEquals(4.0f, program("prog3").getAsJsonObject("grades").get("p1001").getAsFloat(), 0.01f);
		// A second click does not rate again. It only toasts the score already given.
		detail.findViewById(R.id.tvValuerate).performClick();
		assertEquals("您已评4.0分", ShadowToast.getTextOfLatestToast());

		// prog3 starts as a favourite, so the click removes it.
		detail.findViewById(R.id.ivCollect).performClick();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// The quotes in the search keep a longer id that starts with prog3 from matching.
		until(() -> !state().getAsJsonArray("favourites").toString().contains("\"prog3\""));

		// Share starts the compose screen with text holding the course's link.
		detail.findViewById(R.id.ivShare).performClick();
		assertEquals("分享一门课程 sgmels://program?id=prog3 ", started().getStringExtra(ComposeWeiboActivity.INTENT_KEY_CONTENT));
	}

	@Test
	public void downloadNewsKeepTheChaptersOfAScormCourse() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog5");
		shows(detail, "第三章 促成交易");
		// setPackage limits the download broadcast to the app's own receivers. Type 0 with the
		// cw11 archive URL is the news the detail screen gets.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_BROADCAST).setPackage(app.getPackageName())
				.putExtra("type", 0).putExtra("url", serverUrl() + "/media/course/cw11.zip"));
		// The sleep and the always-true until() give the broadcast's handling a chance to run. The
		// check is that the SCORM course still lists its chapters afterwards.
		Thread.sleep(300);
		until(() -> true);
		assertTrue(visibleText(detail.getWindow().getDecorView()).contains("第三章 促成交易"));
	}
}

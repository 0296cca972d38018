/*
 * Drives the exam and survey screen against the test server's exams, surveys and papers. startExam
 * signs in, opens the exam list, accepts the start dialog and opens the exam screen it starts,
 * keeping the list in the exams field that examList and the resume test use later. Pages are found
 * by matching an item's content from the server data; choose clicks an option on that page and
 * next presses its next button. The tests expect answers in the server's paper after a page is
 * left, on submit and on time-out, and saved marks on a resumed paper.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.model.ExamPaper;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@Config(qualifiers = "h2000dp")
public class OnlineExamDetailActivityTest extends AppTestCase {

	@Test
	public void answersEveryFormSavesEachPageLeftAndIsScoredOnSubmit() throws Exception {
		Activity exam = startExam("zhangwei", "zw123456", "本次考试需要30分钟，中途不能退出，请做好准备。");
		JsonObject answers = paper("zhangwei", "exam1").getAsJsonObject("answers");
		// Option position 1 of e1q1 is stored as 2, one more than the position.
		choose(exam, "e1q1", 1);
		next(exam, "e1q1");
		waitFor(() -> answers.has("e1q1"));
		assertEquals(2, answers.get("e1q1").getAsInt());
		choose(exam, "e1q2", 3);
		next(exam, "e1q2");
		// Choices are kept in click order, each as position plus one: positions 0, 3, 1 become
		// [1,4,2].
		choose(exam, "e1q3", 0);
		choose(exam, "e1q3", 3);
		choose(exam, "e1q3", 1);
		next(exam, "e1q3");
		choose(exam, "e1q4", 0);
		next(exam, "e1q4");
		ListView determine = (ListView) page(exam, "e1q5").findViewById(R.id.listview_options);
		// The row's visible text is split on " | ", and its first part is the option label.
		assertEquals("B. 错", visibleText(determine.getAdapter().getView(1, null, determine)).split(" \\| ")[0]);
		choose(exam, "e1q5", 0);
		next(exam, "e1q5");
		waitFor(() -> answers.has("e1q3") && answers.has("e1q5"));
		assertEquals("[1,4,2]", answers.get("e1q3").toString());
		// Choosing position 0 of the true/false item stores true.
		assertEquals(true, answers.get("e1q5").getAsBoolean());
		((EditText) page(exam, "e1q6").findViewById(R.id.edittext_item_answer)).setText("60000");
		next(exam, "e1q6");
		((EditText) page(exam, "e1q7").findViewById(R.id.edittext_item_answer)).setText("外观、内饰、功能检查及路试。");

		// The last page is not followed by next, so its text reaches the server through the submit
		// checked below.
		AlertDialog confirm = dialogAfter(() -> exam.findViewById(R.id.textview_submit_paper).performClick());
		// The confirmation counts all 7 items answered and 0 left.
		assertEquals("您一共答了7题，还有0题未答，试卷提交之后将不能修改答案，是否要确认提交？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(exam::isFinishing);
		assertEquals("试卷已成功提交，考试成绩将在日后公布。", ShadowToast.getTextOfLatestToast());
		JsonObject paper = paper("zhangwei", "exam1");
		assertEquals("Finished", paper.get("status").getAsString());
		assertEquals("外观、内饰、功能检查及路试。", paper.getAsJsonObject("answers").get("e1q7").getAsString());
		Activity results = open(new Intent(app, ExamResultActivity.class));
		waitForText(results, "新车型产品知识考试");
		String text = visibleText(results.getWindow().getDecorView());
		// The result page shows 80/100 for these answers; the message argument prints the whole
		// text if the prefix differs.
		assertTrue(text, text.startsWith("返回 | 考试成绩 | 已通过 | 新车型产品知识考试 | 得分： | 80/100 | 结果： | 已通过"));
	}

	@Test
	public void resumesTheSamePaperWithItsSavedAnswers() throws Exception {
		Activity exam = startExam("lina", "ln123456", "本次考试需要30分钟，中途不能退出，请做好准备。");
		// lina already has paper-l02 in progress, so starting exam1 resumes that paper.
		ExamPaper paper = exam.getIntent().getParcelableExtra(OnlineExamDetailActivity.INTENT_KEY_EXAM_PAPER);
		assertEquals("paper-l02", paper.getId());
		// Each digit is one option, so 0100 means only the second option of e1q1 shows as chosen
		// and 1001 means the first and fourth of e1q3.
		assertEquals("0100", marks(exam, "e1q1"));
		assertEquals("0000", marks(exam, "e1q2"));
		((ViewPager) exam.findViewById(R.id.viewpage_exam)).setCurrentItem(2);
		settle();
		assertEquals("1001", marks(exam, "e1q3"));
		((ViewPager) exam.findViewById(R.id.viewpage_exam)).setCurrentItem(6);
		settle();
		assertEquals("先检查外观和内饰, 再做功能检查, 最后路试。",
				((EditText) page(exam, "e1q7").findViewById(R.id.edittext_item_answer)).getText().toString());
		exam.finish();

		// Clicking the same row again now shows the resume dialog, and its positive button
		// restarts the same paper.
		AlertDialog resume = dialogAfter(() -> examList().performItemClick(null, 1, 0));
		assertEquals("本次考试中途因故推出，点击按钮继续考试。", shadowOf(resume).getMessage().toString());
		resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		paper = started().getParcelableExtra(OnlineExamDetailActivity.INTENT_KEY_EXAM_PAPER);
		assertEquals("paper-l02", paper.getId());
	}

	@Test
	public void timeOutSubmitsTheAnswersOfPagesLeftEarlier() throws Exception {
		Activity exam = startExam("zhangwei", "zw123456", "本次考试需要30分钟，中途不能退出，请做好准备。");
		choose(exam, "e1q1", 1);
		next(exam, "e1q1");
		// Advancing the main looper by the full 30 minutes brings up the time-up dialog.
		AlertDialog timeUp = dialogAfter(() -> ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES));
		assertEquals("考试时间到", shadowOf(timeUp).getTitle().toString());
		// Back leaves the time-up dialog showing, so its positive button, which submits, is the
		// way on.
		timeUp.onBackPressed();
		assertTrue(timeUp.isShowing());
		timeUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(exam::isFinishing);
		JsonObject paper = paper("zhangwei", "exam1");
		assertEquals("Finished", paper.get("status").getAsString());
		// e1q1's answer was saved when its page was left, before time ran out.
		assertEquals(2, paper.getAsJsonObject("answers").get("e1q1").getAsInt());
	}

	@Test
	public void aCourseSurveyIsSubmittedToItsQuestionnaire() throws Exception {
		signIn("zhangwei", "zw123456");
		// The paper as CourseDetailActivity builds it from surveyView.jsp.
		String[] reply = new String[1];
		// The reply's element 0 becomes the paper and element 1 gives the id of the questionnaire
		// it is submitted to.
		ServerRestClient.getProgramSurvey("survey1", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				reply[0] = Utils.getResponseString(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
		waitFor(() -> reply[0] != null);
		JSONArray surveyView = new JSONArray(reply[0]);
		ExamPaper paper = ExamPaper.initWithDict(surveyView.getJSONObject(0));
		paper.setId(surveyView.getJSONObject(1).getString("id"));
		Activity survey = open(OnlineExamDetailActivity.class, new Intent(app, OnlineExamDetailActivity.class)
				.putExtra(OnlineExamDetailActivity.INTENT_KEY_EXAM_PAPER, paper)
				.putExtra(OnlineExamDetailActivity.INTENT_KEY_IS_SURVEY, true));
		// In survey mode the timer label shows a survey title instead of a countdown.
		assertEquals("调查问卷", ((TextView) survey.findViewById(R.id.textview_time_left)).getText().toString());
		choose(survey, "s1q1", 0);
		((ViewPager) survey.findViewById(R.id.viewpage_exam)).setCurrentItem(2);
		settle();
		choose(survey, "s1q3", 1);
		// The survey submits without a confirmation dialog and finishes with RESULT_OK.
		survey.findViewById(R.id.textview_submit_paper).performClick();
		waitFor(survey::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
		JsonObject answer = server.data.getAsJsonArray("surveys").get(0).getAsJsonObject().getAsJsonArray("answers")
				.get(0).getAsJsonObject();
		assertEquals("Finished", answer.get("status").getAsString());
		assertEquals("{\"s1q1\":1,\"s1q3\":0}", answer.get("values").toString());
	}

	/**
	 * Set by startExam; examList reads it, so startExam must run first.
	 */
	private Activity exams;

	/** Signs in, opens the exam list and starts exam1 from its row through the start dialog. */
	private Activity startExam(String account, String password, String message) throws Exception {
		signIn(account, password);
		exams = open(new Intent(app, ExamActivity.class));
		waitForText(exams, "新车型产品知识考试");
		// The start dialog comes from clicking list position 1 with no view.
		AlertDialog start = dialogAfter(() -> examList().performItemClick(null, 1, 0));
		assertEquals(message, shadowOf(start).getMessage().toString());
		start.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return open(started());
	}

	private ListView examList() {
		return ((PullToRefreshListView) exams.findViewById(R.id.pull_refresh_list_exam)).getRefreshableView();
	}

	private Intent started() throws Exception {
		Intent[] next = new Intent[1];
		// Consumes started intents until one targets the exam screen.
		waitFor(() -> (next[0] = nextStarted()) != null
				&& next[0].getComponent().getClassName().equals(OnlineExamDetailActivity.class.getName()));
		return next[0];
	}

	/** The dialog (not a progress one) the action leads to. */
	private static AlertDialog dialogAfter(Runnable action) throws Exception {
		// Only dialogs shown after this count are considered; each poll rescans them and keeps the
		// latest one that is not a ProgressDialog, so a loading spinner shown meanwhile is
		// skipped.
		int before = ShadowDialog.getShownDialogs().size();
		action.run();
		AlertDialog[] shown = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
				shown[0] = dialog instanceof ProgressDialog ? shown[0] : (AlertDialog) dialog;
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	/** The page the pager shows for the item, found by the item's text. */
	private View page(Activity exam, String itemId) {
		// Only pages the pager currently holds as children are searched, so the item must be near
		// the current page or an AssertionError follows.
		String content = item(itemId).get("content").getAsString();
		ViewGroup pager = (ViewGroup) exam.findViewById(R.id.viewpage_exam);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.textview_item_exam_content);
			if (text.getText().toString().equals(content)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page for " + itemId);
	}

	/**
	 * The option is clicked by position with a null view.
	 */
	private void choose(Activity exam, String itemId, int option) {
		((ListView) page(exam, itemId).findViewById(R.id.listview_options)).performItemClick(null, option, option);
	}

	private void next(Activity exam, String itemId) throws Exception {
		// settle follows the click so the page change is processed before the next page lookup.
		page(exam, itemId).findViewById(R.id.tvNext).performClick();
		settle();
	}

	/** "1" for each option of the item's page that shows the chosen mark, else "0". */
	private String marks(Activity exam, String itemId) {
		ListView options = (ListView) page(exam, itemId).findViewById(R.id.listview_options);
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Row views are built fresh from the adapter, so the marks follow its current state.
			View row = options.getAdapter().getView(i, null, options);
			marks.append(row.findViewById(R.id.textview_item_state).getVisibility() == View.VISIBLE ? "1" : "0");
		}
		return marks.toString();
	}

	private JsonObject item(String itemId) {
		// Searches exams, then surveys, through every part and item, returning the first item with
		// the id, or null.
		for (String list : new String[] { "exams", "surveys" }) {
			for (JsonElement exam : server.data.getAsJsonArray(list)) {
				for (JsonElement part : exam.getAsJsonObject().getAsJsonArray("parts")) {
					for (JsonElement item : part.getAsJsonObject().getAsJsonArray("items")) {
						if (item.getAsJsonObject().get("id").getAsString().equals(itemId)) {
							return item.getAsJsonObject();
						}
					}
				}
			}
		}
		return null;
	}

	private JsonObject paper(String account, String examId) {
		// The last matching paper in the array is kept when an account has several for one exam.
		JsonObject found = null;
		for (JsonElement paper : server.data.getAsJsonArray("papers")) {
			JsonObject p = paper.getAsJsonObject();
			if (p.get("account").getAsString().equals(account) && p.get("examId").getAsString().equals(examId)) {
				found = p;
			}
		}
		return found;
	}
}

/*
 * Opens a course's detail screen with a Program that holds only its id and checks that the rest
 * loads, then walks the toolbar (rating, favourite, share to the community, survey) and an audio
 * row. Server effects are awaited with until() on the program's grades and the user's favourites.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorverix.geonlinelearning.model.Program;

import org.junit.Test;

public class CourseDetailActivityTest extends CourseTestCase {

	@Test
	public void showsTheCourseAndItsRatingFavouriteShareSurveyAndRowsWork() throws Exception {
		signIn("zhangwei", "zw123456");
		// Opened as the first cache list opens it: with a Program that carries only its id.
		Program program = new Program();
		program.setProgramId("prog1");
		Activity course = open(new Intent(app, CourseDetailActivity.class).putExtra(CourseDetailActivity.INTENT_KEY_PROGRAM, program));
		shows(course, "新车型卖点速记（音频）");
		String text = visibleText(course.getWindow().getDecorView());
		// The screen text is the failure message, so a failure shows the whole screen; the lesson
		// 新车型亮点讲解 must come before the audio one.
		assertTrue(text, text.contains("新车型上市培训") && text.indexOf("新车型亮点讲解") < text.indexOf("新车型卖点速记（音频）"));
		course.findViewById(R.id.rating_button).performClick();
		((RatingBar) dialog().findViewById(R.id.rating)).setRating(5);
		press(AlertDialog.BUTTON_POSITIVE);
		// The 5-star rating must appear on the server under key p1001 as 5.0, within 0.01.
		until(() -> program("prog1").getAsJsonObject("grades").has("p1001"));
		assertEquals(5.0f, program("prog1").getAsJsonObject("grades").get("p1001").getAsFloat(), 0.01f);
		course.findViewById(R.id.toolbar_favourite).performClick();
		// prog1 starts as a favourite, so the tap must remove it from the favourites list.
		until(() -> !state().getAsJsonArray("favourites").toString().contains("\"prog1\""));

		course.findViewById(R.id.toolbar_share).performClick();
		// The share dialog's item is found by its text; the compose screen then gets the program
		// link for prog1 followed by a trailing space.
		find(dialog().getWindow().getDecorView(), v -> v instanceof TextView && "分享至社区".contentEquals(((TextView) v).getText())).performClick();
		assertEquals("分享一门课程 sgmels://program?id=prog1 ", started().getStringExtra(ComposeWeiboActivity.INTENT_KEY_CONTENT));

		course.findViewById(R.id.toolbar_questionair).performClick();
		Intent survey = started();
		assertEquals(OnlineExamDetailActivity.class.getName(), survey.getComponent().getClassName());
		// The questionnaire button opens the exam screen in survey mode.
		assertTrue(survey.getBooleanExtra(OnlineExamDetailActivity.INTENT_KEY_IS_SURVEY, false));

		tap(course, "新车型卖点速记（音频）", R.id.imageview_item_state);
		Intent audio = started();
		// The audio row passes the same image key img-prog-1 that the audio player test expects.
		assertEquals("img-prog-1", audio.getStringExtra(AudioPlayerActivity.INTENT_KEY_PROGRAM));
	}
}

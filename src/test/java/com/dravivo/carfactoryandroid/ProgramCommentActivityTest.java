/*
 * Opens the course detail for prog1, moves to its comments, checks the listed commenters and text,
 * posts a comment, waits for the server's comment count to reach 3, then expects the poster's name
 * in the list and the input cleared.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

public class ProgramCommentActivityTest extends CourseTestCase {

	@Test
	public void listsTheCommentsAndPostsOne() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog1");
		shows(detail, "新车型亮点讲解");
		detail.findViewById(R.id.ivComment).performClick();
		Activity comments = open(started());
		shows(comments, "赵敏");
		shows(comments, "希望多一些试驾讲解");
		shows(comments, "李娜");
		((EditText) comments.findViewById(R.id.commentEditText)).setText("实用，推荐同事学习");
		comments.findViewById(R.id.comment_button).performClick();
		until(() -> program("prog1").getAsJsonArray("comments").size() == 3);
		shows(comments, "张伟");
		assertEquals("", ((EditText) comments.findViewById(R.id.commentEditText)).getText().toString());
	}
}

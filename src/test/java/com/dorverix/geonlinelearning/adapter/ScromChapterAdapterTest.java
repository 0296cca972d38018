package com.dorverix.geonlinelearning.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dravivo.carfactoryandroid.CourseTestCase;
import com.dravivo.carfactoryandroid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScromChapterAdapterTest extends CourseTestCase {

	@Test
	public void continueOpensTheFirstUnfinishedChapterUnlessItIsClosed() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog5");
		shows(detail, "第三章 促成交易");
		detail.findViewById(R.id.continueContainer).performClick();
		assertEquals(serverUrl() + "/scorm/prog5/ch52/index.html", started().getStringExtra("url"));

		Activity closed = detail("prog6");
		shows(closed, "第三章 质量检验");
		closed.findViewById(R.id.continueContainer).performClick();
		until(() -> "该章节禁止观看".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
	}
}

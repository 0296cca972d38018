/*
 * Puts a Notice into an Intent extra, flattens the Intent to a Parcel and restores it, checking
 * that each of the five set fields survives, including the markup in the subject.
 */
package com.dorverix.geonlinelearning.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Test
	public void intentExtraKeepsEveryField() {
		Notice notice = new Notice();
		notice.setNoticeId("n3");
		notice.setRead(true);
		notice.setPubDateDisplay("2024-05-01");
		notice.setSubject("<b>通知</b>");
		notice.setContent("内容");
		Intent intent = new Intent().putExtra("notice", notice);

		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent restored = Intent.CREATOR.createFromParcel(parcel);
		// Extras are unparcelled lazily; without the Notice class loader getParcelableExtra could
		// not rebuild the custom type.
		restored.setExtrasClassLoader(Notice.class.getClassLoader());
		parcel.recycle();

		Notice copy = restored.getParcelableExtra("notice");
		assertEquals("n3", copy.getNoticeId());
		assertTrue(copy.isRead());
		assertEquals("2024-05-01", copy.getPubDateDisplay());
		assertEquals("<b>通知</b>", copy.getSubject());
		assertEquals("内容", copy.getContent());
	}
}

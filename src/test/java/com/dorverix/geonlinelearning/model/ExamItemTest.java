/*
 * Writes a fully set ExamItem and then an empty one into the same Parcel and reads both back in
 * that order, checking every field of the first and the answer list of the second.
 */
package com.dorverix.geonlinelearning.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExamItemTest {

	@Test
	public void parcelKeepsOptionsAndAnswers() {
		ExamItem item = new ExamItem();
		item.setId("q1");
		item.setForm("MultipleChoice");
		item.setTotalScore(20);
		item.setCount(4);
		item.setNumber("2");
		item.setmListOptions(new ArrayList<String>(Arrays.asList("甲", "乙", "丙")));
		item.setmListAnswer(new ArrayList<String>(Arrays.asList("1", "3")));
		ExamItem empty = new ExamItem();

		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Writing a second item right behind the first checks that each read consumes exactly its
		// own bytes; a misaligned read would spoil emptyCopy.
		empty.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ExamItem copy = ExamItem.CREATOR.createFromParcel(parcel);
		ExamItem emptyCopy = ExamItem.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("q1", copy.getId());
		assertEquals("MultipleChoice", copy.getForm());
		assertEquals(20, copy.getTotalScore());
		assertEquals(4, copy.getCount());
		assertEquals("2", copy.getNumber());
		assertEquals(Arrays.asList("甲", "乙", "丙"), copy.getmListOptions());
		assertEquals(Arrays.asList("1", "3"), copy.getmListAnswer());
		// An answer list that was never set must come back null, not as an empty list.
		assertNull(emptyCopy.getmListAnswer());
	}
}

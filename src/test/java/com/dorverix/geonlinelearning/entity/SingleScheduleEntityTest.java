/*
 * Round-trips a SingleScheduleEntity inside a list in a Bundle, the way fragment arguments travel,
 * and checks that each of the four set fields comes back unchanged.
 */
package com.dorverix.geonlinelearning.entity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SingleScheduleEntityTest {

	@Test
	public void fragmentArgumentsKeepEveryField() {
		SingleScheduleEntity entity = new SingleScheduleEntity();
		entity.setProgramId("p7");
		entity.setName("安全驾驶");
		entity.setImagePath("/img/7.png");
		entity.setTaskFinishRate(40);
		ArrayList<SingleScheduleEntity> list = new ArrayList<SingleScheduleEntity>();
		list.add(entity);
		Bundle args = new Bundle();
		args.putParcelableArrayList("optionals", list);

		Parcel parcel = Parcel.obtain();
		args.writeToParcel(parcel, 0);
		// Rewinds to the start so createFromParcel reads what writeToParcel just wrote.
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		// The restored Bundle unparcels its values on first access and needs the entity's class
		// loader to rebuild a custom Parcelable.
		restored.setClassLoader(SingleScheduleEntity.class.getClassLoader());
		parcel.recycle();

		ArrayList<SingleScheduleEntity> copy = restored.getParcelableArrayList("optionals");
		assertEquals(1, copy.size());
		assertEquals("p7", copy.get(0).getProgramId());
		assertEquals("安全驾驶", copy.get(0).getName());
		assertEquals("/img/7.png", copy.get(0).getImagePath());
		assertEquals(40, copy.get(0).getTaskFinishRate());
	}
}

package com.dorverix.geonlinelearning.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorverix.geonlinelearning.database.Store.UserColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void storesAndReplacesTheSignedInUserRow() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		ContentValues values = new ContentValues();
		values.put(UserColumns.ACCOUNT, "alice");
		values.put(UserColumns.PASSWORD, "secret");
		values.put(UserColumns.IS_AUTO_LOGIN, 1);
		assertTrue(db.insert(DataType.USER, values) > 0);

		db.delete(DataType.USER, null, null);
		values.put(UserColumns.ACCOUNT, "bob");
		db.insert(DataType.USER, values);

		Cursor cursor = db.queryAll(DataType.USER);
		assertTrue(cursor.moveToFirst());
		assertEquals("bob", cursor.getString(cursor.getColumnIndex(UserColumns.ACCOUNT)));
		assertEquals(1, cursor.getInt(cursor.getColumnIndex(UserColumns.IS_AUTO_LOGIN)));
		assertFalse(cursor.moveToNext());
		cursor.close();
		db.close();
	}
}

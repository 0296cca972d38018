package com.dorverix.geonlinelearning.download.utils;

import android.content.ContentValues;
import android.content.Context;

import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.database.Store.CourseProgramCacheColumns;
import com.dorverix.geonlinelearning.database.Store.CourseScheduleCacheColumns;
import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.model.Schedule;

/**
 * Static helpers only; no instance is made.
 */
public class ConfigUtils {

	/**
	 * Stores a program and one of its schedules in the offline cache tables, before the schedule's
	 * file is queued. program_id is UNIQUE, so a program already cached keeps its row and only
	 * gets one more schedule row. The file size is left empty until it is known, so the new row
	 * never reads as finished.
	 */
	public static void storeURL(Context context, Program program, Schedule schedule) {
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		// One timestamp is taken for both rows, so the program row and its schedule row share a
		// creation time.
		long now = System.currentTimeMillis();

		ContentValues programValues = new ContentValues();
		programValues.put(CourseProgramCacheColumns.PROGRAM_ID, program.getProgramId());
		programValues.put(CourseProgramCacheColumns.NAME, program.getName());
		programValues.put(CourseProgramCacheColumns.IMAGE_1, program.getImage1());
		programValues.put(CourseProgramCacheColumns.IMAGE_2, program.getImage2());
		programValues.put(CourseProgramCacheColumns.INFO, program.getIntro());
		programValues.put(CourseProgramCacheColumns.CREATE_TIME, now);
		// The program row goes in before the schedule row that refers to it.
		databaseHelper.insert(DataType.COURSE_PROGRAM_CACHE, programValues);

		ContentValues scheduleValues = new ContentValues();
		// This program_id links the schedule row to its program row.
		scheduleValues.put(CourseScheduleCacheColumns.PROGRAM_ID, program.getProgramId());
		scheduleValues.put(CourseScheduleCacheColumns.NAME, schedule.getName());
		scheduleValues.put(CourseScheduleCacheColumns.SCHEDULE_ID, schedule.getScheduleID());
		scheduleValues.put(CourseScheduleCacheColumns.URL, schedule.getFileUrl());
		// The downloaded size starts at "0" and is stored as text, not as a number.
		scheduleValues.put(CourseScheduleCacheColumns.DOWNLOADED_SIZE, "0");
		scheduleValues.put(CourseScheduleCacheColumns.CREATE_TIME, now);
		databaseHelper.insert(DataType.COURSE_SCHEDULE_CACHE, scheduleValues);

		// The helper is closed only after both inserts, so one helper serves both tables.
		databaseHelper.close();
	}
}

/*
 * Lists the five kinds of stored data; DatabaseHelper maps each one to its own table.
 */
package com.dorverix.geonlinelearning.database;

public enum DataType {

	USER,
	COURSE_PROGRAM_CACHE,
	COURSE_SCHEDULE_CACHE,
	NEWS_READ,
	EXAM_INTERRUPT;
	
	/**
	 * Matches by enum name, so "NEWS_READ" gives NEWS_READ; any other text gives null, and a null
	 * argument throws NullPointerException.
	 */
	public static DataType fromString(String string) {
		return string.equals(USER.toString()) ? USER
				: string.equals(COURSE_PROGRAM_CACHE.toString()) ? COURSE_PROGRAM_CACHE 
				: string.equals(COURSE_SCHEDULE_CACHE.toString()) ? COURSE_SCHEDULE_CACHE
				: string.equals(NEWS_READ.toString()) ? NEWS_READ
				: string.equals(EXAM_INTERRUPT.toString()) ? EXAM_INTERRUPT : null;	
	}
}

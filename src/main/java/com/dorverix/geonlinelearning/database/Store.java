/*
 * Holds the column names shared by DatabaseHelper's CREATE statements and by callers that build
 * ContentValues or selections, with one nested class per table. Each class implements BaseColumns,
 * so _ID gives the "_id" primary key that the helper creates.
 */
package com.dorverix.geonlinelearning.database;

import android.provider.BaseColumns;

public class Store {

	/**
	 * IS_REMEMBER_PASSWORD and IS_AUTO_LOGIN default to 0 in the table; IS_DEALER and USER_ROLE
	 * are INTEGER with no default, and the rest are TEXT.
	 */
	public static class UserColumns implements BaseColumns {
		public static final String ACCOUNT = "account";
		public static final String PASSWORD = "password";
		public static final String WEI_XIN = "wei_xin";
		public static final String PERSON_ID = "person_id";
		public static final String AVATAR = "avatar";
		public static final String IS_REMEMBER_PASSWORD = "is_remember_password";
		public static final String IS_AUTO_LOGIN = "is_auto_login";
		public static final String NAME = "name";
		public static final String MAJOR_DEPARTMENT_DISPLAY = "major_department_display";
		public static final String ORGANIZATION_DISPLAY = "organization_display";
		public static final String IS_DEALER = "is_dealer";
		public static final String USER_ROLE = "user_role";
		public static final String CREATE_TIME = "create_time";

	}
	
	public static class CourseProgramCacheColumns implements BaseColumns {
		public static final String PROGRAM_ID = "program_id";
		public static final String NAME = "name";
		/**
		 * Constant names and stored names differ here: IMAGE_1 is the column image1.
		 */
		public static final String IMAGE_1 = "image1";
		public static final String IMAGE_2 = "image2";
		public static final String INFO = "info";
		public static final String TOTAL_SIZE = "total_size";
		public static final String CREATE_TIME = "create_time";
	}

	public static class CourseScheduleCacheColumns implements BaseColumns {
		public static final String PROGRAM_ID = "program_id";
		public static final String NAME = "name";
		public static final String SCHEDULE_ID = "schedule_id";
		public static final String URL = "url";
		public static final String FILE_SIZE = "file_size";
		/**
		 * DOWNLOADED_SIZE is stored as download_size, and both sizes are TEXT columns rather than
		 * numbers.
		 */
		public static final String DOWNLOADED_SIZE = "download_size";
		public static final String STATE = "state";
		/**
		 * Must match the column added by the ALTER statement in DatabaseHelper.onCreate; renaming
		 * one without the other breaks reads and writes of this field.
		 */
		public static final String DOWNLOAD_STATE = "download_sate";
		public static final String CREATE_TIME = "create_time";
	}

	public static class NewsReadColumns implements BaseColumns {
		public static final String NEWS_ID = "news_id";
		public static final String CREATE_TIME = "create_time";
	}

	public static class ExamInterruptColumns implements BaseColumns {
		public static final String PAPER_ID = "paper_id";
		public static final String EXAM_ID = "exam_id";
		public static final String CREATE_TIME = "create_time";
	}
}

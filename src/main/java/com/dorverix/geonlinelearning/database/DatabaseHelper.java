/*
 * Opens the app's SQLite file and gives callers insert, update, delete and query calls keyed by
 * DataType instead of by table name. Each public method turns its DataType into a table name
 * through getTableName, then hands the call to SQLiteDatabase. Writes run in their own transaction
 * and catch every exception, so a failed write is rolled back and shows up only as a -1 result or
 * not at all. Reads return the Cursor open, so the caller must close it. Creation and upgrade
 * share one path, because onUpgrade just reruns onCreate.
 */
package com.dorverix.geonlinelearning.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorverix.geonlinelearning.database.Store.CourseProgramCacheColumns;
import com.dorverix.geonlinelearning.database.Store.CourseScheduleCacheColumns;
import com.dorverix.geonlinelearning.database.Store.ExamInterruptColumns;
import com.dorverix.geonlinelearning.database.Store.NewsReadColumns;
import com.dorverix.geonlinelearning.database.Store.UserColumns;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cgf.db";
    /**
     * Raising this number makes the framework call onUpgrade on devices that hold an older file,
     * and it also picks the case where the switch in onCreate starts.
     */
    private static final int DATABASE_VERSION = 4;
    private final String USER_TABLE = "user";
    private final String COURSE_PROGRAM_CACHE_TABLE = "course_program_cache";
    private final String COURSE_SCHEDULE_CACHE_TABLE = "course_schedule_cache";
    private final String NEWS_READ_TABLE = "news_read";
    private final String EXAM_INTERRRUPT_TABLE = "exam_interrupt";
    private final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " +
            USER_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + UserColumns.ACCOUNT + " TEXT ,"
            + UserColumns.PASSWORD + " TEXT ,"
            + UserColumns.WEI_XIN + " TEXT ,"
            + UserColumns.PERSON_ID + " TEXT ,"
            + UserColumns.AVATAR + " TEXT ,"
            + UserColumns.IS_REMEMBER_PASSWORD + " INTEGER default 0 "
            + " ,"
            + UserColumns.IS_AUTO_LOGIN + " INTEGER default 0 ,"
            + UserColumns.NAME + " TEXT ,"
            + UserColumns.MAJOR_DEPARTMENT_DISPLAY + " TEXT ,"
            + UserColumns.ORGANIZATION_DISPLAY + " TEXT ,"
            + UserColumns.IS_DEALER + " INTEGER ,"
            + UserColumns.USER_ROLE + " INTEGER ,"
            + UserColumns.CREATE_TIME + " TEXT )";

    /**
     * The UNIQUE program_id makes a second row with the same id fail, and insert then returns -1
     * instead of adding a duplicate.
     */
    private final String CREATE_COURSE_PROGRAM_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            COURSE_PROGRAM_CACHE_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CourseProgramCacheColumns.PROGRAM_ID + " TEXT UNIQUE ,"
            + CourseProgramCacheColumns.NAME + " TEXT ,"
            + CourseProgramCacheColumns.IMAGE_1 + " TEXT ,"
            + CourseProgramCacheColumns.IMAGE_2 + " TEXT ,"
            + CourseProgramCacheColumns.INFO + " TEXT ,"
            + CourseProgramCacheColumns.TOTAL_SIZE + " TEXT ,"
            + CourseProgramCacheColumns.CREATE_TIME + " TEXT )";

    /**
     * Holds no download_sate column, which the ALTER statement in onCreate adds afterwards;
     * schedule_id is UNIQUE in the same way as program_id above.
     */
    private final String CREATE_COURSE_SCHEDULE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            COURSE_SCHEDULE_CACHE_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CourseScheduleCacheColumns.PROGRAM_ID + " TEXT ,"
            + CourseScheduleCacheColumns.NAME + " TEXT ,"
            + CourseScheduleCacheColumns.SCHEDULE_ID + " TEXT UNIQUE ,"
            + CourseScheduleCacheColumns.URL + " TEXT ,"
            + CourseScheduleCacheColumns.FILE_SIZE + " TEXT ,"
            + CourseScheduleCacheColumns.DOWNLOADED_SIZE + " TEXT ,"
            + CourseScheduleCacheColumns.STATE + " INTEGER default 0 ,"
            + CourseScheduleCacheColumns.CREATE_TIME + " TEXT )";

    private final String CREATE_NEWS_READ_TABLE = "CREATE TABLE IF NOT EXISTS " +
            NEWS_READ_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NewsReadColumns.NEWS_ID + " TEXT UNIQUE ,"
            + NewsReadColumns.CREATE_TIME + " TEXT )";

    /**
     * No column here is UNIQUE, so the same paper and exam pair can be stored more than once.
     */
    private final String CREATE_EXAM_INTERRRUPT_TABLE = "CREATE TABLE IF NOT EXISTS " +
            EXAM_INTERRRUPT_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ExamInterruptColumns.PAPER_ID + " TEXT ,"
            + ExamInterruptColumns.EXAM_ID + " TEXT ,"
            + ExamInterruptColumns.CREATE_TIME + " TEXT )";

    /**
     * Only records the name and version; the file is opened, and onCreate or onUpgrade run, on the
     * first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context mContext) {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every CREATE uses IF NOT EXISTS, so rerunning this from onUpgrade leaves existing tables
        // and their rows in place.
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_COURSE_PROGRAM_CACHE_TABLE);
        db.execSQL(CREATE_COURSE_SCHEDULE_CACHE_TABLE);

        // Cases fall through: each version adds its changes on top of the older ones.
        switch (DATABASE_VERSION) {
            case 4:
                // ALTER TABLE ADD has no IF NOT EXISTS form, so this step needs
                // course_schedule_cache to lack download_sate when it runs; the name matches
                // CourseScheduleCacheColumns.DOWNLOAD_STATE.
                db.execSQL("ALTER TABLE course_schedule_cache ADD download_sate INTEGER default 0 ;");
            case 3:
                db.execSQL(CREATE_EXAM_INTERRRUPT_TABLE);
            case 2:
                db.execSQL(CREATE_NEWS_READ_TABLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both version numbers are ignored: whatever the old version, the switch in onCreate
        // starts at case 4 and runs every step below it.
        onCreate(db);
    }

    /**
     * Drops the user table together with all of its rows.
     */
    private void autoSetBookstoreDatabase(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS " + USER_TABLE;
        db.execSQL(sql);

    }

    /**
     * Deletes the row whose _id equals id, so id 7 binds "7" to the placeholder. If anything
     * throws, endTransaction runs without setTransactionSuccessful, so the delete is rolled back
     * and the caller gets no sign of it.
     */
    public void delete(DataType bookstoreDataType, int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(getTableName(bookstoreDataType), " _id = ? ",
                    new String[]{Integer.toString(id)});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
        }
    }

    /**
     * A null whereClause deletes every row in the table; whereArgs fill the ? placeholders in
     * order.
     */
    public void delete(DataType bookstoreDataType, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(getTableName(bookstoreDataType), whereClause, whereArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
        }
    }

    /**
     * This overload returns nothing, so callers cannot see how many rows changed.
     */
    public void update(DataType bookstoreDataType, int id, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // Matches one row by primary key; a key in values that is not a column of the chosen
            // table makes the update throw, and it is then rolled back.
            db.update(getTableName(bookstoreDataType), values, "_id = ? ",
                    new String[]{Integer.toString(id)});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
        }
    }

    public int update(DataType bookstoreDataType,
                      ContentValues values, String where, String[] selectionArgs) {
        // Stays -1 only when an exception is caught; otherwise it is the number of rows changed,
        // which is 0 when where matches none.
        int result = -1;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            result = db.update(getTableName(bookstoreDataType), values, where, selectionArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
        }
        return result;
    }

    public long insert(DataType bookstoreDataType, ContentValues values) {
        // SQLiteDatabase.insert itself returns -1 on a constraint failure such as a duplicate
        // news_id, so -1 covers both that case and a caught exception; otherwise the result is the
        // new _id.
        long retval = -1;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            retval = db.insert(getTableName(bookstoreDataType), null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            db.endTransaction();
        }
        return retval;
    }

    /**
     * A null column list returns every column; reads open no transaction.
     */
    public Cursor query(DataType bookstoreDataType,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(getTableName(bookstoreDataType),
                null,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
        );
    }

    /**
     * whereCase is pasted after "where" as written, with no bound arguments, so USER with "_id =
     * 3" runs "select * from user where _id = 3".
     */
    public Cursor query(DataType bookstoreDataType, String whereCase) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from " + getTableName(bookstoreDataType) + " where " + whereCase, null);
    }

    /**
     * Returns every row and column of the table, in no guaranteed order.
     */
    public Cursor queryAll(DataType bookstoreDataType) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from " + getTableName(bookstoreDataType), null);
    }

    public Cursor query(DataType bookstoreDataType, String[] Projection,
                        String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = getReadableDatabase();

        return db.query(getTableName(bookstoreDataType),
                Projection,
                selection,
                selectionArgs,
                null,
                null,
                orderBy
        );
    }

    /**
     * limit uses SQLite LIMIT syntax, so "10" returns at most 10 rows and "20,10" skips 20 rows
     * and then returns 10.
     */
    public Cursor query(DataType bookstoreDataType, String[] projection, String selection,
                        String[] selectionArgs, String groupBy, String orderBy, String limit) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(getTableName(bookstoreDataType),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
                limit
        );
    }

    /**
     * Each of the five constants has its own case, so the default branch is not reached for a real
     * constant; a null argument makes the switch throw NullPointerException.
     */
    private String getTableName(DataType bookstoreDataType) {
        String retval;
        switch (bookstoreDataType) {
            case USER:
                retval = USER_TABLE;
                break;
            case COURSE_PROGRAM_CACHE:
                retval = COURSE_PROGRAM_CACHE_TABLE;
                break;
            case COURSE_SCHEDULE_CACHE:
                retval = COURSE_SCHEDULE_CACHE_TABLE;
                break;
            case NEWS_READ:
                retval = NEWS_READ_TABLE;
                break;
            case EXAM_INTERRUPT:
                retval = EXAM_INTERRRUPT_TABLE;
                break;
            default:
                retval = null;
        }
        return retval;
    }
}

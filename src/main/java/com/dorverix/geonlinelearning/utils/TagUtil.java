/*
 * Shared constants: orientation codes 1 to 3, YES/NO allow flags, and the status strings for the
 * finished, not started, started and suspended states.
 */
package com.dorverix.geonlinelearning.utils;

public class TagUtil {
	public final static int ORIENTATION_VERTIAL = 1;
	public final static int ORIENTATION_HORIZON = 2;
	public final static int ORIENTATION_ALL = 3;
	
	public final static String ALLOW_YES = "YES";
	public final static String ALLOW_NO = "NO";
	
	public final static String STATUS_FINISH = "FINISHED";//已关闭
	public final static String STATUS_NOTSTART = "NOTSTART";//待启动
	public final static String STATUS_START = "START";//已启动
	public final static String STATUS_SUSPEND = "SUSPEND";//暂停报名
}

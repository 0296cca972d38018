/*
 * Lists the kinds of schedule item and maps either a constant's name or an integer code onto a
 * constant.
 */
package com.dorverix.geonlinelearning.model;

public enum ScheduleType {
	/**
	 * 不支持
	 */
	SCHEDULE_TYPE_NOT_SUPPORT, 
	/**
	 * 在线课程
	 */
	SCHEDULE_TYPE_ONLINE, 
	/**
	 * 离线课程
	 */
	SCHEDULE_TYPE_OFFLINE, 
	/**
	 * 语音课程
	 */
	SCHEDULE_TYPE_VOICE;

	/**
	 * Matches the exact constant name, such as "SCHEDULE_TYPE_OFFLINE", and any other text returns
	 * null. The argument must be non-null, because equals is called on it.
	 */
	public static ScheduleType getScheduleType(String scheduleType) {
		ScheduleType result = null;

		if (scheduleType.equals(SCHEDULE_TYPE_NOT_SUPPORT.toString())) {
			result = ScheduleType.SCHEDULE_TYPE_NOT_SUPPORT;
		} else if (scheduleType.equals(SCHEDULE_TYPE_ONLINE.toString())) {
			result = ScheduleType.SCHEDULE_TYPE_ONLINE;
		} else if (scheduleType.equals(SCHEDULE_TYPE_OFFLINE.toString())) {
			result = ScheduleType.SCHEDULE_TYPE_OFFLINE;
		} else if (scheduleType.equals(SCHEDULE_TYPE_VOICE.toString())) {
			result = ScheduleType.SCHEDULE_TYPE_VOICE;
		}

		return result;
	}

	/**
	 * Codes 0 to 3 follow declaration order, so 2 gives SCHEDULE_TYPE_OFFLINE. Any other code
	 * falls back to SCHEDULE_TYPE_NOT_SUPPORT rather than null.
	 */
	public static ScheduleType getScheduleType(int index) {
		ScheduleType result = ScheduleType.SCHEDULE_TYPE_NOT_SUPPORT;

		if (0 == index) {
			result = ScheduleType.SCHEDULE_TYPE_NOT_SUPPORT;
		} else if (1 == index) {
			result = ScheduleType.SCHEDULE_TYPE_ONLINE;
		} else if (2 == index) {
			result = ScheduleType.SCHEDULE_TYPE_OFFLINE;
		} else if (3 == index) {
			result = ScheduleType.SCHEDULE_TYPE_VOICE;
		}
		return result;
	}
}

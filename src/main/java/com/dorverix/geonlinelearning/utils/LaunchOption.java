/*
 * Fixed set of named launch options, compared by identity like any enum.
 */
package com.dorverix.geonlinelearning.utils;

public enum LaunchOption {
	LaunchOptionNone,
	LaunchOptionVCT,
	LaunchOptionOnlineCourse,
	LaunchOptionNotice,  //消息
	LaunchOptionOnlineTest,  //在线考试
}

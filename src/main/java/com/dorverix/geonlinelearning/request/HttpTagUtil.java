/*
 * Integer tags that name each kind of request. A service receives one as mTag, passes it to
 * HttpClientUtils, and forwards the tag from requestComplete to dataCallBack, so one callback can
 * tell which request finished. All values are distinct and have gaps between them, which lets a
 * switch on the tag pick exactly one request type.
 */
package com.dorverix.geonlinelearning.request;

public class HttpTagUtil {

	public final static int GET_STUDY_PATH_LIST = 1;//培训路径列表
	public final static int GET_STUDY_PATH_SCHEDULE_LIST = 2;//某条学习路径下的课程列表
	public final static int GET_OPTIONAL_SCHEDULE_LIST = 4;//自由选课列表
	public final static int GET_SCHEDULE_DETAIL = 6;//培训详情和培训介绍
	public final static int GET_SCROM_CHAPTERS = 7;//获取课程章节
	public final static int GET_REMOTE_LIST = 9;//当前课程下的远程专递阅读内容
	public final static int STUDY_COMPLETE = 17;//师范学习完成接口
	public final static int GET_HOME_BANNER = 19;//首页Banner接口
	public final static int COUNT_PLAYED_NUM = 21;//记录播放次数接口
	public final static int GET_TRAIN_LIST = 23;//培训计划列表（通用版）
	public final static int GET_TRAIN_DETAIL = 25;//培训详细信息（通用版）
	public final static int GET_STATUS_TRAINEE = 33;//插看培训申请审核状态
	public final static int DELETE_PREPARE_APPLY = 35;//取消预报名
	public final static int COMMIT_PREPARE_APPLY = 37;//提交预报名
	public final static int GET_TRAINEES = 39;//已报名学员列表
	public final static int GET_PLAN_LIST = 41;//获取可安排计划列表
	public final static int CHANGE_PLAN = 51;//调整计划
	public final static int LOOK_PLAN = 53;//查看计划
	public final static int GET_TRAIN_MANAGE_MENU = 57;//我的培训计划菜单
	/**
	 * This tag is declared out of numeric order, between 57 and 55, so a new value must be checked
	 * against the whole list, not just the last line.
	 */
	public final static int CHOOSE_TRAINEE = 49;//筛选参训人员
	public final static int CHECK_IS_TRAIN_MANAGER=55;//判断是否是内训师接口
	public final static int GET_TRAINEE_LIST=65;//获取我的学员列表
	public final static int RESET_PASSWORD=67;//重置密码接口
	public final static int TRAINEE_APPLY_SUBMIT=69;//内训平台-提交报名（内训师）
	public final static int TRAINEE_APPLY_DELETE=71;//内训平台-删除报名（内训师）,对应的是取消报名
	public final static int TRAINEE_APPLY_CANCLE=73;//内训平台-删除报名（内训师）
	
	public final static int GET_MY_TRAIN_LIST = 81;//根据条件查我的培训列表
	public final static int GET_ALL_PATH = 83;//获取全部培训路径列表
	public final static int GET_COMMON_APPLY_INFO = 86;
	public final static int CHECK_IS_CAN_STUDY= 89;
	public final static int CHECK_IS_CAN_EXAM=97;
}

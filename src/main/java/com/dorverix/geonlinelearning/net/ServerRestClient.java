/*
 * Builds and sends the app's HTTP calls to its learning and community server. Each public helper
 * turns its arguments into a path and query string, a form body or a JSON body, and hands that,
 * with the caller's handler, to one of the shared get or post methods. Those methods put
 * SERVER_URL in front of the path through getAbsoluteUrl, create a new AsyncHttpClient per
 * request, and share one lazily created PersistentCookieStore, so the session cookie set by the
 * login post is sent on later calls. Only get wraps the caller's handler: a JSON reply saying the
 * user is not logged in opens the login screen instead of reaching the caller. getServerDomain and
 * downloadFileWithRawUrl skip this path and use absolute URLs without the cookie store, and every
 * result arrives asynchronously through handler callbacks.
 */
package com.dorverix.geonlinelearning.net;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dorverix.geonlinelearning.model.Category;
import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dorverix.geonlinelearning.utils.SharedPreferencesSettings;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.ConfigureSetting;
import com.dravivo.carfactoryandroid.LoginActivity;
import com.dravivo.carfactoryandroid.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dev123.commons.ServiceProvider;
import net.dev123.mblog.FeaturePatternUtils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. SERVER_URL and myCookieStore are the mutable state that the request
 * methods read and lazily fill in.
 */
public class ServerRestClient {
	// default URL,当没有设置域名时使用
	public static final String SERVER_URL_DEFAULT = "http://elearning.example";

	// 通过域名地址获取正式服务器地址
	public static final String SERVER_URL_DOMAIN = "http://203.0.113.10:8080/app/server.jsp";
	// 教育移动学习请求USER AGENT
	public static final String USER_AGENT = "sgmels1.0";

	/**
	 * Base URL that getAbsoluteUrl joins to every relative path. It starts as the default and is
	 * public and non-final, so other code can replace it; if it is set to null or empty, the next
	 * request reloads it from the saved domain preference.
	 */
	public static String SERVER_URL = SERVER_URL_DEFAULT;

	// cookie store
	public static PersistentCookieStore myCookieStore = null;

	public static String getDomain() {
		// Parses the whole base URL and keeps only the host, so a base with scheme, host, port and
		// path yields just the host name, without port or path; Uri.getHost returns null when the
		// string has no authority part.
		Uri uri = Uri.parse(SERVER_URL);
		return uri.getHost();
	}

	/**
	 * 获取服务器地址
	 * 
	 * @param responseHandler
	 */
	public static void getServerDomain(AsyncHttpResponseHandler responseHandler) {
		// Goes to the fixed SERVER_URL_DOMAIN rather than through getAbsoluteUrl, so it does not
		// depend on SERVER_URL; it uses no cookie store, the library's default timeout, and no
		// login-expiry check.
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		// Same user agent as every other client built here: "Android;" followed by USER_AGENT.
		client.setUserAgent("Android;" + USER_AGENT);
		client.get(SERVER_URL_DOMAIN, params, responseHandler);
		Utils.logDebug("***request url=" + SERVER_URL_DOMAIN);
	}

	/**
	 * 用户登录
	 * 
	 * @param userName
	 * @param password
	 * @param responseHandler
	 */
	public static void login(String userName, String password,
			AsyncHttpResponseHandler responseHandler) {
		// Credentials go as form fields through post; any session cookie set by the response lands
		// in the shared cookie store that later get and post calls send back.
		RequestParams params = new RequestParams();
		params.put("j_username", userName);
		params.put("j_password", password);
		post("/j_spring_security_check", params, responseHandler);
	}

	/**
	 * 获取用户登录信息
	 * 
	 * @param responseHandler
	 */
	public static void getUserInfo(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/user.jsp", null, responseHandler);

	}

	/**
	 * 用户注销登录
	 * 
	 * @param responseHandler
	 */
	public static void logout(AsyncHttpResponseHandler responseHandler) {
		get("/logout", null, responseHandler);
	}

	/**
	 * 修改用户登录密码
	 * 
	 * @param personId
	 * @param oldPwd
	 * @param newPwd
	 * @param responseHandler
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public static void changePassword(String personId, String oldPwd,
			String newPwd, AsyncHttpResponseHandler responseHandler)
			throws JSONException, UnsupportedEncodingException {
		// Both passwords travel as a JSON object in the request body, while personId is spliced
		// unencoded into the REST path at the post below.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("oldPwd", oldPwd);
		jsonObject.put("newPwd", newPwd);
		// Encoding as UTF-8 keeps non-ASCII passwords intact; this constructor is where
		// UnsupportedEncodingException can arise, and it is passed on to the caller.
		StringEntity stringEntity = new StringEntity(jsonObject.toString(),
				"UTF-8");
		post("/service/rest/us.User/" + personId + "/updateUserPassword",
				stringEntity, "application/json", responseHandler);
	}

	/**
	 * 获取用户通知消息
	 * 
	 * @param pageNum
	 * @param responseHandler
	 */
	public static void getNewsNotices(int pageNum,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/bulletins.jsp?start="
				+ (ConfigureSetting.NUM_ITEM_PER_PAGE * pageNum) + "&limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE, null, responseHandler);
	}

	/**
	 * 获取用户通知消息详情
	 * 
	 * @param noticeId
	 * @param responseHandler
	 */
	public static void getNewsNotice(String noticeId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/bulletin.jsp?entityId=" + noticeId, null, responseHandler);
	}

	/**
	 * 设置用户消息已读状态
	 * 
	 * @param noticeId
	 * @param responseHandler
	 */
	public static void setNewsNoticeRead(String noticeId,
			AsyncHttpResponseHandler responseHandler) {
		get("/service/rest/dm.Action/pm.Bulletin@sign/invoke?entityId="
				+ noticeId, null, responseHandler);
	}

	/**
	 * 获取在线视频课程
	 * 
	 * @param responseHandler
	 */
	public static void getLiveCourses(
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/vcts.jsp", null, responseHandler);

	}

	/**
	 * 下载文件
	 * 
	 * @param urlPath
	 * @param responseHandler
	 */
	public static void downloadFile(String urlPath,
			BinaryHttpResponseHandler responseHandler) {
		get(urlPath, null, responseHandler);
	}

	/**
	 * 从完整URL下载文件
	 * 
	 * @param urlPath
	 * @param responseHandler
	 */
	public static void downloadFileWithRawUrl(String urlPath,
			AsyncHttpResponseHandler responseHandler) {
		// urlPath is used as given, so it must already be an absolute URL; the fresh client has no
		// cookie store, no timeout override and no login-expiry check, unlike downloadFile, which
		// goes through get with a relative path.
		Utils.logDebug("***request url=" + urlPath);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent("Android;" + USER_AGENT);
		client.get(urlPath, null, responseHandler);
	}

	/**
	 * 获取班级在线课程信息
	 * 
	 * @param type
	 * @param category
	 * @param mode
	 * @param searchString
	 * @param page
	 * @param responseHandler
	 */
	public static void getOnlineCourses(String type, String category,
			String mode, String searchString, int page,
			AsyncHttpResponseHandler responseHandler) {
		// The page index becomes an offset: start = NUM_ITEM_PER_PAGE * page and limit =
		// NUM_ITEM_PER_PAGE, so with 20 items per page, page 0 asks for items 0–19 and page 2 for
		// items 40–59.
		String apiName = "programs";
		String urlCondition = "";
		// Each filter is added only when it is non-null, non-empty and not "All" in any letter
		// case, so "All" means no filter. Example: type "Video", category "all", mode null and
		// search "a b" produce "&type=Video&search=a+b". Type, category and mode are appended
		// without URL encoding.
		if (type != null && !"".equals(type) && !"All".equalsIgnoreCase(type)) {
			urlCondition = urlCondition + "&type=" + type;
		}
		if (category != null && !"".equals(category)
				&& !"All".equalsIgnoreCase(category)) {
			urlCondition = urlCondition + "&category=" + category;
		}
		if (mode != null && !"".equals(mode) && !"All".equalsIgnoreCase(mode)) {
			urlCondition = urlCondition + "&mode=" + mode;
		}
		if (searchString != null && !"".equals(searchString)) {
			try {
				urlCondition = urlCondition + "&search="
						+ URLEncoder.encode(searchString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the search term is dropped and the request still goes out
				// with the other filters.
				e.printStackTrace();
			}
		}
		get("/app/api/" + apiName + ".jsp?mobile=true" + urlCondition
				+ "&start=" + (ConfigureSetting.NUM_ITEM_PER_PAGE * page)
				+ "&limit=" + ConfigureSetting.NUM_ITEM_PER_PAGE, null,
				responseHandler);
	}

	/**
	 * 获取在线课程详情
	 * 
	 * @param courseID
	 * @param responseHandler
	 */
	public static void getOnlineCourse(String courseID,
			AsyncHttpResponseHandler responseHandler) {

		get("/app/api/blog/getProgram.jsp?programId=" + courseID, null,
				responseHandler);
	}

	/**
	 * 获取指定在线课程下的课件安排
	 * 
	 * @param programID
	 * @param responseHandler
	 */
	public static void getWebSchedule(String programID,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/coursewares.jsp?parentId=" + programID
				+ "&sort=properties.order&dir=asc", null, responseHandler);
	}

	/**
	 * 获取指定在线课程下的音频安排
	 * 
	 * @param programID
	 * @param responseHandler
	 */
	public static void getSoundSchedule(String programID,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/voices.jsp?parentId=" + programID
				+ "&sort=properties.order&dir=asc", null, responseHandler);
	}

	/**
	 * 获取学习状态信息
	 * 
	 * @param mode
	 * @param page
	 * @param responseHandler
	 */
	public static void getCourseState(String mode, int page,
			AsyncHttpResponseHandler responseHandler) {
		// Applies the same mode rule as getOnlineCourses (skipped for null, empty or "All") and
		// the same page-to-offset conversion for start.
		String urlCondition = "";
		if (mode != null && !"".equals(mode) && !"All".equalsIgnoreCase(mode)) {
			urlCondition = urlCondition + "&mode=" + mode;
		}
		get("/app/api/tasks.jsp?mobile=true" + urlCondition
				+ "&start=" + (ConfigureSetting.NUM_ITEM_PER_PAGE * page)
				+ "&limit=" + ConfigureSetting.NUM_ITEM_PER_PAGE, null,
				responseHandler);
	}

	/**
	 * 获取考试状态
	 * 
	 * @param page
	 * @param responseHandler
	 */
	public static void getExamResult(int page,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/examresults.jsp?start="
				+ (ConfigureSetting.NUM_ITEM_PER_PAGE * page) + "&limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE, null, responseHandler);
	}

	/**
	 * 获取最新一条直播课程公告
	 * 
	 * @param timestamp
	 * @param responseHandler
	 */
	public static void getLiveCourseNotice(String timestamp,
			AsyncHttpResponseHandler responseHandler) {
		get("/service/rest/dm.Action/lms.Program@lastVideo/invoke?timestamp="
				+ URLEncoder.encode(timestamp), null, responseHandler);
	}

	/**
	 * 获取最新一条在线学习课程公告
	 * 
	 * @param timestamp
	 * @param responseHandler
	 */
	public static void getOnlineCourseNotice(String timestamp,
			AsyncHttpResponseHandler responseHandler) {
		get("/service/rest/dm.Action/lms.Program@lastMobile/invoke?mobile=true&timestamp="
				+ URLEncoder.encode(timestamp), null, responseHandler);
	}

	/**
	 * 获取最新一条推荐公告
	 * 
	 * @param timestamp
	 * @param responseHandler
	 */
	public static void getNewsRecommandNotice(String timestamp,
			AsyncHttpResponseHandler responseHandler) {
		get("/service/rest/dm.Action/lms.Program@lastRecommends/invoke?mobile=true&timestamp="
				+ URLEncoder.encode(timestamp), null, responseHandler);
	}

	/**
	 * 获取在线考试数量提醒
	 * 
	 * @param responseHandler
	 */
	public static void getOnlineExamNotice(
			AsyncHttpResponseHandler responseHandler) {
		get("/service/rest/sgmels.Examination/collection/getUndoExamCounts",
				null, responseHandler);
	}

	/**
	 * 获取未读新闻公告数量提醒
	 * 
	 * @param responseHandler
	 */
	public static void getNewsNoticeNotice(
			AsyncHttpResponseHandler responseHandler) {
		get("/service/rest/dm.Action/pm.Bulletin@noSignCount/invoke", null,
				responseHandler);
	}

	/**
	 * 读取服务器app版本号
	 * 
	 * @param responseHandler
	 */
	public static void getServerAppVersion(
			AsyncHttpResponseHandler responseHandler) {
		// Reads the installed package's versionName and sends it, unencoded, as the version query
		// value. If the package lookup fails, only a stack trace is printed: no request is made
		// and the handler gets no callback.
		try {
			String localVersion = MyApplication.mContext.getPackageManager()
					.getPackageInfo(MyApplication.mContext.getPackageName(), 0).versionName;
			get("/app/version.jsp?version=" + localVersion, null,
					responseHandler);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取在线考试列表
	 * 
	 * @param responseHandler
	 */
	public static void getOnlineExam(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/myExamination.jsp?status=Open", null,
				responseHandler);

	}

	/**
	 * 获取在线考试考题
	 * 
	 * @param examId
	 * @param responseHandler
	 */
	public static void getExamPaperId(String examId,
			AsyncHttpResponseHandler responseHandler) {
		get("/service/rest/sgmels.ExamPaper/collection/getTestingExamPaper?examId="
				+ examId, null, responseHandler);

	}

	/**
	 * 拉取考试paper信息
	 * 
	 * @param paperId
	 * @param responseHandler
	 */
	public static void getExamPaper(String paperId,
			AsyncHttpResponseHandler responseHandler) {
		get("/service/rest/sgmels.ExamPaper/" + paperId + "/retrieve", null,
				responseHandler);
	}

	/**
	 * 提交考题答案
	 * 
	 * @param paperId
	 * @param jsonObjectAnswer
	 * @param responseHandler
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public static void submitExamAnswer(String paperId,
			JSONObject jsonObjectAnswer,
			AsyncHttpResponseHandler responseHandler) throws JSONException,
			UnsupportedEncodingException {
		// A null answer object still posts, with an empty body; otherwise the JSON text is sent as
		// UTF-8. The empty entity is built first only to serve as that fallback.
		StringEntity stringEntity = new StringEntity("");
		if (jsonObjectAnswer != null) {
			stringEntity = new StringEntity(jsonObjectAnswer.toString(),
					"UTF-8");
		}
		// String.valueOf logs "null" for a missing answer instead of throwing.
		Utils.logDebug("***submit answer=" + String.valueOf(jsonObjectAnswer));
		post("/service/rest/sgmels.ExamPaper/" + paperId
				+ "/submitExamAnswer", stringEntity, "application/json",
				responseHandler);
	}

	/**
	 * 提交考题Paper
	 * 
	 * @param paperId
	 * @param jsonObjectAnswer
	 * @param responseHandler
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public static void submitExamPaper(String paperId,
			JSONObject jsonObjectAnswer,
			AsyncHttpResponseHandler responseHandler) throws JSONException,
			UnsupportedEncodingException {
		// Same null-to-empty-body rule as submitExamAnswer; only the path suffix differs.
		StringEntity stringEntity = new StringEntity("");
		if (jsonObjectAnswer != null) {
			stringEntity = new StringEntity(jsonObjectAnswer.toString(),
					"UTF-8");
		}
		Utils.logDebug("***submit paper=" + String.valueOf(jsonObjectAnswer));
		post("/service/rest/sgmels.ExamPaper/" + paperId + "/submitExamPaper",
				stringEntity, "application/json", responseHandler);
	}

	/**
	 * 提交添加课程请求
	 * 
	 * @param jsonObjectCourse
	 * @param responseHandler
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public static void addCourse(JSONObject jsonObjectCourse,
			AsyncHttpResponseHandler responseHandler) throws JSONException,
			UnsupportedEncodingException {
		// Logged before the body is built; String.valueOf keeps a null course object from throwing
		// here, and null then posts an empty body.
		Utils.logDebug("***add course=" + String.valueOf(jsonObjectCourse));
		StringEntity stringEntity = new StringEntity("");
		if (jsonObjectCourse != null) {
			stringEntity = new StringEntity(jsonObjectCourse.toString(),
					"UTF-8");
		}
		post("/service/rest/dm.Action/lms.Program@selectProgram/invoke",
				stringEntity, "application/json", responseHandler);
	}

	/**
	 * 上传学习进度
	 * 
	 * @param jsonObjectStudyProgress
	 * @param responseHandler
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public static void uploadStudyProgress(
			JSONObject jsonObjectStudyProgress,
			AsyncHttpResponseHandler responseHandler) throws JSONException,
			UnsupportedEncodingException {
		// This method calls toString directly, so a null progress object throws a
		// NullPointerException before any request is made.
		Utils.logDebug("***upload study porgress="
				+ jsonObjectStudyProgress.toString());
		// getString throws JSONException when a key is missing, so startDate, endDate, scheduleId
		// and personId must all be present before anything is sent. The two dates are escaped with
		// Uri.encode because they go into the query string.
		String startDate = Uri.encode(jsonObjectStudyProgress
				.getString("startDate"));
		String endDate = Uri.encode(jsonObjectStudyProgress
				.getString("endDate"));
		// scheduleId and personId are inserted into the query without escaping.
		String scheduleId = jsonObjectStudyProgress.getString("scheduleId");
		String personId = jsonObjectStudyProgress.getString("personId");
		get("/app/api/addLog.jsp?startDate=" + startDate + "&endDate="
				+ endDate + "&scheduleId=" + scheduleId + "&personId="
				+ personId, null, responseHandler);
	}

	/**
	 * 绑定用户微信信息
	 *
	 * @param weixinAccount
	 * @param responseHandler
	 */
	public static void bindWeixin(
			final String weixinAccount,
			AsyncHttpResponseHandler responseHandler) {
		get("/user/update.jsp?weixin=" + weixinAccount, null, responseHandler);
	}

	/**
	 * 获取课程Schema信息
	 * 
	 * @param responseHandler
	 */
	public static void getCourseSchema(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/program-schema.jsp", null, responseHandler);
	}

	/**
	 * 注册设备
	 * 
	 * @param personId
	 * @param responseHandler
	 */
	public static void registerDevice(String personId,
			AsyncHttpResponseHandler responseHandler) {
		// Registration is sent only when both id fields held in Utils are non-empty; otherwise
		// nothing is sent and the handler gets no callback. Both fields must be non-null because
		// length() is called on them, and deviceToken is always sent empty.
		if (Utils.baiduChannelId.length() > 0
				&& Utils.baiduUserId.length() > 0) {
			get("/app/api/registerDevices.jsp?personId=" + personId
					+ "&channelId=" + Utils.baiduChannelId + "&userId="
					+ Utils.baiduUserId + "&deviceToken=", null, responseHandler);
		}
	}

	/**
	 * 获取微社区用户信息
	 * 
	 * @param responseHandler
	 */
	public static void getWeiUser(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/getWeiUser.jsp", null, responseHandler);
	}

	/**
	 * 获取个人中心首页
	 * 
	 * @param responseHandler
	 */
	public static void getHomepage(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/homepage.jsp", null, responseHandler);
	}

	/**
	 * 获取已安装插件列表
	 * 
	 * @param responseHandler
	 */
	public static void getMyPlugin(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/myPlug.jsp", null, responseHandler);
	}

	/**
	 * 获取未安装插件列表
	 * 
	 * @param responseHandler
	 */
	public static void getNotMyPlugin(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/notMyPlug.jsp", null, responseHandler);
	}

	/**
	 * 获取服务详情
	 * 
	 * @param responseHandler
	 */
	public static void getPluginDetail(String plugId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/plug.jsp?plugId=" + plugId, null, responseHandler);
	}

	/**
	 * 安装服务
	 * 
	 * @param responseHandler
	 */
	public static void installPlugin(String plugId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/installPlugin.jsp?plugId=" + plugId, null,
				responseHandler);
	}

	/**
	 * 卸载服务
	 * 
	 * @param responseHandler
	 */
	public static void uninstallPlugin(String plugId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/removePlugin.jsp?plugId=" + plugId, null,
				responseHandler);
	}

	/**
	 * 获取用户当前等级
	 * 
	 * @param responseHandler
	 */
	public static void getUserLevel(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/myLevel.jsp", null, responseHandler);
	}

	/**
	 * 获取用户当前任务
	 * 
	 * @param responseHandler
	 */
	public static void getMissions(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/mission.jsp", null, responseHandler);
	}

	/**
	 * 获取课堂首页数据
	 * 
	 * @param responseHandler
	 */
	public static void getProgramHomepage(
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/featuredProgram.jsp?mobile=true", null,
				responseHandler);
	}

	/**
	 * 获取用户课堂收藏
	 * 
	 * @param pageNum
	 * @param responseHandler
	 */
	public static void getProgramFavourite(int pageNum,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/myProgramCollect.jsp?start="
				+ (ConfigureSetting.NUM_ITEM_PER_PAGE * pageNum) + "&limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE, null, responseHandler);
	}

	/**
	 * 获取用户最近使用的课堂
	 * 
	 * @param pageNum
	 * @param responseHandler
	 */
	public static void getProgramRecent(int pageNum,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/myTask.jsp?start="
				+ (ConfigureSetting.NUM_ITEM_PER_PAGE * pageNum) + "&limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE, null, responseHandler);
	}

	/**
	 * 发送课堂评分
	 * 
	 * @param rating
	 * @param programId
	 * @param responseHandler
	 */
	public static void submitProgramRating(float rating, String programId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/sendEvaluate.jsp?programId="
				+ programId
				+ "&grade="
				+ String.format("%.01f", rating), null, responseHandler);
	}

	/**
	 * 切换课堂收藏
	 * 
	 * @param programId
	 * @param responseHandler
	 */
	public static void toggleProgramFavourite(String programId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/addProgramCollect.jsp?programId=" + programId, null,
				responseHandler);
	}

	/**
	 * 获取课堂评论
	 * 
	 * @param programId
	 * @param responseHandler
	 */
	public static void getProgramComments(String programId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/programEvaluate.jsp?programId=" + programId, null,
				responseHandler);
	}

	/**
	 * 发送课堂评论
	 * 
	 * @param content
	 * @param programId
	 * @param responseHandler
	 */
	public static void sendProgramComment(String content, String programId,
			AsyncHttpResponseHandler responseHandler) {
		// The comment text goes as a form field in the POST body while programId stays in the
		// query string; submitProgramRating calls the same endpoint with GET and a grade.
		RequestParams params = new RequestParams();
		params.put("content", content);
		post("/app/api/blog/sendEvaluate.jsp?programId=" + programId, params,
				responseHandler);
	}

	/**
	 * 获取新好友列表
	 * 
	 * @param responseHandler
	 */
	public static void getNewFriendList(String searchString, int start,
			AsyncHttpResponseHandler responseHandler) {
		try {
			// A null search lists candidates from beMyFriend; any non-null string, even an empty
			// one, runs a name search through findPerson. Both use the raw start offset and a
			// fixed limit of 100 rather than the page size.
			if (searchString != null) {
				String encodedContent = URLEncoder.encode(searchString,
						"UTF-8");
				get("/app/api/blog/findPerson.jsp?nickName=" + encodedContent
						+ "&start=" + start + "&limit=100", null,
						responseHandler);
			} else {
				get("/app/api/blog/beMyFriend.jsp?start=" + start + "&limit=100",
						null, responseHandler);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取我的首页信息流
	 * 
	 * @param lastMessageId
	 * @param responseHandler
	 */
	public static void getMyCommunityMessages(String lastMessageId,
			AsyncHttpResponseHandler responseHandler) {
		// Paging here works by cursor: the id of the last message already shown is sent as
		// lastInvitationId, and null fetches the newest batch of NUM_ITEM_PER_PAGE items.
		String lastMessageRequest = "";
		if (lastMessageId != null) {
			lastMessageRequest = "&lastInvitationId=" + lastMessageId;
		}
		get("/app/api/blog/indexOne.jsp?limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE + lastMessageRequest,
				null, responseHandler);
		// Logs the same path without the host, at error level with an empty tag.
		Log.e("",
				"======获取我的社区首页url:/app/api/blog/indexOne.jsp?limit="
						+ ConfigureSetting.NUM_ITEM_PER_PAGE
						+ lastMessageRequest);
	}

	/**
	 * 获取话题或者搜索的信息流
	 * 
	 * @param start
	 * @param category
	 * @param searchString
	 * @param responseHandler
	 */
	public static void getCommunityMessages(int start, Category category,
			String searchString, AsyncHttpResponseHandler responseHandler) {
		// A non-empty search string takes priority: when one is given, the category is ignored
		// even if it is non-null. With neither, only the paging parameters are sent. An encoding
		// failure returns early, with no request and no callback.
		String searchRequestString = "";
		String categoryRequestString = "";
		if (searchString != null && searchString.length() > 0) {
			String encodedContent;
			try {
				encodedContent = URLEncoder.encode(searchString, "UTF-8");
				searchRequestString = "&content=" + encodedContent;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}

		} else if (category != null) {
			String encodedMode;
			String encodedClassify;
			String encodedID;
			try {
				// The category's mode, classify and id must be non-null, because URLEncoder.encode
				// throws NullPointerException on null.
				encodedMode = URLEncoder.encode(category.getMode(), "UTF-8");
				encodedClassify = URLEncoder.encode(category.getClassify(),
						"UTF-8");
				encodedID = URLEncoder.encode(category.getId(), "UTF-8");
				categoryRequestString = "&mode=" + encodedMode + "&id="
						+ encodedID + "&classify=" + encodedClassify;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
		}
		get("/app/api/blog/invitationByCondition.jsp?callAppName=caremoreAPP&limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE
				+ "&start="
				+ start
				+ categoryRequestString + searchRequestString, null,
				responseHandler);
	}

	/**
	 * 获取热门话题的信息流
	 * 
	 * @param start
	 * @param topic
	 * @param responseHandler
	 */
	public static void getTopicCommunityMessages(int start,
			String topic, AsyncHttpResponseHandler responseHandler) {
		// A null or empty topic sends nothing and the handler gets no callback; start is a raw
		// offset and the page size is NUM_ITEM_PER_PAGE.
		if (topic != null && topic.length() > 0) {
			String encodedContent;
			try {
				encodedContent = URLEncoder.encode(topic, "UTF-8");
				get("/app/api/blog/allTopic.jsp?start=" + start + "&limit="
						+ ConfigureSetting.NUM_ITEM_PER_PAGE + "&topic="
						+ encodedContent, null, responseHandler);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取社区帖子分类
	 * 
	 * @param responseHandler
	 */
	public static void getCommunityCategory(
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/classify.jsp?callAppName=caremoreAPP", null,
				responseHandler);
	}

	/**
	 * 获取我的关注列表
	 * 
	 * @param start
	 * @param searchString
	 * @param nickName
	 * @param responseHandler
	 */
	public static void getMyFollowingList(int start, String searchString,
			String nickName, AsyncHttpResponseHandler responseHandler) {
		// Each filter is URL-encoded and appended only when non-empty; an encoding failure aborts
		// the whole request. The search is sent as attentionerName here, while getMyFollowerList
		// sends it as personName, and both use a fixed limit of 100 with a raw start offset.
		String searchRequestString = "";
		if (searchString != null && searchString.length() > 0) {
			String encodedContent;
			try {
				encodedContent = URLEncoder.encode(searchString, "UTF-8");
				searchRequestString = "&attentionerName=" + encodedContent;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
		}
		// nickName is added independently of the search filter, so both can be sent together.
		String nickNameRequestString = "";
		if (nickName != null && nickName.length() > 0) {
			String encodedContent;
			try {
				encodedContent = URLEncoder.encode(nickName, "UTF-8");
				nickNameRequestString = "&nickName=" + encodedContent;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
		}
		get("/app/api/blog/relationByMeCondition.jsp?limit=100&start=" + start
				+ nickNameRequestString + searchRequestString, null,
				responseHandler);
	}

	/**
	 * 获取我的粉丝列表
	 * 
	 * @param start
	 * @param searchString
	 * @param nickName
	 * @param responseHandler
	 */
	public static void getMyFollowerList(int start, String searchString,
			String nickName, AsyncHttpResponseHandler responseHandler) {
		// Mirrors getMyFollowingList, but queries relationToMeCondition and sends the search as
		// personName.
		String searchRequestString = "";
		if (searchString != null && searchString.length() > 0) {
			String encodedContent;
			try {
				encodedContent = URLEncoder.encode(searchString, "UTF-8");
				searchRequestString = "&personName=" + encodedContent;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
		}
		String nickNameRequestString = "";
		if (nickName != null && nickName.length() > 0) {
			String encodedContent;
			try {
				encodedContent = URLEncoder.encode(nickName, "UTF-8");
				nickNameRequestString = "&nickName=" + encodedContent;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
		}
		get("/app/api/blog/relationToMeCondition.jsp?limit=100&start=" + start
				+ nickNameRequestString + searchRequestString, null,
				responseHandler);
	}

	/**
	 * 发布信息
	 * 
	 * @param fullContent
	 * @param userInputContent
	 * @param imageIDList
	 * @param responseHandler
	 */
	public static void sendCommunityMessage(String fullContent,
											String userInputContent,
											ArrayList<String> imageIDList,
											AsyncHttpResponseHandler responseHandler) {
		// Mentions and topics are parsed from userInputContent, while the posted content is
		// fullContent, so the two strings may differ.
		RequestParams params = getMetionAndTopicRequestParams(userInputContent);
		// imageIDList must be non-null. Its ids are joined with commas, so ["a","b"] becomes
		// fileId=a,b, and an empty list sends no fileId at all.
		if (imageIDList.size() > 0) {
			params.put("fileId", Joiner.on(",").join(imageIDList));
		}
		params.put("content", fullContent);
		post("/app/api/blog/addInvitation.jsp", params, responseHandler);
	}

	/**
	 * 转发消息
	 * 
	 * @param fullContent
	 * @param userInputContent
	 * @param messageID
	 * @param responseHandler
	 */
	public static void forwardCommunityMessage(String fullContent,
			String userInputContent, String messageID,
			AsyncHttpResponseHandler responseHandler) {
		// Same mention and topic extraction as sendCommunityMessage; invitationId is the message
		// being forwarded.
		RequestParams params = getMetionAndTopicRequestParams(userInputContent);
		params.put("content", fullContent);
		params.put("invitationId", messageID);
		post("/app/api/blog/addTranspondInvitation.jsp", params,
				responseHandler);
	}

	/**
	 * 评论消息
	 * 
	 * @param fullContent
	 * @param userInputContent
	 * @param messageID
	 * @param responseHandler
	 */
	public static void commentCommunityMessage(String fullContent,
			String userInputContent, String messageID,
			AsyncHttpResponseHandler responseHandler) {
		// Builds the same form as forwardCommunityMessage but posts it to the comment endpoint.
		RequestParams params = getMetionAndTopicRequestParams(userInputContent);
		params.put("content", fullContent);
		params.put("invitationId", messageID);
		post("/app/api/blog/addSender.jsp", params, responseHandler);
	}

	/**
	 * Scans content for mentions and topics and returns form params holding each kind as a
	 * comma-joined list; a kind with no matches gets no parameter. content must be non-null for
	 * the matchers, and duplicates are kept, so naming the same person twice sends the name twice.
	 */
	private static RequestParams getMetionAndTopicRequestParams(String content) {
		RequestParams params = new RequestParams();
		// The mention regex comes from FeaturePatternUtils for the provider passed here, and the
		// topic regex from Utils; neither is defined in this class.
		Pattern mentionPattern = FeaturePatternUtils
				.getMentionPattern(ServiceProvider.Sina);
		ArrayList<String> mentionArray = new ArrayList<String>();
		// 找出所有@
		Matcher m = mentionPattern.matcher(content);
		while (m.find()) {
			// Drops the first character of each match (the mention marker), so a match "@ann" adds
			// "ann".
			String name = m.group().substring(1);
			mentionArray.add(name);
		}
		if (mentionArray.size() > 0) {
			params.put("alertPersonIds", Joiner.on(",").join(mentionArray));
		}
		Pattern topicPattern = Utils.getTopicPattern();
		ArrayList<String> topicArray = new ArrayList<String>();
		// 找出所有话题
		Matcher t = topicPattern.matcher(content);
		while (t.find()) {
			String name = t.group();
			// 去除首尾的话题标记
			name = name.substring(1, name.length() - 1);
			topicArray.add(name);
		}
		if (topicArray.size() > 0) {
			params.put("topic", Joiner.on(",").join(topicArray));
		}
		return params;
	}

	/**
	 * 获取话题列表
	 * 
	 * @param page
	 * @param searchString
	 * @param responseHandler
	 */
	public static void getTopicList(int page, String searchString,
			AsyncHttpResponseHandler responseHandler) {
		// Without a search, the general topic list endpoint is used; a non-empty search switches
		// apiName to the WithCondition variant and adds the encoded topic. The page size is fixed
		// at 100, so start = page * 100 and page 3 asks from item 300. An encoding failure returns
		// with no request.
		String apiName = "allTopicByString";
		String searchRequestString = "";
		if (searchString != null && searchString.length() > 0) {
			try {
				String encodedContent = URLEncoder.encode(searchString,
						"UTF-8");
				searchRequestString = "&topic=" + encodedContent;
				apiName = "allTopicByStringWithCondition";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
		}
		get("/app/api/blog/" + apiName + ".jsp?limit=100&start="
				+ (page * 100) + searchRequestString, null, responseHandler);
	}

	/**
	 * 获取我的收藏
	 * 
	 * @param responseHandler
	 */
	public static void getMyFavouriteCommunityMessages(int start,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/invitationByMyCollect.jsp?limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE + "&start=" + start, null,
				responseHandler);
	}

	/**
	 * 获取我收到的@列表
	 * 
	 * @param responseHandler
	 */
	public static void getMyAtCommunityMessages(int start,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/alertMessageWithMe.jsp?getAction=invitation&limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE + "&start=" + start, null,
				responseHandler);
	}

	/**
	 * 获取我评论中@我的
	 * 
	 * @param responseHandler
	 */
	public static void getMyCommentAtCommunityMessages(int start,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/alertMessageWithMe.jsp?getAction=sender&limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE + "&start=" + start, null,
				responseHandler);
	}

	/**
	 * 获取评论我的列表
	 * 
	 * @param responseHandler
	 */
	public static void getMyCommentList(int start,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/senderMessageWithMe.jsp?limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE + "&start=" + start, null,
				responseHandler);
	}

	/**
	 * 获取赞我的列表
	 * 
	 * @param responseHandler
	 */
	public static void getMyThumbupList(int start,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/clickGoodMessageWithMe.jsp?limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE + "&start=" + start, null,
				responseHandler);
	}

	/**
	 * 获取我的社区信息
	 * 
	 * @param page
	 * @param responseHandler
	 */
	public static void getCommunityDashboard(String nickName, int page,
			AsyncHttpResponseHandler responseHandler) {
		// A non-empty nickName is sent encoded; if encoding fails, the request still goes out
		// without it, unlike the follower lists, which abort. The offset is the page index times
		// NUM_ITEM_PER_PAGE.
		String nickNameRequestString = "";
		if (nickName != null && nickName.length() > 0) {
			try {
				String encodedContent = URLEncoder.encode(nickName, "UTF-8");
				nickNameRequestString = "&nickName=" + encodedContent;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		get("/app/api/blog/myIndex.jsp?limit="
				+ ConfigureSetting.NUM_ITEM_PER_PAGE + "&start="
				+ (ConfigureSetting.NUM_ITEM_PER_PAGE * page)
				+ nickNameRequestString, null, responseHandler);
	}

	/**
	 * 上传图片列表
	 *
	 * @param imageList
	 * @param responseHandler
	 */
	public static void uploadImages(ArrayList<String> imageList,
			AsyncHttpResponseHandler responseHandler) {
		// Each file becomes one multipart part named with its list index plus its extension, so a
		// path ending "a.jpg" at index 0 becomes part "0.jpg". Every path must contain a dot,
		// because substring is given the result of lastIndexOf.
		RequestParams params = new RequestParams();
		int i = 0;
		for (String string : imageList) {
			File myFile = new File(string);
			try {
				// A missing file is skipped silently, but i still advances below, so part names
				// keep matching list positions: if the second of three files is missing, the parts
				// are index 0 and index 2.
				params.put(
						i
								+ string.substring(string.lastIndexOf(".")),
						myFile);
			} catch (FileNotFoundException e) {
			}
			i++;
		}
		post("/service/rest/tk.File/collection/upload?ignoreMimeType=true",
				params, responseHandler);
	}

	/**
	 * 上传Bitmap
	 *
	 * @param bitmap
	 * @param responseHandler
	 */
	public static void uploadBitmap(Bitmap bitmap,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole bitmap is encoded in memory; PNG is lossless, so Android ignores the quality
		// value 85 for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
		byte[] myByteArray = out.toByteArray();
		// Sent as a single part named photo with the file name image.png, to the same upload
		// endpoint that uploadImages uses.
		params.put("photo", new ByteArrayInputStream(myByteArray),
				"image.png");

		post("/service/rest/tk.File/collection/upload?ignoreMimeType=true",
				params, responseHandler);
	}

	/**
	 * 帖子点赞
	 * 
	 * @param messageId
	 * @param responseHandler
	 */
	public static void toggleThumbup(String messageId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/addClickGood.jsp?invitationId=" + messageId, null,
				responseHandler);
	}

	/**
	 * 收藏帖子
	 * 
	 * @param message
	 * @param responseHandler
	 */
	public static void favouriteCommunityMessage(CommunityMessage message,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/addUserCollect.jsp?invitationId="
				+ message.getCommnityMessageID(), null, responseHandler);
	}

	/**
	 * 取消收藏帖子
	 * 
	 * @param message
	 * @param responseHandler
	 */
	public static void unfavouriteCommunityMessage(CommunityMessage message,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/deleteUserCollect.jsp?invitationId="
				+ message.getCommnityMessageID(), null, responseHandler);
	}

	/**
	 * 删除我的帖子
	 * 
	 * @param message
	 * @param responseHandler
	 */
	public static void deleteCommunityMessage(CommunityMessage message,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/deleteInvitation.jsp?invitationId="
				+ message.getCommnityMessageID(), null, responseHandler);
	}

	/**
	 * 删除我的评论
	 * 
	 * @param commentID
	 * @param responseHandler
	 */
	public static void deleteCommunityMessageComment(String commentID,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/deleteSender.jsp?senderId=" + commentID, null,
				responseHandler);
	}

	/**
	 * 设置关注用户关系
	 * 
	 * @param nickName
	 * @param responseHandler
	 */
	public static void toggleRelationship(String nickName,
			AsyncHttpResponseHandler responseHandler) {
		// nickName must be non-null; the request is sent only if encoding succeeds, otherwise only
		// a stack trace is printed and the handler gets no callback.
		String encodedContent;
		try {
			encodedContent = URLEncoder.encode(nickName, "UTF-8");
			get("/app/api/blog/aboutRelation.jsp?nickName=" + encodedContent,
					null, responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取帖子详情
	 * 
	 * @param responseHandler
	 * @param messageID
	 */
	public static void getCommunityMessageDetail(String messageID,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/invitation.jsp?invitationId=" + messageID, null,
				responseHandler);
	}

	/**
	 * 获取转发列表
	 * 
	 * @param responseHandler
	 * @param messageID
	 */
	public static void getCommunityMessageForwardList(String messageID,
			int start, AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/transponderWithInvitation.jsp?invitationId="
				+ messageID + "&limit=" + ConfigureSetting.NUM_ITEM_PER_PAGE
				+ "&start=" + start, null, responseHandler);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param responseHandler
	 * @param messageID
	 */
	public static void getCommunityMessageCommentList(String messageID,
			int start, AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/senderWithInvitation.jsp?invitationId=" + messageID
				+ "&limit=" + ConfigureSetting.NUM_ITEM_PER_PAGE + "&start="
				+ start, null, responseHandler);
	}

	/**
	 * 获取点赞列表
	 * 
	 * @param responseHandler
	 * @param messageID
	 */
	public static void getCommunityMessageThumbupList(String messageID,
			int start, AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/clickGoodWithInvitation.jsp?invitationId="
				+ messageID + "&limit=" + ConfigureSetting.NUM_ITEM_PER_PAGE
				+ "&start=" + start, null, responseHandler);
	}

	/**
	 * 获取私信列表
	 * 
	 * @param start
	 * @param responseHandler
	 */
	public static void getPrivateMessageList(int start,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/finalMessageWithMe.jsp?limit=50&start=" + start,
				null, responseHandler);
	}

	/**
	 * 获取私信列表
	 * 
	 * @param nickName
	 * @param responseHandler
	 */
	public static void getPMListWithNickname(String nickName, int start,
			AsyncHttpResponseHandler responseHandler) {
		// Same encoding rule as toggleRelationship; the conversation is paged with the raw start
		// offset and a fixed limit of 50.
		String encodedContent;
		try {
			encodedContent = URLEncoder.encode(nickName, "UTF-8");
			get("/app/api/blog/messageByMyAndOther.jsp?otherNickName="
					+ encodedContent + "&limit=50&start=" + start, null,
					responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送私信
	 * 
	 * @param nickName
	 * @param content
	 * @param picId
	 * @param responseHandler
	 */
	public static void sendPM(String nickName, String content, String picId,
			AsyncHttpResponseHandler responseHandler) {
		String encodedContent;
		try {
			String picReqeustString = "";
			String encodedNickName = URLEncoder.encode(nickName, "UTF-8");
			// When picId is non-empty, the typed content is ignored and a fixed picture-message
			// label is sent as the content instead, with picId added unencoded as pictures.
			// Otherwise content is encoded and must be non-null.
			if (picId != null && picId.length() > 0) {
				encodedContent = URLEncoder.encode("图片消息", "UTF-8");
				picReqeustString = "&pictures=" + picId;
			} else {
				encodedContent = URLEncoder.encode(content, "UTF-8");
			}
			get("/app/api/blog/sendMessage.jsp?mode=Ordinary&toNickName="
					+ encodedNickName + "&content=" + encodedContent
					+ picReqeustString, null, responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取社区角标信息
	 * 
	 * @param responseHandler
	 */
	public static void getCommunityBadge(
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/myMessageNum.jsp", null, responseHandler);
	}

	/**
	 * 变更个人背景信息
	 * 
	 * @param fileId
	 * @param responseHandler
	 */
	public static void updateUserBackground(String fileId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/updateMyInformation.jsp?background=" + fileId, null,
				responseHandler);
	}

	/**
	 * 变更个人头像信息
	 * 
	 * @param fileId
	 * @param responseHandler
	 */
	public static void updateUserAvatar(String fileId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/updateMyInformation.jsp?avatar=" + fileId, null,
				responseHandler);
	}

	/**
	 * 创建微社区用户
	 * 
	 * @param nickName
	 * @param responseHandler
	 */
	public static void createWeiUser(String nickName,
			AsyncHttpResponseHandler responseHandler) {
		String encodedContent;
		try {
			encodedContent = URLEncoder.encode(nickName, "UTF-8");
			get("/app/api/blog/createUser.jsp?nickName=" + encodedContent, null,
					responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更改用户昵称
	 * 
	 * @param nickName
	 * @param responseHandler
	 */
	public static void updateNickName(String nickName,
			AsyncHttpResponseHandler responseHandler) {
		String encodedContent;
		try {
			encodedContent = URLEncoder.encode(nickName, "UTF-8");
			get("/app/api/blog/updateMyInformation.jsp?nickName="
					+ encodedContent, null, responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户通知消息列表
	 * 
	 * @param responseHandler
	 */
	public static void getUserNotificationMessages(int start,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/getAllMessage.jsp?start=" + start + "&limit=50",
				null, responseHandler);
	}

	/**
	 * 设置用户通知消息为已读
	 * 
	 * @param responseHandler
	 */
	public static void readUserNotificationMessage(String messageId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/changeMessageStatus.jsp?messageId=" + messageId,
				null, responseHandler);
	}

	/**
	 * 删除用户通知消息
	 * 
	 * @param responseHandler
	 */
	public static void deleteUserNotificationMessage(String messageId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/changeStatus.jsp?messageId=" + messageId, null,
				responseHandler);
	}

	/**
	 * 获取Tabbar badge信息
	 * 
	 * @param responseHandler
	 */
	public static void getTabbarBadge(AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/badges.jsp", null, responseHandler);

	}

	/**
	 * 获取课程评估调查
	 * 
	 * @param surveyId
	 * @param responseHandler
	 */
	public static void getProgramSurvey(String surveyId,
			AsyncHttpResponseHandler responseHandler) {
		get("/app/api/blog/surveyView.jsp?surveyId=" + surveyId, null,
				responseHandler);
	}

	/**
	 * 提交课程评估调查
	 * 
	 * @param answerId
	 * @param jsonObjectAnswer
	 * @param responseHandler
	 */
	public static void submitProgramSurvey(String answerId,
			JSONObject jsonObjectAnswer,
			AsyncHttpResponseHandler responseHandler) {
		// Unlike the other JSON submitters, this method catches the encoding exception itself: it
		// prints the exception, makes no request and fires no callback. A null answer posts an
		// empty body.
		StringEntity stringEntity;
		try {
			stringEntity = new StringEntity("");
			if (jsonObjectAnswer != null) {
				stringEntity = new StringEntity(jsonObjectAnswer.toString(),
						"UTF-8");
			}
			Utils.logDebug("***submit paper=" + String.valueOf(jsonObjectAnswer));
			post("/service/rest/sgmels.Questionnaire/" + answerId
					+ "/submitQnUpdatedTask", stringEntity, "application/json",
					responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * 请求服务器
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public static void get(final String url, final RequestParams params,
			final AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		// init cookie store
		if (myCookieStore == null) {
			// The cookie store is created once, from the application context, on the first get or
			// post and then shared by all of them, so MyApplication.mContext must be set before
			// the first request.
			myCookieStore = new PersistentCookieStore(MyApplication.mContext);
		}
		client.setCookieStore(myCookieStore);
		client.setUserAgent("Android;" + USER_AGENT);
		// 20 × 1000 ms gives a 20-second timeout, the same value used by both post methods.
		client.setTimeout(20 * 1000);
		Log.e("===完整地址", "============完整地址："+getAbsoluteUrl(url));
		// The caller's handler is wrapped so each successful reply is checked for an expired
		// session before it is passed on; getAbsoluteUrl runs again here, so the URL is also
		// logged a second time.
		client.get(getAbsoluteUrl(url), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The bytes are turned into text only for the session check; the caller
						// still receives the original responseBody bytes.
						String responseString = Utils
								.getResponseString(responseBody);
						Log.e("===", "============返回结果："+responseString);
						boolean isDealWithUnLogin = false;
						try {
							// A reply that is not a JSON object makes this constructor throw, and
							// the empty catch ignores it, so file downloads and JSON arrays go
							// straight to the caller's onSuccess.
							JSONObject jsonObject = new JSONObject(
									responseString);
							// Only this exact not-logged-in error description triggers the
							// redirect; other JSON errors still reach the caller's onSuccess.
							if (jsonObject.has("errorDescription")
									&& jsonObject.getString("errorDescription")
											.equals("用户未登录")) {
								isDealWithUnLogin = true;
								Toast.makeText(MyApplication.mContext,
										"登录超时，请重新登录", Toast.LENGTH_LONG).show();
								// 退出到登录页面
								Intent intent = new Intent();
								intent.setClass(MyApplication.mContext,
										LoginActivity.class);
								intent.putExtra(
										LoginActivity.INTENT_KEY_IS_FROM_LOGOUT,
										true);
								// NEW_TASK is required because the activity is started from the
								// application context rather than from an Activity. The boolean
								// extra marks the login screen as opened by a logout.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								((MyApplication) MyApplication.mContext)
										.startActivity(intent);
							}
						} catch (Exception e) {
						}
						// 只有在非超时的情况下回调函数
						if (!isDealWithUnLogin) {
							// On session expiry the caller's onSuccess is skipped, but onFinish is
							// still forwarded, so onFinish is the only callback that tells the
							// caller such a request has ended.
							responseHandler.onSuccess(statusCode, headers,
									responseBody);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Failures, including timeouts, pass through unchanged and are not checked
						// for an expired login.
						responseHandler.onFailure(statusCode, headers,
								responseBody, error);
					}

					@Override
					public void onStart() {
						// Lifecycle callbacks run the wrapper's own defaults first, then the
						// caller's, so the caller's progress hooks still fire around the wrapped
						// request.
						super.onStart();
						responseHandler.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						responseHandler.onFinish();
					}
				});
	}

	/**
	 * 请求服务器
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Same client setup as get, but the caller's handler is used directly, so an
		// expired-session reply reaches it as an ordinary success.
		AsyncHttpClient client = new AsyncHttpClient();
		// init cookie store
		if (myCookieStore == null) {
			myCookieStore = new PersistentCookieStore(MyApplication.mContext);
		}
		client.setCookieStore(myCookieStore);
		client.setUserAgent("Android;" + USER_AGENT);
		client.setTimeout(20 * 1000);
		// RequestParams are sent as a form body, or as multipart when files or streams were added,
		// as in uploadImages and uploadBitmap.
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * 请求服务器
	 * 
	 * @param url
	 * @param entity
	 * @param contentType
	 * @param responseHandler
	 */
	public static void post(String url, StringEntity entity,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		// Same client setup again; this variant sends a prepared entity instead of form params.
		AsyncHttpClient client = new AsyncHttpClient();
		// init cookie store
		if (myCookieStore == null) {
			myCookieStore = new PersistentCookieStore(MyApplication.mContext);
		}
		client.setCookieStore(myCookieStore);
		client.setUserAgent("Android;" + USER_AGENT);
		client.setTimeout(20 * 1000);
		// Passes no Context, so the request is not grouped under one for cancellation; contentType
		// is sent as the body's content type.
		client.post(null, getAbsoluteUrl(url), entity, contentType,
				responseHandler);
	}

	/**
	 * Joins SERVER_URL and the path by plain concatenation, so relative paths must begin with "/"
	 * and must not contain the host.
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		// Reloads the base URL only after SERVER_URL has been set to null or empty, since it
		// starts as the default. The saved domain preference is used, with SERVER_URL_DEFAULT when
		// none is stored, and the result is kept for later calls.
		if (SERVER_URL == null || "".equals(SERVER_URL)) {
			SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(
					MyApplication.mContext);
			SERVER_URL = preferencesSettings.getPreferenceValue(
					SharedPreferencesSettings.PREFERENCE_KEY_DOMAIN,
					SERVER_URL_DEFAULT);
		}
		Utils.logDebug("***request url=" + SERVER_URL + relativeUrl);
		// No slash is added or removed here, so a base that ends in "/" would produce a double
		// slash before the path.
		return SERVER_URL + relativeUrl;
	}
}

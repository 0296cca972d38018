/*
 * Asks the server, through getIsCanTest, whether a person may take a program's exam and passes the
 * reply to a callback. check() appends personId and programId to the base URL as given. It then
 * sends a GET through HttpClientUtils, with this object as the listener. requestComplete parses
 * the body with Gson into a RemarkEntity and forwards it with the tag and status code.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.model.RemarkEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class CheckIsCanExamService implements HttpAysnTaskInterface {

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String TAG = "CheckIsCanStudyService";

	private String url1 = "/interface/carFactory.jsp?method=getIsCanTest&personId=";
	private String url2 = "&programId=";

	public CheckIsCanExamService(Context context, Integer mTag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}

	/**
	 * 判断用户是否有权限参加考试
	 */
	public void check(String personId, String programId) {
		// Errors while building or starting the request are only printed, and the callback is not
		// told.
		try {
			String url = context.getResources().getString(R.string.app_base_url) + url1 + personId + url2 + programId;
			Log.e(TAG, "==========判断是否能考试URL：" + url);

			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回调方法
	 */
	public void requestComplete(Object tag, int statusCode, Object arg2, Object content, boolean arg4) {
		// The content must be non-null since toString is called on it. JSON that fails to parse
		// reaches the callback as a null entity.
		callback.dataCallBack(tag, statusCode, parse(content.toString()));
	}

	private RemarkEntity parse(String result) {

		RemarkEntity entity = null;
		try {
			Log.e(TAG, "==========判断是否能考试：" + result);
			Gson gson = new Gson();
			entity = gson.fromJson(result, RemarkEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

}

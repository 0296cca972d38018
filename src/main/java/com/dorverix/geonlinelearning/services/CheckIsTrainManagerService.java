/*
 * Sends the ifTrainManager query for one personId and delivers the reply to the callback with the
 * tag and status. The reply is parsed by Gson into a ChectTrainManagerEntity. check() builds the
 * URL and starts the GET through HttpClientUtils, with this object as the listener, and
 * requestComplete does the parsing.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.ChectTrainManagerEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class CheckIsTrainManagerService implements HttpAysnTaskInterface{

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String TAG = "ChectIsTrainManagerService";

	private String url1 = "/interface/carFactory.jsp?method=ifTrainManager&personId=";

	public CheckIsTrainManagerService(Context context, Integer mTag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}

	/**
	 * 判断是否内训师
	 */
	public void check(String personId) {
		// For example, personId 7 gives a URL ending in ifTrainManager&personId=7. Exceptions are
		// only printed and never reach the callback.
		try {
			String url = context.getResources().getString(R.string.app_base_url) + url1 + personId;
			Log.e(TAG, "==========判断是否内训师URL：" + url);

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
		// toString is called on content, so it must be non-null. Bad JSON arrives at the callback
		// as null.
		callback.dataCallBack(tag, statusCode, parse(content.toString()));
	}

	private ChectTrainManagerEntity parse(String result) {

		ChectTrainManagerEntity entity = null;
		try {
			Log.e(TAG, "==========判断是否内训师：" + result);
			Gson gson = new Gson();
			entity = gson.fromJson(result, ChectTrainManagerEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}
	
}

/*
 * Asks the server for one person's training-management menu and passes the Gson-parsed
 * TrainMenuCallbackEntity to the callback given at construction. get appends personId to the
 * app_base_url resource and the fixed path, then hands the URL and this object to HttpClientUtils.
 * requestComplete parses the response text and forwards it together with the request tag and
 * status code.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.TrainMenuCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class GetTrainManageMenuService implements HttpAysnTaskInterface {
	
	private String TAG = "GetTrainManageMenuService";
	
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	
	private String url1 = "/interface/carFactory.jsp?method=getTrainPath&personId=";
	
	/**
	 * 构造
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public GetTrainManageMenuService(Context context, Integer mTag,HttpAysnResultInterface callback){
		this.context = context;
		this.mTag=mTag;
		this.callback = callback;
	}

	/**
	 * 培训管理菜单
	 * @param personId
	 */
	public void get(String personId){
		try {
			String url = context.getResources().getString(R.string.app_base_url)+url1+personId;
			Log.e(TAG, "==========培训管理菜单接口URL："+url);
			HttpClientUtils client = new HttpClientUtils();
			// mTag is the tag given to the client; requestComplete forwards whatever tag it
			// receives, not this field.
			client.get(context, mTag, url, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void requestComplete(Object tag, int statusCode, Object header, Object result,
			boolean complete) {
		// header and complete are not used; only the parsed body, the tag and the status code
		// reach the callback.
		this.callback.dataCallBack(tag, statusCode, parse(result.toString()));
	}
	
	/**
	 * 解析
	 * @param result
	 */
	private TrainMenuCallbackEntity parse(String result){
		TrainMenuCallbackEntity callbackEntity = null;
		try {
			Log.e(TAG, "==========培训管理菜单接口："+result);
			Gson gson = new Gson();
			callbackEntity = gson.fromJson(result, TrainMenuCallbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callbackEntity;
	}

}

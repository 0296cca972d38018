/*
 * Retrieves a single training plan by its id and hands the Gson-parsed TrainPlanCallbackEntity to
 * the callback passed in at construction. get appends the id to the app_base_url resource and the
 * fixed path, then passes the URL with this object to HttpClientUtils. requestComplete converts
 * the response to text, parses it and forwards it with the tag and status code.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.TrainPlanCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class LookTrainPlanService implements HttpAysnTaskInterface {
	
	private String TAG = "DeletePrepareApplyService";
	
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	
	private String url1 = "/interface/carFactory.jsp?method=getPlanById&planId=";
	
	/**
	 * 构造
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public LookTrainPlanService(Context context, Integer mTag,HttpAysnResultInterface callback){
		this.context = context;
		this.mTag=mTag;
		this.callback = callback;
	}
	
	/**
	 * 查看培训安排
	 * @param palnId
	 */
	public void get(String palnId){
		try {
			// The id is appended as given, so get("42") ends in planId=42.
			String url = context.getResources().getString(R.string.app_base_url)+url1+palnId;
			Log.e(TAG, "==========查看安排URL："+url);
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void requestComplete(Object tag, int statusCode, Object header, Object result,
			boolean complete) {
		this.callback.dataCallBack(tag, statusCode, parse(result.toString()));
	}
	
	/**
	 * 解析
	 * @param result
	 */
	private TrainPlanCallbackEntity parse(String result){
		// Remains null when Gson throws, and the callback then receives null.
		TrainPlanCallbackEntity callbackEntity = null;
		try {
			Log.e(TAG, "==========查看安排："+result);
			Gson gson = new Gson();
			callbackEntity = gson.fromJson(result, TrainPlanCallbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callbackEntity;
	}

}

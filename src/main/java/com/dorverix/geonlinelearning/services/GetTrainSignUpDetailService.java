/*
 * Loads the detail of one training sign-up, identified by an apply id, for a given person, and
 * delivers the parsed TrainSignUpDetailCallbackEntity to the callback supplied at construction.
 * The URL is built from the app_base_url resource, and this object is handed to HttpClientUtils so
 * that requestComplete can parse the body with Gson and forward it with the tag and status code.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.TrainSignUpDetailCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class GetTrainSignUpDetailService implements HttpAysnTaskInterface {
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	
	private String TAG = "GetTrainSignUpDetailService";
	private String url1 = "/interface/carFactory.jsp?method=getApplyById&applyId=";
	private String url2 = "&personId=";
	
	/**
	 * 构造
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public GetTrainSignUpDetailService(Context context, Integer mTag,HttpAysnResultInterface callback){
		this.context = context;
		this.mTag=mTag;
		this.callback = callback;
	}

	/**
	 * 获取培训报名详情
	 * @param personId
	 * @param applyID
	 */
	public void get(String personId, String applyID){
		try {
			// The parameter order differs from the query: applyID fills applyId and personId
			// follows, so get("p1", "a9") ends in applyId=a9&personId=p1.
			String url = context.getResources().getString(R.string.app_base_url)+url1 + applyID + url2 + personId;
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
	private TrainSignUpDetailCallbackEntity parse(String result){
		// Null is returned if Gson throws, and that null is what the callback receives.
		TrainSignUpDetailCallbackEntity callbackEntity = null;
		try {
			Log.e(TAG, "==========培训报名详情："+result);
			Gson gson = new Gson();
			callbackEntity = gson.fromJson(result, TrainSignUpDetailCallbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callbackEntity;
	}
}

/*
 * Fetches the plans that an application can be arranged into and hands the Gson-parsed reply to a
 * callback supplied by the caller. get() builds the GET URL from the app_base_url string resource
 * and the pieces url1 to url4. It then starts the request through HttpClientUtils, with this
 * object as the listener. requestComplete turns the body into a TrainPlanCallbackEntity and
 * forwards it with the tag and status.
 */
package com.dorverix.geonlinelearning.services;

import java.net.URLEncoder;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.TrainPlanCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class AddTrainPlanService implements HttpAysnTaskInterface{

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String TAG = "DeletePrepareApplyService";
	/**
	 * For example, applyId 5, applyPrepareId 8, programName "Safety Basics" and personId 3 give
	 * getPlanForList&applyId=5&applyPrepareId=8&programName=Safety+Basics&personId=3.
	 */
	private String url1 = "/interface/carFactory.jsp?method=getPlanForList&applyId=";
	private String url2="&applyPrepareId=";
	private String url3="&programName=";
	private String url4="&personId=";

	public AddTrainPlanService(Context context, Integer mTag, HttpAysnResultInterface callback){
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}

	/**
	 * 获取可安排的计划列表接口
	 */
	public void get(String applyId,String applyPrepareId,String programName,String personId){
		// An exception while building the URL or starting the request is only printed, and nothing
		// reaches callback from here.
		try{
			// programName is URL encoded as UTF-8; the other parameters are concatenated as they are.
			String url = context.getResources().getString(R.string.app_base_url)+url1+applyId+url2+applyPrepareId+url3+URLEncoder.encode(String.valueOf(programName), "UTF-8")+url4+personId;
			Log.e(TAG, "==========获取添加安排列表显示接口URL："+url);

			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回调方法
	 */
	public void requestComplete(Object tag, int statusCode, Object header, Object result, boolean isNeed){
		// The body must be non-null because toString is called on it.
		callback.dataCallBack(tag, statusCode, parse(result.toString()));
	}

	/**
	 * Returns null when the body is not valid JSON, so the callback then gets a null entity with
	 * the real status code.
	 */
	private TrainPlanCallbackEntity parse(String result) {

		TrainPlanCallbackEntity entity = null;

		try{
			Log.e(TAG, "==========获取添加安排列表显示接口："+result);
			Gson gson = new Gson();
			entity = gson.fromJson(result, TrainPlanCallbackEntity.class);
		}catch(Exception e){
			e.printStackTrace();
		}

		return entity;
	}

}

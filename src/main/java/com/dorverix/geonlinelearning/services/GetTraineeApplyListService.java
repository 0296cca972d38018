/*
 * Fetches one page of trainee application entries for a person, with or without a student-name
 * filter, and forwards the Gson-parsed TraineeApplyCallbackEntity to the callback from the
 * constructor. Both get overloads build a URL on the app_base_url resource and pass it with this
 * object to HttpClientUtils; they differ only in whether studentName is added. requestComplete
 * then parses the response text and hands it on with the tag and status code.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.TraineeApplyCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class GetTraineeApplyListService implements HttpAysnTaskInterface {
	
	private String TAG = "GetTraineeListService";
	
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	
	private String url1 = "/interface/carFactory.jsp?method=getApplicationStudentInfoList&personId=";
	private String url2 = "&limit=";
	private String url3 = "&skip=";
	private String url4 = "&studentName=";
	
	/**
	 * 构造
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public GetTraineeApplyListService(Context context, Integer mTag,HttpAysnResultInterface callback){
		this.context = context;
		this.mTag=mTag;
		this.callback = callback;
	}
	
	/**
	 * 申请列表
	 * @param personId
	 * @param limit
	 * @param skip
	 * @param studentName
	 */
	public void get(String personId,int limit,int skip,String studentName){
		try {
			// studentName is always appended, even when empty, URL-encoded as UTF-8.
			String url = context.getResources().getString(R.string.app_base_url)+url1+personId+url2+limit+url3+skip+url4+URLEncoder.encode(studentName, "UTF-8");
			Log.e(TAG, "==========学员列表URL："+url);
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		} catch (Exception e) {
			// Reached when studentName is null, since URLEncoder.encode throws on it; no request
			// is then sent and the callback is not called from here.
			e.printStackTrace();
		}
	}

	/**
	 * 申请列表
	 * @param personId
	 * @param limit
	 * @param skip
	 */
	public void get(String personId,int limit,int skip){
		try {
			// Omits studentName entirely, so get("p1", 10, 0) ends in personId=p1&limit=10&skip=0.
			String url = context.getResources().getString(R.string.app_base_url)+url1+personId+url2+limit+url3+skip;
			Log.e(TAG, "==========申请列表URL："+url);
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
	private TraineeApplyCallbackEntity parse(String result){
		// Stays null if Gson throws on the body.
		TraineeApplyCallbackEntity callbackEntity = null;
		try {
			Log.e(TAG, "==========申请列表接口："+result);
			Gson gson = new Gson();
			callbackEntity = gson.fromJson(result, TraineeApplyCallbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callbackEntity;
	}

}

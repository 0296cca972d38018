/*
 * Requests one page of a person's trainee list and delivers the Gson-parsed
 * TraineeListCallbackEntity to the callback supplied at construction. Three get overloads build
 * progressively shorter URLs on the app_base_url resource: with both the name and active filters,
 * with the name only, or with paging only. Each passes its URL and this object to HttpClientUtils,
 * and requestComplete parses the response text and forwards it with the tag and status code.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.TraineeListCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class GetTraineeListService implements HttpAysnTaskInterface {
	
	private String TAG = "GetTraineeListService";
	
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	
	private String url1 = "/interface/carFactory.jsp?method=getStudentInfoList&personId=";
	private String url2 = "&limit=";
	private String url3 = "&skip=";
	private String url4 = "&studentName=";
	private String url5 = "&active=";
	
	/**
	 * 构造
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public GetTraineeListService(Context context, Integer mTag,HttpAysnResultInterface callback){
		this.context = context;
		this.mTag=mTag;
		this.callback = callback;
	}
	/**
	 * 发送请求
	 * @param personId
	 * @param limit
	 * @param skip
	 * @param studentName
	 * @param active
	 */
	public void get(String personId,int limit,int skip,String studentName, boolean active){
		try {
			// The boolean is appended as its Java text, so get("p1", 10, 0, "Li", true) ends in
			// skip=0&studentName=Li&active=true.
			String url = context.getResources().getString(R.string.app_base_url)+url1+personId+url2+limit+url3+skip+url4+URLEncoder.encode(studentName, "UTF-8")+url5+active;
			Log.e(TAG, "==========学员列表URL："+url);
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		} catch (Exception e) {
			// A null studentName makes URLEncoder.encode throw; the exception is printed here and
			// no request is sent.
			e.printStackTrace();
		}
	}
	/**
	 * 发送请求
	 * @param personId
	 * @param limit
	 * @param skip
	 * @param studentName
	 */
	public void get(String personId,int limit,int skip,String studentName){
		try {
			// Same as the five-argument form minus the active parameter, so no active value is
			// sent at all.
			String url = context.getResources().getString(R.string.app_base_url)+url1+personId+url2+limit+url3+skip+url4+URLEncoder.encode(studentName, "UTF-8");
			Log.e(TAG, "==========学员列表URL："+url);
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送请求
	 * @param personId
	 * @param limit
	 * @param skip
	 */
	public void get(String personId,int limit,int skip){
		try {
			// Paging only: neither studentName nor active appears in this URL.
			String url = context.getResources().getString(R.string.app_base_url)+url1+personId+url2+limit+url3+skip;
			Log.e(TAG, "==========学员列表URL："+url);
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
	private TraineeListCallbackEntity parse(String result){
		// Null is returned and forwarded if Gson throws.
		TraineeListCallbackEntity callbackEntity = null;
		try {
			Log.e(TAG, "==========学员列表接口："+result);
			Gson gson = new Gson();
			callbackEntity = gson.fromJson(result, TraineeListCallbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callbackEntity;
	}

}

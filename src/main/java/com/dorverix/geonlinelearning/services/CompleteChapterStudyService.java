/*
 * Sends a personId and programId to the scormService endpoint and passes its reply to the
 * callback, parsed by Gson into a BaseEntity. get() builds the URL and starts the GET through
 * HttpClientUtils, with this object as the listener. requestComplete parses the body and forwards
 * the entity with the tag and status.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.BaseEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class CompleteChapterStudyService implements HttpAysnTaskInterface{

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String TAG = "CompleteChapterStudyService";
	private String lastUrl1="/scormService/scormService.jsp?personId=";
	private String lastUrl2="&programId=";
	
	public CompleteChapterStudyService(Context context, Integer mTag, HttpAysnResultInterface callback){
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}
	
	/**
	 * personId 12 and programId 34 give scormService.jsp?personId=12&programId=34. A failed start
	 * is only printed and never reaches callback.
	 */
	public void get(String personId,String programId){
		try{
			String url = context.getResources().getString(R.string.app_base_url)+lastUrl1+personId+lastUrl2+programId;
			
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void requestComplete(Object tag, int statusCode, Object header, Object result, boolean isNeed){
		// result must be non-null because toString is called on it. A parse failure reaches the
		// callback as a null BaseEntity.
		callback.dataCallBack(tag, statusCode, parse(result.toString()));
	}
	 
	private BaseEntity parse(String str) {
		
		BaseEntity entity = null;
		try{
			Log.e(TAG, "==========章节学习完成："+str);
			Gson gson = new Gson();
			entity = gson.fromJson(str, BaseEntity.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return entity;
	}
}

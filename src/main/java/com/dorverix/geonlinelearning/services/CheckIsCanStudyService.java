/*
 * Asks the server, through getIsCanStudy, whether a person may go on studying a program and hands
 * the reply to a callback. check() builds the GET URL and starts it through HttpClientUtils, with
 * this object as the listener. requestComplete parses the body with Gson into a RemarkEntity and
 * forwards it with the tag and status code.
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

public class CheckIsCanStudyService implements HttpAysnTaskInterface{

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String TAG = "CheckIsCanStudyService";
	
	private String url1 = "/interface/carFactory.jsp?method=getIsCanStudy&personId=";
	private String url2 = "&programId=";
	
	public CheckIsCanStudyService(Context context, Integer mTag, HttpAysnResultInterface callback){
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}
	
	/**
	 * 判断用户是否有权限继续学习
	 */
	public void check(String personId, String programId){
		// With personId 12 and programId 34 the URL ends in
		// getIsCanStudy&personId=12&programId=34. A null id is sent as the text null. Failures are
		// only printed.
		try{
			String url = context.getResources().getString(R.string.app_base_url)+url1+personId+url2+programId;
			Log.e(TAG, "==========判断是否能学习URL："+url);
			
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回调方法
	 */
	public void requestComplete(Object tag, int statusCode, Object arg2, Object content, boolean arg4){
		// The content must be non-null. A parse failure is passed on as a null RemarkEntity with
		// the real status.
		callback.dataCallBack(tag, statusCode, parse(content.toString()));
	}
	 
	private RemarkEntity parse(String result) {
		
		RemarkEntity entity = null;
		try{
			Log.e(TAG, "==========判断是否能学习："+result);
			Gson gson = new Gson();
			entity = gson.fromJson(result, RemarkEntity.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return entity;
	}
}

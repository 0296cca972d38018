/*
 * Sends a prepare id, an application id and the logged-in person id to submitPrepare.jsp, then
 * hands the reply to the callback as a Gson-parsed BaseCallbackEntity. commit() only builds the
 * URL and starts the GET through HttpClientUtils, with this object as the listener. The reply
 * arrives later in requestComplete, which parses it and forwards it with the tag and status.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.BaseCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class CommitPrepareApplyService implements HttpAysnTaskInterface{

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String TAG = "DeletePrepareApplyService";
	private String url1 = "/interface/apply/submitPrepare.jsp?applyPrepareId=";
	private String url2 = "&applyId=";
	private String url3 = "&loginPersonId=";
	
	public CommitPrepareApplyService(Context context, Integer mTag, HttpAysnResultInterface callback){
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}
	
	/**
	 * 提交预报名
	 */
	public void commit(String applyPrepareId,String applyId,String loginPersonId){
		try{
			// For example, applyPrepareId 8, applyId 5 and loginPersonId 3 give
			// submitPrepare.jsp?applyPrepareId=8&applyId=5&loginPersonId=3. Errors are only
			// printed.
			String url = context.getResources().getString(R.string.app_base_url)+url1+applyPrepareId+url2+applyId+url3+loginPersonId;
			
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
		// result must be non-null. Unparseable JSON is forwarded as a null entity.
		callback.dataCallBack(tag, statusCode, parse(result.toString()));
	}
	 
	private BaseCallbackEntity parse(String result) {
		
		BaseCallbackEntity entity = null;
		try{
			Log.e(TAG, "==========提交预报名接口："+result);
			Gson gson = new Gson();
			entity = gson.fromJson(result, BaseCallbackEntity.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return entity;
	}
}

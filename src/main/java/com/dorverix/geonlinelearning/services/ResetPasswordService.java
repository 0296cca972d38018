/*
 * Sends a password-reset request for an applicant on behalf of a person and reports the server's
 * reply, parsed into a BaseCallbackEntity, to the callback supplied at construction. Unlike the
 * list services, it calls a separate JSP path with a fixed status=resetPassword parameter, but it
 * still issues the request through HttpClientUtils.get with this object as the completion target.
 * requestComplete parses the reply with Gson and forwards it with the tag and status code.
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

/**
 * 重置密码
 */
public class ResetPasswordService implements HttpAysnTaskInterface {
	
	private String TAG = "ChectIsTrainManagerService";
	
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	
	private String url1 = "/interface/studentInfo/updateStudentApplication.jsp?personId=";
	private String url2 = "&status=resetPassword&applyPersonId=";
	
	/**
	 * 构造
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public ResetPasswordService(Context context, Integer mTag,HttpAysnResultInterface callback){
		this.context = context;
		this.mTag=mTag;
		this.callback = callback;
	}
	
	/**
	 * 重置申请人密码
	 * @param personId
	 * @param applyPersonId
	 */
	public void reset(String personId,String applyPersonId){
		try {
			// For example, reset("p1", "p2") ends in
			// personId=p1&status=resetPassword&applyPersonId=p2.
			String url = context.getResources().getString(R.string.app_base_url)+url1+personId+url2+applyPersonId;
			Log.e(TAG, "==========内训师申请重置密码URL："+url);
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
	private BaseCallbackEntity parse(String result){
		// Null reaches the callback if the reply cannot be parsed.
		BaseCallbackEntity callbackEntity = null;
		try {
			Log.e(TAG, "==========内训师申请重置密码："+result);
			Gson gson = new Gson();
			callbackEntity = gson.fromJson(result, BaseCallbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callbackEntity;
	}

}

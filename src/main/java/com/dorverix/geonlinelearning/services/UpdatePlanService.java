/*
 * Changes the plan of a prepared application by sending a GET to changePlan.jsp with the
 * applyPrepareId and planId, then returns the parsed reply. commit starts the request with this
 * object as listener, and requestComplete parses the JSON into a BaseCallbackEntity and forwards
 * it, with the tag, to the constructor's callback.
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
 * 变更安排接口：/interface/apply/changePlan.jsp
 */
public class UpdatePlanService implements HttpAysnTaskInterface{
	private String TAG = "DeletePrepareApplyService";
	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String url1 = "/interface/apply/changePlan.jsp?applyPrepareId=";
	private String url2 = "&planId=";
	public UpdatePlanService(Context context, Integer tag, HttpAysnResultInterface callback){
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}
	
	public void commit(String applyPrepareId, String planId){
		try {
			// Only the reply is logged, inside parse; the URL itself is not.
			String requestUrl = context.getResources().getString(R.string.app_base_url) + url1 + applyPrepareId + url2 + planId;
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, requestUrl, null, this);
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestComplete(Object tag, int arg1, Object arg2,
			Object jsonStr, boolean arg4) {
		callback.dataCallBack(tag, arg1, parse(jsonStr.toString()));	
	}
	/**
	 * A reply Gson cannot map yields null, which the callback receives as is.
	 */
	private BaseCallbackEntity parse(String jsonStr){
		BaseCallbackEntity entity = null;
		try {
			Log.e(TAG, "==========变更安排接口：" + jsonStr);
			entity = new Gson().fromJson(jsonStr, BaseCallbackEntity.class);
		} catch (Exception e) {
			entity = null;
			e.printStackTrace();
		}
		return entity;
	}
}

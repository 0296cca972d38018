/*
 * Asks the server to revoke one student application by sending a GET with status=revoke, the
 * application id and a person id. submit builds the URL from the base URL resource and starts the
 * request with this object as listener. requestComplete converts the JSON reply into a
 * BaseCallbackEntity, null when it cannot be parsed, and forwards it with the request tag to the
 * callback given to the constructor.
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
 * 内训师撤销申请
 */
public class TraineeApplyCancleService implements HttpAysnTaskInterface{
	private String TAG = "ChectIsTrainManagerService";
	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String url1 = "/interface/studentInfo/updateStudentApplication.jsp?status=revoke&applicationId=";
	private String url2 = "&personId=";
	
	public TraineeApplyCancleService(Context context, Integer tag, HttpAysnResultInterface callback){
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}
	
	public void submit(String applicationId, String personId){
		try {
			String requestUrl = context.getResources().getString(R.string.app_base_url) + url1 + applicationId + url2 + personId;
			Log.e(TAG, "==========内训师撤销申请URL：" + requestUrl);			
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
	private BaseCallbackEntity parse(String jsonStr){
		BaseCallbackEntity entity = null;
		try {
			Log.e(TAG, "==========内训师撤销申请：" + jsonStr);
			entity = new Gson().fromJson(jsonStr, BaseCallbackEntity.class);
		} catch (Exception e) {
			entity = null;
			e.printStackTrace();
		}
		return entity;
	}
}

/*
 * Sends a request to the apply toPrepare endpoint for one apply id and one or more applicant
 * person ids, then hands the parsed reply back to the caller. Each commit builds a GET URL from
 * the base URL resource and fixed query fragments, and starts it with this object as the
 * completion listener. requestComplete then turns the JSON reply into a BaseCallbackEntity and
 * forwards it, with the request tag, to the callback given at construction.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.BaseCallbackEntity;
import com.dorverix.geonlinelearning.entity.TraineeListEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class ToPrepareService implements HttpAysnTaskInterface{
	private String TAG = "DeletePrepareApplyService";
	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String url1 = "/interface/apply/toPrepare.jsp?applyId=";
	private String url2 = "&applyPersonId=";
	private String url3 = "&loginPersonId=";
	
	public ToPrepareService(Context context, Integer tag, HttpAysnResultInterface callback){
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}
	
	/**
	 * Joins the list's student person ids with commas into the applyPersonId value, so ids 7 and 9
	 * become "7,9"; an empty list leaves the value empty.
	 */
	public void commit(String applyId, ArrayList<TraineeListEntity> list, String loginPersonId){
		try {
			String personIds = "";
			for(int i=0; i < list.size(); i++){
				personIds += list.get(i).getStudentPersonId();
				if(i != list.size()-1){
					personIds += ",";
				}
			}
			String requestUrl = context.getResources().getString(R.string.app_base_url) + url1 + applyId + url2 + personIds + url3 + loginPersonId;
			Log.e(TAG, "==========创建预报名接口URL：" + requestUrl);
			
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, requestUrl, null, this);
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void commit(String applyId, String applyPersonId, String loginPersonId){
		try {
			String requestUrl = context.getResources().getString(R.string.app_base_url) + url1 + applyId + url2 + applyPersonId + url3 + loginPersonId;
			Log.e(TAG, "==========创建预报名接口URL：" + requestUrl);			
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, requestUrl, null, this);
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestComplete(Object tag, int arg1, Object arg2,
			Object jsonStr, boolean arg4) {
		// The tag and the int argument pass through unchanged; the entity is null when parsing
		// failed.
		callback.dataCallBack(tag, arg1, parse(jsonStr.toString()));	
	}
	/**
	 * Returns null instead of throwing when the reply cannot be mapped to BaseCallbackEntity.
	 */
	private BaseCallbackEntity parse(String jsonStr){
		BaseCallbackEntity entity = null;
		try {
			Log.e(TAG, "==========创建预报名接口返回：" + jsonStr);
			entity = new Gson().fromJson(jsonStr, BaseCallbackEntity.class);
		} catch (Exception e) {
			entity = null;
			e.printStackTrace();
		}
		return entity;
	}
}

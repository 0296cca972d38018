/*
 * Requests one page of training sign-up entries for a person, filtered by apply name and date
 * range, and forwards the Gson-parsed TrainSignUpCallbackEntity to the callback. get assembles the
 * URL from the app_base_url resource and fixed fragments, optionally adds the history flag, and
 * gives the URL and this object to HttpClientUtils. requestComplete parses the response and passes
 * it on with the tag and status code.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.TrainSignUpCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/**
 * 报名列表 
 */
public class GetTrainSignUpService implements HttpAysnTaskInterface {
	
	private String TAG = "GetTrainSignUpService";
	
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	
	private String url1 = "/interface/carFactory.jsp?method=getApplyForList&limit=";
	private String url2 = "&skip=";
	private String url3 = "&personId=";
	private String url4 = "&applyName=";
	private String url5 = "&startDate=";
	private String url6 = "&endDate=";
	private String url7 = "&optKind=history";
	
	/**
	 * 构造
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public GetTrainSignUpService(Context context, Integer mTag,HttpAysnResultInterface callback){
		this.context = context;
		this.mTag=mTag;
		this.callback = callback;
	}
	
	/**
	 * 申请列表
	 * @param limit
	 * @param skip
	 * @param personId
	 * @param applyName
	 * @param startDate
	 * @param endDate
	 * @param isHistory
	 */
	public void get(int limit,int skip,String personId,String applyName,String startDate,String endDate,boolean isHistory){
		try {
			
			// applyName goes through String.valueOf before UTF-8 encoding, so a null name is sent
			// as the text null rather than throwing; startDate and endDate are inserted as given.
			String url = context.getResources().getString(R.string.app_base_url)+url1+limit+url2+skip+url3+personId+url4+URLEncoder.encode(String.valueOf(applyName), "UTF-8")+url5+startDate+url6+endDate;
			// optKind=history is added at the end only when isHistory is true; otherwise the query
			// stops after endDate.
			if (isHistory) {
				url = url + url7;
			}
			Log.e(TAG, "==========培训列表信息接口url："+url);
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
	private TrainSignUpCallbackEntity parse(String result){
		// Left null when parsing fails, so the callback gets null for such a body.
		TrainSignUpCallbackEntity callbackEntity = null;
		try {
			Log.e(TAG, "==========培训列表信息接口："+result);
			Gson gson = new Gson();
			callbackEntity = gson.fromJson(result, TrainSignUpCallbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callbackEntity;
	}

}

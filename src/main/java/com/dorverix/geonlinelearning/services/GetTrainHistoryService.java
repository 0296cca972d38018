/*
 * Fetches one page of a person's training list and hands the Gson-parsed result to a
 * caller-supplied callback. The request URL is the app_base_url string resource followed by fixed
 * query fragments. This object is passed to HttpClientUtils as the completion target, and
 * requestComplete turns the response body into a MyTrainCalbackEntity before forwarding it with
 * the tag and status code.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.MyTrainCalbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class GetTrainHistoryService implements HttpAysnTaskInterface {
	
	private String TAG = "GetTraineeListService";
	
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	
	private String url1 = "/interface/carFactory.jsp?method=getApplyStatisticsForList&limit=";
	private String url2 = "&skip=";
	private String url3 = "&personId=";
	private String url4 = "&type=";
	
	/**
	 * 构造
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public GetTrainHistoryService(Context context, Integer mTag,HttpAysnResultInterface callback){
		this.context = context;
		this.mTag=mTag;
		this.callback = callback;
	}

	/**
	 * 我的培训列表
	 * @param limit
	 * @param skip
	 * @param personId
	 * @param isOver
	 */
	public void get(int limit,int skip,String personId,boolean isOver){
		try {
			// isOver chooses the type value: for example get(10, 20, "p1", true) builds the base
			// plus the fixed path with limit=10&skip=20&personId=p1&type=over, and false would end
			// in type=doing instead.
			String type;
			if(isOver){
				type = url4 + "over";
			}else{
				type = url4 + "doing";
			}
			String url = context.getResources().getString(R.string.app_base_url)+url1+limit+url2+skip+url3+personId+type;
			Log.e(TAG, "==========我的培训列表URL："+url);
			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		} catch (Exception e) {
			// Any exception while building the URL or starting the request is only printed, so the
			// callback is not reached from this path.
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
	private MyTrainCalbackEntity parse(String result){
		// Stays null if Gson throws, so the callback can receive null for a body that does not
		// parse into this entity.
		MyTrainCalbackEntity callbackEntity = null;
		try {
			Log.e(TAG, "==========我的培训列表："+result);
			Gson gson = new Gson();
			callbackEntity = gson.fromJson(result, MyTrainCalbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callbackEntity;
	}

}

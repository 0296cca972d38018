/*
 * Searches one page of trainees under an apply id for a person, optionally narrowed by student
 * name and position, and delivers the Gson-parsed TraineeCallbackEntity to the callback from the
 * constructor. search builds the URL on the app_base_url resource and passes it with this object
 * to HttpClientUtils. requestComplete parses the response text and forwards it with the tag and
 * status code.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.TraineeCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

public class SearchTraineeListService implements HttpAysnTaskInterface {
	
	private String TAG = "DeletePrepareApplyService";
	
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	
	private String url1 = "/interface/carFactory.jsp?method=getStudentForList&limit=";
	private String url2 = "&skip=";
	private String url3 = "&personId=";
	private String url4 = "&applyId=";
	private String url5 = "&studentName=";
	private String url6 = "&position=";
	
	/**
	 * 构造
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public SearchTraineeListService(Context context, Integer mTag,HttpAysnResultInterface callback){
		this.context = context;
		this.mTag=mTag;
		this.callback = callback;
	}
	
	/**
	 * 搜索学员列表
	 * @param personId
	 * @param applyId
	 * @param limit
	 * @param skip
	 * @param studentName
	 * @param position
	 */
	public void search(String personId,String applyId,int limit,int skip,String studentName,String position){
		try {
			// The base query always carries limit, skip, personId and applyId, so search("p1",
			// "a9", 10, 0, null, "lead") gives
			// limit=10&skip=0&personId=p1&applyId=a9&position=lead.
			String url = context.getResources().getString(R.string.app_base_url)+url1+limit+url2+skip+url3+personId+url4+applyId;
			// Each optional filter is added only when it is neither null nor empty, so an absent
			// filter sends no parameter at all.
			if (studentName!=null&&!"".equals(studentName)) {
				url += url5+studentName;
			}
			
			if (position!=null&& !"".equals(position)) {
				url += url6+position;
			}
			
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
	private TraineeCallbackEntity parse(String result){
		// Null is forwarded when Gson throws.
		TraineeCallbackEntity callbackEntity = null;
		try {
			Log.e(TAG, "==========学员列表显示接口："+result);
			Gson gson = new Gson();
			callbackEntity = gson.fromJson(result, TraineeCallbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callbackEntity;
	}

}

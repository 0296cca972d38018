/*
 * Sends one applyPrepareId to deletePrepare.jsp and returns the reply through the callback as a
 * Gson-parsed BaseCallbackEntity. delete() only starts the GET through HttpClientUtils, with this
 * object as the listener. requestComplete parses the body and forwards it with the tag and status.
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

public class DeletePrepareApplyService implements HttpAysnTaskInterface {

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;
	private String TAG = "DeletePrepareApplyService";
	private String url1 = "/interface/apply/deletePrepare.jsp?applyPrepareId=";

	public DeletePrepareApplyService(Context context, Integer mTag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}

	/**
	 * 取消预报名接口
	 */
	public void delete(String applyPrepareId) {
		// applyPrepareId 8 gives deletePrepare.jsp?applyPrepareId=8, and a null id is sent as the
		// text null. Errors are only printed.
		try {
			String url = context.getResources().getString(R.string.app_base_url) + url1 + applyPrepareId;

			HttpClientUtils client = new HttpClientUtils();
			client.get(context, mTag, url, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回调方法
	 */
	public void requestComplete(Object tag, int statusCode, Object header, Object result, boolean isNeed) {
		// result must be non-null. Unparseable JSON is forwarded as a null entity.
		callback.dataCallBack(tag, statusCode, parse(result.toString()));
	}

	private BaseCallbackEntity parse(String result) {

		BaseCallbackEntity entity = null;
		try {
			Log.e(TAG, "==========删除预报名接口：" + result);
			Gson gson = new Gson();
			entity = gson.fromJson(result, BaseCallbackEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}
}

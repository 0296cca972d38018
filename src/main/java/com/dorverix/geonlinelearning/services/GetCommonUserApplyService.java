/*
 * Fetches a student's prepared application data for one application ID and delivers it, parsed, to
 * the callback given at construction. get builds the request URL from the configured base URL,
 * personId and applyId, then starts an HTTP GET with this service as the listener. requestComplete
 * turns the response body into a CommonApplyCallbackEntity with Gson and passes it on with the tag
 * and state it received.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.CommonApplyCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/****
 * 学员报名状态等信息
 */
public class GetCommonUserApplyService implements HttpAysnTaskInterface {
    private String TAG = "GetCommonUserApplyService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;
    /**
     * The URL is joined as base + url1 + personId + url2 + applyId, so personId 7 and applyId 3
     * give ...&personId=7&applyId=3.
     */
    private String url1 = "/interface/carFactory.jsp?method=getApplyPrepareByStudent&personId=";
    private String url2 = "&applyId=";

    public GetCommonUserApplyService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    public void get(String personId,String applyId) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            String url = base_url + url1+personId+url2+applyId;
            HttpClientUtils http = new HttpClientUtils();
            http.get(context, mTag, url, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestComplete(Object tag, int state, Object header, Object object, boolean complete) {
        callback.dataCallBack(tag, state, parse(object.toString()));
    }

    /**
     * Malformed JSON makes Gson throw. The exception is printed and null is returned instead of an
     * entity.
     */
    private CommonApplyCallbackEntity parse(String result) {
        CommonApplyCallbackEntity beans = null;
        try {
            Log.e(TAG, "==========学员自行报名状态等信息：" + result);
            Gson gson = new Gson();
            beans = gson.fromJson(result, CommonApplyCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

}

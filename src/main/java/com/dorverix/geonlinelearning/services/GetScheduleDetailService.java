/*
 * Loads the detail of a single program for a person and reports it, parsed by Gson, to a callback.
 * get reads the base URL from resources, appends personId and programId, logs the URL, and starts
 * a GET with this service as the listener. requestComplete converts the body into
 * ScheduleDetailCallbackEntity and passes it to dataCallBack with the tag and state it was given.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.ScheduleDetailCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/***
 * 获取课程详情
 */

public class GetScheduleDetailService implements HttpAysnTaskInterface {
    private String TAG = "GetStoreHomeDataService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;

    private String lastUrl1 = "/interface/carFactory.jsp?method=getProgram&personId=";
    private String lastUrl2 = "&programId=";

    public GetScheduleDetailService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    public void get(String personId,String programId) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            // personId 42 and programId 9 give ...getProgram&personId=42&programId=9 after the
            // base URL.
            String url = base_url + lastUrl1 + personId +lastUrl2+programId;
            Log.e("========课程详情参数url：","=========url"+url);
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
     * If the body is not valid JSON for the entity, Gson throws. The exception is printed and null
     * is returned.
     */
    private ScheduleDetailCallbackEntity parse(String result) {
        ScheduleDetailCallbackEntity data = null;
        try {
            Log.e(TAG, "==========获取课程详情："+ result);
            Gson gson = new Gson();
            data = gson.fromJson(result, ScheduleDetailCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}

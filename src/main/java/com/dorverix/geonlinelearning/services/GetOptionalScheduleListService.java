/*
 * Requests a person's program list, up to a limit the caller chooses, and passes the Gson-parsed
 * result to a callback. get assembles the URL from the resource base URL and the two query
 * fragments, logs it, and starts a GET with this object as the listener. requestComplete parses
 * the body into OptionalScheduleCallbackEntity and forwards it with the tag and state it was
 * given.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.OptionalScheduleCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/***
 * 获取选修课列表
 */
public class GetOptionalScheduleListService implements HttpAysnTaskInterface {
    private String TAG = "GetStoreHomeDataService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;

    private String lastUrl1 = "/interface/carFactory.jsp?method=getPersonProgram&personId=";
    private String lastUrl2 = "&limit=";

    public GetOptionalScheduleListService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    public void get(String personId,int limit) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            // limit is appended as a decimal int and mobile=true comes last, so personId 42 with
            // limit 10 gives ...&personId=42&limit=10&mobile=true.
            String url = base_url + lastUrl1+ personId+lastUrl2+limit+"&mobile=true";
            Log.e("选修课列表","========选修课列表参数："+url);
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
     * This returns null when parsing throws, so the callback can receive a null entity whatever
     * the state.
     */
    private OptionalScheduleCallbackEntity parse(String result) {
        OptionalScheduleCallbackEntity data = null;
        try {
            Log.e(TAG, "==========选修必修课列表："+ result);
            Gson gson = new Gson();
            data = gson.fromJson(result, OptionalScheduleCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}

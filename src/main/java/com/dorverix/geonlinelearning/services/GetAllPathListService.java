/*
 * Requests all training path details for one person and passes the parsed reply to a callback
 * supplied by the caller. The constructor stores a Context, an integer tag and the callback. get
 * builds the URL and starts a GET request with this object as the listener. When the request
 * completes, requestComplete parses the body with Gson into StudyPathScheduleCallbackEntity and
 * forwards it to the callback along with the tag and state it received.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.StudyPathScheduleCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/***
 * 获取全部学习路径
 */
public class GetAllPathListService implements HttpAysnTaskInterface {
    private String TAG = "GetStoreHomeDataService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;

    /**
     * personId is appended as given, so 42 yields ...getPersonAllTrainPathDetail&personId=42 after
     * the base URL.
     */
    private String lastUrl1 = "/interface/carFactory.jsp?method=getPersonAllTrainPathDetail&personId=";


    public GetAllPathListService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    public void get(String personId) {
        try {
            // The base URL is read from string resources on every call. An exception thrown while
            // reading it or while starting the request is only printed.
            String base_url = context.getResources().getString(R.string.app_base_url);
            String url = base_url + lastUrl1+ personId;
            Log.e(TAG,"========url:"+url);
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
     * If Gson throws on the body, this returns null, and that null still reaches the callback.
     */
    private StudyPathScheduleCallbackEntity parse(String result) {
        StudyPathScheduleCallbackEntity data = null;
        try {
            Log.e(TAG, "==========学习路径中的课程列表：" + result);
            Gson gson = new Gson();
            data = gson.fromJson(result, StudyPathScheduleCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}

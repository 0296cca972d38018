/*
 * Requests a person's training path list and returns the Gson-parsed result through a callback.
 * The constructor stores the Context, tag and callback. get builds the URL, logs it, and starts a
 * GET with this service as the listener. requestComplete converts the body into
 * StudyPathCallbackEntity and passes it on with the tag and state it received.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.StudyPathCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/***
 * 获取学习路径
 */
public class GetStudyPathService implements HttpAysnTaskInterface {
    private String TAG = "GetStoreHomeDataService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;

    private String lastUrl = "/interface/carFactory.jsp?method=getPersonTrainPath&personId=";

    /**
     * Paging is fixed: every request asks for limit 9 with skip 1, and get takes no paging
     * arguments.
     */
    private String url2 = "&limit=9&skip=1";

    public GetStudyPathService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    public void get(String personId) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            // personId 42 gives ...getPersonTrainPath&personId=42&limit=9&skip=1 after the base
            // URL.
            String url = base_url + lastUrl+ personId+url2;
            Log.e("学习路径列表","========学习路径列表参数："+url);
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
     * Null is returned when Gson throws on the body, and the callback receives that null.
     */
    private StudyPathCallbackEntity parse(String result) {
        StudyPathCallbackEntity data = null;
        try {
            Log.e(TAG, "==========学习路径列表："+ result);
            Gson gson = new Gson();
            data = gson.fromJson(result, StudyPathCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}

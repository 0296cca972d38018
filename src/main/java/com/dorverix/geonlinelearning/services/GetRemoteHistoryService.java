/*
 * Requests a person's authentication log restricted to two statuses and delivers the Gson-parsed
 * reply to a callback. The service is constructed with a Context, tag and callback. get then
 * builds the URL and launches a GET with this service as the listener. requestComplete parses the
 * body into RemoteAuthernticationCallbackEntity and calls dataCallBack with the tag and state it
 * received.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.RemoteAuthernticationCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/****
 * 远程认证历史
 */
public class GetRemoteHistoryService implements HttpAysnTaskInterface {
    private String TAG = "GetRemoteAythenticateService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;

    /**
     * This is the same endpoint GetRemoteAythenticateService uses. Only the status filter appended
     * in get differs.
     */
    private String lastUrl1 = "/interface/carFactory.jsp?method=getAuthenticaitonLog&personId=";

    public GetRemoteHistoryService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    public void get(String personId) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            // personId 42 yields ...getAuthenticaitonLog&personId=42&status=Input_Grade,Close
            // after the base URL.
            String url = base_url + lastUrl1+ personId+"&status=Input_Grade,Close";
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
     * On a parse exception the stack trace is printed and null is passed on as the entity.
     */
    private RemoteAuthernticationCallbackEntity parse(String result) {
        RemoteAuthernticationCallbackEntity data = null;
        try {
            Log.e(TAG, "==========远程认证历史列表：" + result);
            Gson gson = new Gson();
            data = gson.fromJson(result, RemoteAuthernticationCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}

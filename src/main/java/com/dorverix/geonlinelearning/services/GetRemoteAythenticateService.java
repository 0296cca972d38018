/*
 * Fetches a person's authentication log entries, filtered by a fixed set of statuses, and returns
 * the parsed list through a callback. get appends personId and a comma-separated status filter to
 * the base URL and starts a GET with this service as the listener. requestComplete converts the
 * body with Gson into RemoteAuthernticationCallbackEntity and passes it along with the received
 * tag and state.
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

/***
 * 获取远程认证名单
 */
public class GetRemoteAythenticateService implements HttpAysnTaskInterface{
    private String TAG = "GetRemoteAythenticateService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;

    private String lastUrl1 = "/interface/carFactory.jsp?method=getAuthenticaitonLog&personId=";

    public GetRemoteAythenticateService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    public void get(String personId) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            // Seven statuses are requested in a single status parameter. GetRemoteHistoryService
            // calls the same method with only Input_Grade and Close, so the two requests differ by
            // the other five statuses.
            String url = base_url + lastUrl1+ personId+"&status=Set_Time,Confirm_Time,Uploading,Start,Finish,Input_Grade,Close";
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
     * Null is returned if Gson throws on the body.
     */
    private RemoteAuthernticationCallbackEntity parse(String result) {
        RemoteAuthernticationCallbackEntity data = null;
        try {
            Log.e(TAG, "==========远程认证列表：" + result);
            Gson gson = new Gson();
            data = gson.fromJson(result, RemoteAuthernticationCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}

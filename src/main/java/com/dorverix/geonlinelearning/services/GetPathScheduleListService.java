/*
 * Retrieves training path detail for one person at a given position and hands the parsed data to a
 * callback. The constructor captures the Context, tag and callback. get concatenates the base URL,
 * personId and positionId and starts a GET with this service listening. requestComplete parses the
 * response body into StudyPathScheduleCallbackEntity with Gson and calls dataCallBack with the tag
 * and state it receives.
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
 * 获取学习路径中的课程列表
 */
public class GetPathScheduleListService implements HttpAysnTaskInterface {
    private String TAG = "GetStoreHomeDataService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;

    private String lastUrl1 = "/interface/carFactory.jsp?method=getPersonTrainPathDetail&personId=";

    private String lastUrl2 = "&positionId=";

    public GetPathScheduleListService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    public void get(String personId,String positionId) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            // personId 42 and positionId 5 give
            // ...getPersonTrainPathDetail&personId=42&positionId=5 after the base URL. Both values
            // are inserted as given.
            String url = base_url + lastUrl1+ personId+lastUrl2+positionId;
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
     * A Gson failure is printed and yields null, which still reaches the callback through
     * requestComplete.
     */
    private StudyPathScheduleCallbackEntity parse(String result) {
        StudyPathScheduleCallbackEntity data = null;
        try {
            Log.e(TAG, "==========学习路径中的课程列表："+ result);
            Gson gson = new Gson();
            data = gson.fromJson(result, StudyPathScheduleCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}

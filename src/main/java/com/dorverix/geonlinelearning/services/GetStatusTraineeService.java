/*
 * Fetches the application and trainee records for one application ID and hands them, parsed, to a
 * callback. get builds the URL from the base URL, applyId and personId, then starts a GET with
 * this service as the listener. requestComplete maps the body to TraineeStatusCallbackEntity with
 * Gson and calls dataCallBack with the tag and state it received.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.TraineeStatusCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/****
 * 报名后报名学员（包含预报名、未审核、审核未通过、审核通过）
 */
public class GetStatusTraineeService implements HttpAysnTaskInterface {
    private String TAG = "GetTrainSignUpService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;
    private String url1 = "/interface/carFactory.jsp?method=getApplyAndStudent&applyId=";
    private String url2 = "&personId=";

    public GetStatusTraineeService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    /**
     * The parameters are (personId, applyId), but applyId comes first in the query. For example,
     * personId 42 and applyId 3 give ...getApplyAndStudent&applyId=3&personId=42.
     */
    public void get(String personId,String applyId) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            String url = base_url + url1+applyId+url2+personId;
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
     * A Gson exception is printed and leaves the result null, which is what the callback then
     * receives.
     */
    private TraineeStatusCallbackEntity parse(String result) {
        TraineeStatusCallbackEntity beans = null;
        try {
            Log.e(TAG, "==========查看报名后学员（包含预报名、未审核、审核未通过、审核通过）："+result);
            Gson gson = new Gson();
            beans = gson.fromJson(result, TraineeStatusCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }
}

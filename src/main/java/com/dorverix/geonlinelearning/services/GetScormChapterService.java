/*
 * Requests the chapter list of a SCORM program for a person and delivers the parsed result through
 * a callback. get puts programId before personId in the query, logs the URL, and issues a GET with
 * this object as the listener. requestComplete parses the reply into ScormChapterCallbackEntity
 * with Gson and forwards it with the tag and state it received.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.ScormChapterCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/****
 * 获取Scorm章节
 */
public class GetScormChapterService implements HttpAysnTaskInterface {
    private String TAG = "GetScormChapterService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;
    private String lastUrl1 = "/interface/carFactory.jsp?method=getScormProgram&programId=";
    private String lastUrl2 = "&personId=";


    public GetScormChapterService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    /**
     * The arguments arrive as (personId, programId) but go into the URL in the opposite order. For
     * example, personId 42 and programId 9 give ...getScormProgram&programId=9&personId=42.
     */
    public void get(String personId,String programId) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            String url = base_url + lastUrl1+ programId+lastUrl2+personId;
            Log.e(TAG,"===========获取Scorm章节列表url: "+url);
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
     * This returns null if Gson throws, and the callback still fires with that null entity.
     */
    private ScormChapterCallbackEntity parse(String result) {
        ScormChapterCallbackEntity beans = null;
        try {
            Log.e(TAG, "==========获取Scorm章节列表："+result);
            Gson gson = new Gson();
            beans = gson.fromJson(result, ScormChapterCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

}

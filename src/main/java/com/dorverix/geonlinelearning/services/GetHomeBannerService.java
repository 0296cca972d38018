/*
 * Loads the home-page banner list for a person and reports the parsed reply through a callback.
 * The constructor stores the Context, request tag and callback. get builds the URL and issues a
 * GET with this service as the listener. requestComplete maps the body with Gson to
 * HomeBannerCallbackEntity, then calls dataCallBack with the tag and state it received.
 */
package com.dorverix.geonlinelearning.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorverix.geonlinelearning.entity.HomeBannerCallbackEntity;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.request.HttpAysnTaskInterface;
import com.dorverix.geonlinelearning.request.HttpClientUtils;
import com.dravivo.carfactoryandroid.R;

/****
 * 首页banner
 */
public class GetHomeBannerService implements HttpAysnTaskInterface {
    private String TAG = "GetScormChapterService";
    private Context context;
    private Integer mTag;
    private HttpAysnResultInterface callback;
    private String url1 = "/interface/carFactory.jsp?method=getBanner&personId=";
    /**
     * This fragment ends with limit=, so the number that get appends sets how many banners are
     * requested.
     */
    private String url2 = "&mobile=true&limit=";

    public GetHomeBannerService(Context context, Integer tag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = tag;
        this.callback = callback;
    }

    public void get(String personId) {
        try {
            String base_url = context.getResources().getString(R.string.app_base_url);
            // The limit is fixed at 4, so personId 42 produces
            // ...getBanner&personId=42&mobile=true&limit=4.
            String url = base_url + url1 + personId + url2 + 4;
            HttpClientUtils http = new HttpClientUtils();
            Log.e(TAG, "==========首页banner  url：" + url);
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
     * Any Gson exception is caught and printed, which leaves null as the entity handed to the
     * callback.
     */
    private HomeBannerCallbackEntity parse(String result) {
        HomeBannerCallbackEntity beans = null;
        try {
            Log.e(TAG, "==========首页banner接口：" + result);
            Gson gson = new Gson();
            beans = gson.fromJson(result, HomeBannerCallbackEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

}

package com.dorverix.geonlinelearning.request;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Asynchronous GET for the services: same user agent, timeout and session cookies as
 * ServerRestClient. The callback always runs on the main thread, with the request's tag, the HTTP
 * status (0 when there was no response) and the body as a String ("" when there is none), on
 * success and on failure alike.
 */
public class HttpClientUtils {

	private static final String TAG = "HttpClientUtils";

	public void get(Context context, final Integer tag, final String url, RequestParams params,
			final HttpAysnTaskInterface callback) {
		// A new client is made per call. Only the shared cookie store carries the session from one
		// request to the next.
		AsyncHttpClient client = new AsyncHttpClient();
		if (ServerRestClient.myCookieStore == null) {
			// Built from the application context, so the store holds no Activity.
			ServerRestClient.myCookieStore = new PersistentCookieStore(context.getApplicationContext());
		}
		client.setCookieStore(ServerRestClient.myCookieStore);
		// The same agent as ServerRestClient, with an "Android;" prefix.
		client.setUserAgent("Android;" + ServerRestClient.USER_AGENT);
		// 20 seconds, given in milliseconds.
		client.setTimeout(20 * 1000);
		// The main looper lets callbacks touch views even when get is called off the main thread.
		client.get(context, url, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				callback.requestComplete(tag, statusCode, headers, bodyOf(responseBody), false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e(TAG, "请求失败 " + statusCode + "：" + url, error);
				callback.requestComplete(tag, statusCode, headers, bodyOf(responseBody), false);
			}
		});
	}

	private static String bodyOf(byte[] responseBody) {
		// The null check means callbacks never receive a null body.
		String body = Utils.getResponseString(responseBody);
		return body == null ? "" : body;
	}
}

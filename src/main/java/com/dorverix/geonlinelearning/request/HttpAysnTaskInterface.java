/*
 * Listener contract the services implement and pass to HttpClientUtils to get a request's tag,
 * status, headers and body back.
 */
package com.dorverix.geonlinelearning.request;

public interface HttpAysnTaskInterface {
	public int DISMISS_CODE = -100;

	public void requestComplete(Object tag, int statusCode, Object headers, Object content, boolean continueRepeatRequest);
	
}

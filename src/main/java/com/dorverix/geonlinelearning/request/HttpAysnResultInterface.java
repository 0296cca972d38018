/*
 * Receives a finished request's tag, HTTP status and parsed result object.
 */
package com.dorverix.geonlinelearning.request;

public interface HttpAysnResultInterface {

	public void dataCallBack(Object tag, int statusCode, Object result);
}

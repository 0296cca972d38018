/*
 * Holds the HTTP status value treated as a successful request.
 */
package com.dorverix.geonlinelearning.request;

public class HttpCodeManger {

	//请求码
	public static final int success_code = 200;
	
	}

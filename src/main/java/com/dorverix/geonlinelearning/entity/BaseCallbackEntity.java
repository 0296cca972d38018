package com.dorverix.geonlinelearning.entity;

/**
 * Common reply of the calls that change something: code tells the outcome (0 means success for
 * most callers) and result is the message shown to the user.
 */
public class BaseCallbackEntity {
	/**
	 * An absent code stays 0, which most callers read as success.
	 */
	private int code;
	private String result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}

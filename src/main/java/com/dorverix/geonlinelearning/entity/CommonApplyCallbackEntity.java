package com.dorverix.geonlinelearning.entity;

/**
 * Reply of the call for the user's own application.
 */
public class CommonApplyCallbackEntity {
	/**
	 * This stays null unless the reply carries data.
	 */
	private CommonApplyEntity data;

	public CommonApplyEntity getData() {
		return data;
	}

	public void setData(CommonApplyEntity data) {
		this.data = data;
	}
}

package com.dorverix.geonlinelearning.entity;

/**
 * Reply of the training detail call. Unlike BaseCallbackEntity, result is a number: 1 means the
 * data is there.
 */
public class TrainSignUpDetailCallbackEntity {
	/**
	 * An absent result stays 0, so such a reply reads as having no data.
	 */
	private int result;
	private TrainSignDetailEntity data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public TrainSignDetailEntity getData() {
		return data;
	}

	public void setData(TrainSignDetailEntity data) {
		this.data = data;
	}
}

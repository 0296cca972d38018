package com.dorverix.geonlinelearning.entity;

/**
 * Reply of the call for a training's trainees, grouped by sign-up status.
 */
public class TraineeStatusCallbackEntity {
	/**
	 * This stays null unless the reply carries data.
	 */
	private TraineeStatusEntity data;

	public TraineeStatusEntity getData() {
		return data;
	}

	public void setData(TraineeStatusEntity data) {
		this.data = data;
	}
}

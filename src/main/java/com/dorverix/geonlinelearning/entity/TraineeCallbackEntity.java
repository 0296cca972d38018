package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the trainee search for a training: the trainees that can be signed up.
 */
public class TraineeCallbackEntity {
	/**
	 * This stays null unless the reply carries data.
	 */
	private ArrayList<TraineeListEntity> data;

	public ArrayList<TraineeListEntity> getData() {
		return data;
	}

	public void setData(ArrayList<TraineeListEntity> data) {
		this.data = data;
	}
}

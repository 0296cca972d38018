package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the trainee list call of the trainer, one page of trainees.
 */
public class TraineeListCallbackEntity {
	/**
	 * This holds one page only, and stays null unless the reply carries data.
	 */
	private ArrayList<TraineeEntity> data;

	public ArrayList<TraineeEntity> getData() {
		return data;
	}

	public void setData(ArrayList<TraineeEntity> data) {
		this.data = data;
	}
}

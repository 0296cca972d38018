package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the training sign-up list call, one page of trainings.
 */
public class TrainSignUpCallbackEntity {
	/**
	 * This holds one page only, and stays null unless the reply carries data.
	 */
	private ArrayList<TrainSignListEntity> data;

	public ArrayList<TrainSignListEntity> getData() {
		return data;
	}

	public void setData(ArrayList<TrainSignListEntity> data) {
		this.data = data;
	}
}

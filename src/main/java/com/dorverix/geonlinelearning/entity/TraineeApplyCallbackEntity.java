package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the account application list call, one page of applications.
 */
public class TraineeApplyCallbackEntity {
	/**
	 * This holds one page only, and stays null unless the reply carries data.
	 */
	private ArrayList<TraineeApplyEntity> data;

	public ArrayList<TraineeApplyEntity> getData() {
		return data;
	}

	public void setData(ArrayList<TraineeApplyEntity> data) {
		this.data = data;
	}
}

package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the plan calls: the plans that can be chosen, or the one plan asked for.
 */
public class TrainPlanCallbackEntity {
	/**
	 * Both calls return a list, so a single-plan reply is still a list.
	 */
	private ArrayList<TrainPlanEntity> data;

	public ArrayList<TrainPlanEntity> getData() {
		return data;
	}

	public void setData(ArrayList<TrainPlanEntity> data) {
		this.data = data;
	}
}

package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the my trainings call, one page of trainings.
 */
public class MyTrainCalbackEntity {
	/**
	 * This holds one page only, and stays null unless the reply carries data.
	 */
	private ArrayList<MyTrainEntity> data;

	public ArrayList<MyTrainEntity> getData() {
		return data;
	}

	public void setData(ArrayList<MyTrainEntity> data) {
		this.data = data;
	}
}

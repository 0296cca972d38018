package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the path detail calls: one entry per study path with its programs.
 */
public class StudyPathScheduleCallbackEntity {
	/**
	 * This stays null unless the reply carries data.
	 */
	private ArrayList<ProgramEntity> data;

	public ArrayList<ProgramEntity> getData() {
		return data;
	}

	public void setData(ArrayList<ProgramEntity> data) {
		this.data = data;
	}
}

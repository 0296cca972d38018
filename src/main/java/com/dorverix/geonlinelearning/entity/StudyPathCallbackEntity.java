package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the study path call: one entry per path of the person.
 */
public class StudyPathCallbackEntity {
	/**
	 * This stays null unless the reply carries data.
	 */
	private ArrayList<StudyPathEntity> data;

	public ArrayList<StudyPathEntity> getData() {
		return data;
	}

	public void setData(ArrayList<StudyPathEntity> data) {
		this.data = data;
	}
}

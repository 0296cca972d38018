/*
 * Holds a TrainMenuEntity list under result, which stays null until setResult stores one.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

public class TrainMenuCallbackEntity {

	private ArrayList<TrainMenuEntity> result;

	public ArrayList<TrainMenuEntity> getResult() {
		return result;
	}

	public void setResult(ArrayList<TrainMenuEntity> result) {
		this.result = result;
	}

}

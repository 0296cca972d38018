/*
 * Wraps the optional course list of one reply; data stays null until setData is called, so readers
 * must check it.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the optional course call.
 */
public class OptionalScheduleCallbackEntity {
	private ArrayList<SingleScheduleEntity> data;

	public ArrayList<SingleScheduleEntity> getData() {
		return data;
	}

	public void setData(ArrayList<SingleScheduleEntity> data) {
		this.data = data;
	}
}

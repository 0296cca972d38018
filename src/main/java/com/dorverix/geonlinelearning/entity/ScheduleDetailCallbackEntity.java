package com.dorverix.geonlinelearning.entity;

/**
 * Reply of the course detail call.
 */
public class ScheduleDetailCallbackEntity {
	/**
	 * This stays null unless the reply carries data.
	 */
	private ScheduleDetailEntity data;

	public ScheduleDetailEntity getData() {
		return data;
	}

	public void setData(ScheduleDetailEntity data) {
		this.data = data;
	}
}

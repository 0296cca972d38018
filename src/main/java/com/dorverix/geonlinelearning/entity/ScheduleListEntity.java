package com.dorverix.geonlinelearning.entity;

/**
 * One row of the path program list. A row with a percent is a path title; a row without one is
 * a program, whose status 1 means finished.
 */
public class ScheduleListEntity {
	private String name;
	/**
	 * Absent on program rows; its presence marks a path title row.
	 */
	private String percent;
	/**
	 * An absent status stays 0, which reads as unfinished.
	 */
	private int status;
	private String programId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}
}

package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * One study path in the path detail reply: its name, finished percent and programs.
 */
public class ProgramEntity {
	private String name;
	/**
	 * Text as sent, not a number.
	 */
	private String percent;
	/**
	 * Rows with a percent are path titles, not programs.
	 */
	private ArrayList<ScheduleListEntity> programs;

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

	public ArrayList<ScheduleListEntity> getPrograms() {
		return programs;
	}

	public void setPrograms(ArrayList<ScheduleListEntity> programs) {
		this.programs = programs;
	}
}

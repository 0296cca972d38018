package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * One study path: its name, how many of its count courses are complete, the position it belongs
 * to and its required courses.
 */
public class StudyPathEntity {
	private String name;
	/**
	 * complete counts finished courses out of count. Both stay 0 when absent, so guard any
	 * division by count.
	 */
	private int complete;
	private int count;
	private String positionId;
	/**
	 * This stays null if the reply lists no courses.
	 */
	private ArrayList<PathDetailEntity> courseList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public ArrayList<PathDetailEntity> getCourseList() {
		return courseList;
	}

	public void setCourseList(ArrayList<PathDetailEntity> courseList) {
		this.courseList = courseList;
	}
}

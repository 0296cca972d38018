package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Properties of a course detail: name, cover, average grade, the platforms it supports
 * ("Android", "Offline", "Mobile" ...) and the exam that passes it.
 */
public class SchedulePropertyEntity {
	private String name;
	private String image1;
	/**
	 * The average grade stays 0 when the reply omits it.
	 */
	private float grade;
	/**
	 * Platform names are matched as text. This list is null if the reply omits it.
	 */
	private ArrayList<String> supports;
	private PassConditionEntity passCondition;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public ArrayList<String> getSupports() {
		return supports;
	}

	public void setSupports(ArrayList<String> supports) {
		this.supports = supports;
	}

	public PassConditionEntity getPassCondition() {
		return passCondition;
	}

	public void setPassCondition(PassConditionEntity passCondition) {
		this.passCondition = passCondition;
	}
}

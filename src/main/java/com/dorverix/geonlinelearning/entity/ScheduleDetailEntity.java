/*
 * Plain holder for one scheduled task's details: ids, type strings, a status, exam ids, a nested
 * SchedulePropertyEntity, view and grade counts, float grades and several boolean flags. Every
 * field has a getter and setter with no checks, so primitives start at 0 or false and object
 * fields start at null until they are set.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

public class ScheduleDetailEntity {
	private String type;
	private String taskStatus;
	private ArrayList<String> examIds;
	/**
	 * This flag is stored apart from examIds; nothing in this class ties its value to whether that
	 * list is null or empty.
	 */
	private boolean hasExam;
	private String typeId;
	private SchedulePropertyEntity properties;
	private int taskFinishRate;
	/**
	 * Both collect and favorited are separate booleans that this class never links.
	 */
	private boolean collect;
	private int view;
	private String id;
	/**
	 * The accessors are isScorm and setScorm, so bean-style introspection sees the property as
	 * scorm even though the field is named isScorm.
	 */
	private boolean isScorm;
	/**
	 * Likewise, the isStudy and setStudy accessors expose this field as a property named study.
	 */
	private boolean isStudy;
	private int gradeCount;
	/**
	 * Both grade and personGrade are floats with no range check; gradeCount is kept separately as
	 * an int and is not derived from either.
	 */
	private float grade;
	private boolean favorited;
	private String remark;
	private float personGrade;

	
	public int getTaskFinishRate() {
		return taskFinishRate;
	}

	public void setTaskFinishRate(int taskFinishRate) {
		this.taskFinishRate = taskFinishRate;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public float getPersonGrade() {
		return personGrade;
	}

	public void setPersonGrade(float personGrade) {
		this.personGrade = personGrade;
	}

	public int getGradeCount() {
		return gradeCount;
	}

	public void setGradeCount(int gradeCount) {
		this.gradeCount = gradeCount;
	}

	public boolean isStudy() {
		return isStudy;
	}

	public void setStudy(boolean isStudy) {
		this.isStudy = isStudy;
	}

	public boolean isScorm() {
		return isScorm;
	}

	public void setScorm(boolean isScorm) {
		this.isScorm = isScorm;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public SchedulePropertyEntity getProperties() {
		return properties;
	}

	public void setProperties(SchedulePropertyEntity properties) {
		this.properties = properties;
	}

	public ArrayList<String> getExamIds() {
		return examIds;
	}

	public void setExamIds(ArrayList<String> examIds) {
		this.examIds = examIds;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isHasExam() {
		return hasExam;
	}

	public void setHasExam(boolean hasExam) {
		this.hasExam = hasExam;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public int getView() {
		return view;
	}

	public void setView(int view) {
		this.view = view;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}

/*
 * Holds one applicant's sign-up entry: ids, name, status and apply date as strings, the
 * TraineePlanEntity list under studentPlan, survey text and two display flags. Each getter returns
 * the stored value and each setter replaces it, with no validation. The string fields and the list
 * start null.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

public class SignStatusEntity {

	private String applyPrepareId;

	private String pStudentName;

	private String studentStatus;

	private String applyDate;

	private String studentPersonId;

	private String applyRecordId;

	/**
	 * Stays null until setStudentPlan runs, so code that loops over getStudentPlan must test for
	 * null first.
	 */
	private ArrayList<TraineePlanEntity> studentPlan;

	private String pQuestionId;

	/**
	 * 是否被展开
	 */
	private boolean isExpand;
	/**
	 * 是否可以被点击
	 */
	private boolean isClickable = true;

	private String surveyText;

	/**
	 * The field initializer makes this true for a new entry, while isExpand starts false, so a
	 * fresh entry is clickable and collapsed until the setters change it.
	 */
	public boolean isClickable() {
		return isClickable;
	}

	public void setClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	public String getSurveyText() {
		return surveyText;
	}

	public void setSurveyText(String surveyText) {
		this.surveyText = surveyText;
	}

	public String getApplyPrepareId() {
		return applyPrepareId;
	}

	public void setApplyPrepareId(String applyPrepareId) {
		this.applyPrepareId = applyPrepareId;
	}

	public String getpQuestionId() {
		return pQuestionId;
	}

	public void setpQuestionId(String pQuestionId) {
		this.pQuestionId = pQuestionId;
	}

	public String getpStudentName() {
		return pStudentName;
	}

	public void setpStudentName(String pStudentName) {
		this.pStudentName = pStudentName;
	}

	public String getStudentStatus() {
		return studentStatus;
	}

	public void setStudentStatus(String studentStatus) {
		this.studentStatus = studentStatus;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getStudentPersonId() {
		return studentPersonId;
	}

	public void setStudentPersonId(String studentPersonId) {
		this.studentPersonId = studentPersonId;
	}

	public String getApplyRecordId() {
		return applyRecordId;
	}

	public void setApplyRecordId(String applyRecordId) {
		this.applyRecordId = applyRecordId;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing items through the result
	 * changes this entry's plan.
	 */
	public ArrayList<TraineePlanEntity> getStudentPlan() {
		return studentPlan;
	}

	public void setStudentPlan(ArrayList<TraineePlanEntity> studentPlan) {
		this.studentPlan = studentPlan;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

}

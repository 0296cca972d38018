/*
 * Holds one trainee row: studentLMS, person id, name, mobile, ID number, position, entry and
 * status values as strings, plus isExpand and isSelected flags. Each accessor stores or returns
 * its field unchanged with no checks. The strings start null.
 */
package com.dorverix.geonlinelearning.entity;

public class TraineeListEntity {

	private String studentLMS;

	private boolean isExpand;

	private boolean isSelected;

	private String studentPersonId;

	private String studentPosition;

	private String studentIsEntry;

	private String studentName;

	private String studentMobile;

	private String studentStatue;

	private String studentIdNumber;

	/**
	 * Both flags start false, so a new row is unselected and collapsed until setSelected or
	 * setExpand changes it.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public String getStudentLMS() {
		return studentLMS;
	}

	public void setStudentLMS(String studentLMS) {
		this.studentLMS = studentLMS;
	}

	public String getStudentPersonId() {
		return studentPersonId;
	}

	public void setStudentPersonId(String studentPersonId) {
		this.studentPersonId = studentPersonId;
	}

	public String getStudentPosition() {
		return studentPosition;
	}

	public void setStudentPosition(String studentPosition) {
		this.studentPosition = studentPosition;
	}

	/**
	 * Held as text like the other values; no accessor relates it to studentStatue, so each must be
	 * set on its own.
	 */
	public String getStudentIsEntry() {
		return studentIsEntry;
	}

	public void setStudentIsEntry(String studentIsEntry) {
		this.studentIsEntry = studentIsEntry;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentMobile() {
		return studentMobile;
	}

	public void setStudentMobile(String studentMobile) {
		this.studentMobile = studentMobile;
	}

	public String getStudentStatue() {
		return studentStatue;
	}

	public void setStudentStatue(String studentStatue) {
		this.studentStatue = studentStatue;
	}

	public String getStudentIdNumber() {
		return studentIdNumber;
	}

	public void setStudentIdNumber(String studentIdNumber) {
		this.studentIdNumber = studentIdNumber;
	}

}

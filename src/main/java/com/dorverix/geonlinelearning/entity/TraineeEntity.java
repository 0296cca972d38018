package com.dorverix.geonlinelearning.entity;

import java.io.Serializable;

/**
 * One trainee of the trainer's list. Serializable, as it is passed whole to the trainee operation
 * screen. The field moblie keeps the spelling of its JSON key.
 */
public class TraineeEntity implements Serializable {
	/**
	 * No serialVersionUID is declared. All fields are serialized, so any field added must also be
	 * Serializable.
	 */
	private String studentId;
	private String studentName;
	private String userName;
	private String idNumber;
	private String moblie;
	/**
	 * An absent active stays false.
	 */
	private boolean active;

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}

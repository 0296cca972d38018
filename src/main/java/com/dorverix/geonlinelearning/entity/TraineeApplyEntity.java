package com.dorverix.geonlinelearning.entity;

/**
 * One account application. status is the text shown and statusEN its English code ("Submit",
 * "Pass" ...). clickable starts true and is cleared while a request for the row is pending.
 */
public class TraineeApplyEntity {
	private String studentAppId;
	private String studentName;
	private String username;
	private String type;
	private String status;
	/**
	 * Compare statusEN, not status, because status is display text.
	 */
	private String statusEN;
	private String startDate;
	/**
	 * Reset to true once the pending request ends, or the row stays blocked.
	 */
	private boolean clickable = true;

	public String getStudentAppId() {
		return studentAppId;
	}

	public void setStudentAppId(String studentAppId) {
		this.studentAppId = studentAppId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusEN() {
		return statusEN;
	}

	public void setStatusEN(String statusEN) {
		this.statusEN = statusEN;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}

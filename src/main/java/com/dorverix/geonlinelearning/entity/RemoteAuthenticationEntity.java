/*
 * Plain holder filled through its setters, with no logic of its own. Every value, dates and grade
 * included, is kept as the text it arrives as, so any parsing or formatting falls to the code that
 * reads it.
 */
package com.dorverix.geonlinelearning.entity;

/**
 * One remote authentication: image URL, course and participant, dates, status code
 * ("NotStart", "Set_Time" ... "Close"), grade and the HTML remark shown on the detail screen.
 */
public class RemoteAuthenticationEntity {
	private String image;
	private String programName;
	private String personName;
	private String startDate;
	private String endDate;
	private String status;
	/**
	 * A String, not a number, so it can hold text other than digits and reads as null when never
	 * set.
	 */
	private String grade;
	/**
	 * Holds markup, not plain text, so it needs an HTML-aware view to display as intended.
	 */
	private String remark;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}

package com.dorverix.geonlinelearning.entity;

/**
 * Reply of a course rating. errorCode 1, 21 or 22 means error, with its text in error; otherwise
 * grade -1 means the course was already rated.
 */
public class EvalurateEntity {
	/**
	 * An absent errorCode stays 0, which is none of the error codes.
	 */
	private int errorCode;
	private String error;
	/**
	 * Only meaningful after errorCode is checked.
	 */
	private float grade;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}
}

/*
 * Holds one schedule item: name, id, address, value and start and end dates as strings, plus two
 * int counts. Accessors store and return values unchanged with no validation. The dates stay as
 * text, so any parsing or comparison is up to callers.
 */
package com.dorverix.geonlinelearning.entity;

public class TrainScheduleEntity {

	private String contentValue;

	private String contentEndDate;

	private String contentAddress;

	/**
	 * Starts at 0, and no code here keeps it at or below contentAllNum.
	 */
	private int contentHasEntryNum;

	private String contentName;

	private String conetentId;

	private String contentStartDate;

	/**
	 * As a primitive it reads 0 when never set, so an unset total looks the same as a real total
	 * of zero.
	 */
	private int contentAllNum;

	public String getContentValue() {
		return contentValue;
	}

	public void setContentValue(String contentValue) {
		this.contentValue = contentValue;
	}

	public String getContentEndDate() {
		return contentEndDate;
	}

	public void setContentEndDate(String contentEndDate) {
		this.contentEndDate = contentEndDate;
	}

	public String getContentAddress() {
		return contentAddress;
	}

	public void setContentAddress(String contentAddress) {
		this.contentAddress = contentAddress;
	}

	public int getContentHasEntryNum() {
		return contentHasEntryNum;
	}

	public void setContentHasEntryNum(int contentHasEntryNum) {
		this.contentHasEntryNum = contentHasEntryNum;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getConetentId() {
		return conetentId;
	}

	public void setConetentId(String conetentId) {
		this.conetentId = conetentId;
	}

	public String getContentStartDate() {
		return contentStartDate;
	}

	public void setContentStartDate(String contentStartDate) {
		this.contentStartDate = contentStartDate;
	}

	public int getContentAllNum() {
		return contentAllNum;
	}

	public void setContentAllNum(int contentAllNum) {
		this.contentAllNum = contentAllNum;
	}

}

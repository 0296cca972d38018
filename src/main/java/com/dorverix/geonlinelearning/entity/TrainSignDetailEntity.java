/*
 * Describes one training sign-up program in full: ids, names, contact texts, location, state,
 * entry values, several date strings and a brand list, plus TrainSignContentEntity items under
 * programContent. It has the same fields as TrainSignListEntity and adds only programContent, but
 * unlike that class it is not Serializable. Every accessor stores or returns its field unchanged
 * with no checks, and all fields start null.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

public class TrainSignDetailEntity {

	private String programNumber;

	private String questionId;

	private String remark;

	private String state;

	private String city;

	private String classify;

	private ArrayList<String> brands;

	private String emailMessage;

	private String entryCondition;

	private String isNUnifiedRegistration;

	private String programName;

	private String phoneMessage;

	/**
	 * Kept apart from the programContent list; no code here derives one from the other, so setting
	 * one leaves the other as it was.
	 */
	private String programContentVal;

	private String programID;

	private String applyName;

	private String applyTimeName;

	private String applyTimeId;

	private String applyId;

	/**
	 * startDate and endDate are separate from startTrainDate and endTrainDate, and no accessor
	 * compares or orders any of these date strings.
	 */
	private String startDate;

	/**
	 * 允许报名起始时间
	 */
	private String startTrainDate;
	/**
	 * 允许报名结束时间
	 */
	private String endTrainDate;

	/**
	 * 之前的状态
	 */
	private String ifEntry;
	/**
	 * 之前预设的状态
	 */
	private String beforEntryCondition;
	/**
	 * Stays null until setProgramContent runs; getProgramContent returns this same list, not a
	 * copy, so edits through it change this object.
	 */
	private ArrayList<TrainSignContentEntity> programContent;

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * The endDate field is declared further down, after these accessors. Java lets members refer
	 * to fields anywhere in the class body, so its position changes nothing.
	 */
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	private String endDate;

	public String getApplyTimeName() {
		return applyTimeName;
	}

	public void setApplyTimeName(String applyTimeName) {
		this.applyTimeName = applyTimeName;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getProgramNumber() {
		return programNumber;
	}

	public void setProgramNumber(String programNumber) {
		this.programNumber = programNumber;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	/**
	 * Returns the stored list itself, so edits through it change this object's brands.
	 */
	public ArrayList<String> getBrands() {
		return brands;
	}

	public void setBrands(ArrayList<String> brands) {
		this.brands = brands;
	}

	public String getEmailMessage() {
		return emailMessage;
	}

	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}

	public String getEntryCondition() {
		return entryCondition;
	}

	/**
	 * Changing the condition does not copy the old value into beforEntryCondition. A caller that
	 * needs the earlier value must call setBeforEntryCondition before this.
	 */
	public void setEntryCondition(String entryCondition) {
		this.entryCondition = entryCondition;
	}

	public String getIsNUnifiedRegistration() {
		return isNUnifiedRegistration;
	}

	public void setIsNUnifiedRegistration(String isNUnifiedRegistration) {
		this.isNUnifiedRegistration = isNUnifiedRegistration;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getPhoneMessage() {
		return phoneMessage;
	}

	public void setPhoneMessage(String phoneMessage) {
		this.phoneMessage = phoneMessage;
	}

	public String getProgramContentVal() {
		return programContentVal;
	}

	public void setProgramContentVal(String programContentVal) {
		this.programContentVal = programContentVal;
	}

	public String getProgramID() {
		return programID;
	}

	public void setProgramID(String programID) {
		this.programID = programID;
	}

	public String getApplyName() {
		return applyName;
	}

	public void setApplyName(String applyName) {
		this.applyName = applyName;
	}

	public String getStartTrainDate() {
		return startTrainDate;
	}

	public void setStartTrainDate(String startTrainDate) {
		this.startTrainDate = startTrainDate;
	}

	public String getApplyTimeId() {
		return applyTimeId;
	}

	public void setApplyTimeId(String applyTimeId) {
		this.applyTimeId = applyTimeId;
	}

	public String getEndTrainDate() {
		return endTrainDate;
	}

	public void setEndTrainDate(String endTrainDate) {
		this.endTrainDate = endTrainDate;
	}

	public String getIfEntry() {
		return ifEntry;
	}

	public void setIfEntry(String ifEntry) {
		this.ifEntry = ifEntry;
	}

	public String getBeforEntryCondition() {
		return beforEntryCondition;
	}

	/**
	 * Only stores the value given; nothing here ties it to entryCondition or ifEntry.
	 */
	public void setBeforEntryCondition(String beforEntryCondition) {
		this.beforEntryCondition = beforEntryCondition;
	}

	public ArrayList<TrainSignContentEntity> getProgramContent() {
		return programContent;
	}

	public void setProgramContent(ArrayList<TrainSignContentEntity> programContent) {
		this.programContent = programContent;
	}

}

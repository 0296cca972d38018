/*
 * Holds one training program as listed for sign-up, with the same string fields and brand list as
 * TrainSignDetailEntity but no programContent list. It implements java.io.Serializable, so it can
 * be written whole to an object stream or put in an Intent or Bundle as a Serializable extra.
 * Fields start null, and accessors store and return values unchanged with no checks.
 */
package com.dorverix.geonlinelearning.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding, removing
 * or retyping a field changes that value, and data serialized under the earlier shape then fails
 * to read back.
 */
public class TrainSignListEntity implements Serializable {

	private String programNumber;

	private String questionId;

	private String remark;

	private String state;

	private String city;

	private String classify;

	/**
	 * ArrayList and String are both Serializable, so the brand list is written with the rest of
	 * the object; a null list is written and read back as null.
	 */
	private ArrayList<String> brands;

	private String emailMessage;

	private String entryCondition;

	private String isNUnifiedRegistration;

	private String programName;

	private String phoneMessage;

	private String programContentVal;

	private String programID;

	private String applyName;

	private String applyTimeName;

	private String applyTimeId;

	private String applyId;

	/**
	 * startDate and endDate are separate from startTrainDate and endTrainDate, and no accessor
	 * checks that a start comes before its end.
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

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * endDate is declared just below these accessors. Its position does not keep it out of the
	 * serialized state, since every non-static, non-transient field is written.
	 */
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	private String endDate;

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
	 * Returns the stored list itself, not a copy.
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

	public void setBeforEntryCondition(String beforEntryCondition) {
		this.beforEntryCondition = beforEntryCondition;
	}

}

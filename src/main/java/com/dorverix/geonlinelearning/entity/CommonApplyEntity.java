/*
 * Plain data holder for one application record: question and apply ids, a status string, a time
 * name, a start date, a program number, two int flags and a list of SignStatusEntity entries. Each
 * field has a getter and setter with no checks, so nulls and any int value pass through unchanged,
 * and unset ints read as 0.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

public class CommonApplyEntity {
	private String questionId;
	private int ifEntryByStudent;
	/**
	 * Unlike the other fields, this name starts with a capital letter, while its getter and setter
	 * use the usual getApplyPrepare and setApplyPrepare names.
	 */
	private ArrayList<SignStatusEntity> ApplyPrepare;
	private String nowStatue;
	private String applyId;
	private String applyTimeName;
	private String startDate;
	private String programNumber;
	private int ifShowBtn;
	public int getIfShowBtn() {
		return ifShowBtn;
	}
	public void setIfShowBtn(int ifShowBtn) {
		this.ifShowBtn = ifShowBtn;
	}
	public String getProgramNumber() {
		return programNumber;
	}
	public void setProgramNumber(String programNumber) {
		this.programNumber = programNumber;
	}
	public String getApplyId() {
		return applyId;
	}
	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
	public String getApplyTimeName() {
		return applyTimeName;
	}
	public void setApplyTimeName(String applyTimeName) {
		this.applyTimeName = applyTimeName;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public int getIfEntryByStudent() {
		return ifEntryByStudent;
	}
	public void setIfEntryByStudent(int ifEntryByStudent) {
		this.ifEntryByStudent = ifEntryByStudent;
	}
	public ArrayList<SignStatusEntity> getApplyPrepare() {
		return ApplyPrepare;
	}
	public void setApplyPrepare(ArrayList<SignStatusEntity> applyPrepare) {
		// The field and the parameter differ only in the case of their first letter, so this plain
		// assignment still targets the field without a this prefix.
		ApplyPrepare = applyPrepare;
	}
	public String getNowStatue() {
		return nowStatue;
	}
	public void setNowStatue(String nowStatue) {
		this.nowStatue = nowStatue;
	}
	
}

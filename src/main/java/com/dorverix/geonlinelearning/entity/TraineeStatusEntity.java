/*
 * Holds one trainee's view of a training program as a plain mutable bean. It carries the program's
 * identity and dates, enrolment settings and contact text, plus four lists of SignStatusEntity
 * records, each with its own separate int count. Every field is read and written only through its
 * paired getter and setter, with no validation, defaults or conversion. Strings therefore stay
 * null and counts stay zero until a caller sets them. Lists are kept by reference, so changes made
 * through a returned list show up in this object.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

public class TraineeStatusEntity {
    /**
     * Kept as a plain string like every other text field here; nothing trims, checks or converts
     * it, so each getter returns exactly what was last set, or null.
     */
    private String programName;//课程名称
    private String programNumber;//培训项目班次
    /**
     * The setter stores the caller's list itself rather than a copy, so later changes to that list
     * are seen through getBrands.
     */
    private ArrayList<String> brands;//品牌
    /**
     * There are two start/end pairs, this one and startTrainDate/endTrainDate. The class keeps
     * them independent and never checks that an end follows its start, or how one pair relates to
     * the other.
     */
    private String startDate;//培训时间
    private String endDate;//结束时间
    private String programID;//培训项目的id
    private String state;//培训状态
    private String applyName;//申请人名字
    private String classify;
    private String questionId;//跳转问卷调查的id
    private String entryCondition;//报名条件
    /**
     * A String rather than a boolean, so which values mean yes or no is decided by whoever fills
     * this object.
     */
    private String ifEntry;//是否重复报名
    private String beforEntryCondition;//报名前的提示
    private String emailMessage;//邮箱
    private String phoneMessage;//电话
    private String applyTimeId;//报名时间操作Id
    private String isNUnifiedRegistration;//是否可以取消
    private String applyId;//报名Id
    private String startTrainDate;//培训开始时间
    private String endTrainDate;//培训结束时间
    private String city;//地点
    /**
     * The four counts are stored apart from the four SignStatusEntity lists below. No method here
     * derives a count from a list's size, so a count matches its list only if the caller sets
     * both.
     */
    private int noCheckApplyRecordCount;
    private int noPassApplyRecordCount;
    private int applyPrepareCount;//可报名
    private int passApplyRecordCount;
    private String programContentVal;//培训类型

    /**
     * These four list fields start with a capital letter. That is why their setters can assign
     * them without this.: the lower-case parameter names do not shadow them.
     */
    private ArrayList<SignStatusEntity> NoPassApplyRecord;
    private ArrayList<SignStatusEntity> PassApplyRecord;
    private ArrayList<SignStatusEntity> ApplyPrepare;//可报名的课程
    private ArrayList<SignStatusEntity> NoCheckApplyRecord;//未审核的课程
    private String applyTimeName;//报名时间分配

    /**
     * Count getters return 0 until set, which is the int default, and that cannot be told apart
     * from a real count of zero.
     */
    public int getNoCheckApplyRecordCount() {
        return noCheckApplyRecordCount;
    }

    public void setNoCheckApplyRecordCount(int noCheckApplyRecordCount) {
        this.noCheckApplyRecordCount = noCheckApplyRecordCount;
    }

    public int getNoPassApplyRecordCount() {
        return noPassApplyRecordCount;
    }

    public void setNoPassApplyRecordCount(int noPassApplyRecordCount) {
        this.noPassApplyRecordCount = noPassApplyRecordCount;
    }

    public int getApplyPrepareCount() {
        return applyPrepareCount;
    }

    public void setApplyPrepareCount(int applyPrepareCount) {
        this.applyPrepareCount = applyPrepareCount;
    }

    public int getPassApplyRecordCount() {
        return passApplyRecordCount;
    }

    public void setPassApplyRecordCount(int passApplyRecordCount) {
        this.passApplyRecordCount = passApplyRecordCount;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getApplyTimeName() {
        return applyTimeName;
    }

    public void setApplyTimeName(String applyTimeName) {
        this.applyTimeName = applyTimeName;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getProgramContentVal() {
        return programContentVal;
    }

    public void setProgramContentVal(String programContentVal) {
        this.programContentVal = programContentVal;
    }

    public String getApplyTimeId() {
        return applyTimeId;
    }

    public void setApplyTimeId(String applyTimeId) {
        this.applyTimeId = applyTimeId;
    }

    public String getIsNUnifiedRegistration() {
        return isNUnifiedRegistration;
    }

    public void setIsNUnifiedRegistration(String isNUnifiedRegistration) {
        this.isNUnifiedRegistration = isNUnifiedRegistration;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getStartTrainDate() {
        return startTrainDate;
    }

    public void setStartTrainDate(String startTrainDate) {
        this.startTrainDate = startTrainDate;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramNumber() {
        return programNumber;
    }

    public void setProgramNumber(String programNumber) {
        this.programNumber = programNumber;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getProgramID() {
        return programID;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public String getPhoneMessage() {
        return phoneMessage;
    }

    public void setPhoneMessage(String phoneMessage) {
        this.phoneMessage = phoneMessage;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * object's brands; returns null if never set.
     */
    public ArrayList<String> getBrands() {
        return brands;
    }

    public void setBrands(ArrayList<String> brands) {
        this.brands = brands;
    }

    public String getEndTrainDate() {
        return endTrainDate;
    }

    public void setEndTrainDate(String endTrainDate) {
        this.endTrainDate = endTrainDate;
    }

    public String getBeforEntryCondition() {
        return beforEntryCondition;
    }

    public void setBeforEntryCondition(String beforEntryCondition) {
        this.beforEntryCondition = beforEntryCondition;
    }

    public String getIfEntry() {
        return ifEntry;
    }

    public void setIfEntry(String ifEntry) {
        this.ifEntry = ifEntry;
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

    public void setEntryCondition(String entryCondition) {
        this.entryCondition = entryCondition;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Like the other list getters, returns the live list or null, never an empty list made on
     * demand.
     */
    public ArrayList<SignStatusEntity> getNoPassApplyRecord() {
        return NoPassApplyRecord;
    }

    public void setNoPassApplyRecord(ArrayList<SignStatusEntity> noPassApplyRecord) {
        NoPassApplyRecord = noPassApplyRecord;
    }

    public ArrayList<SignStatusEntity> getPassApplyRecord() {
        return PassApplyRecord;
    }

    public void setPassApplyRecord(ArrayList<SignStatusEntity> passApplyRecord) {
        PassApplyRecord = passApplyRecord;
    }

    public ArrayList<SignStatusEntity> getApplyPrepare() {
        return ApplyPrepare;
    }

    public void setApplyPrepare(ArrayList<SignStatusEntity> applyPrepare) {
        ApplyPrepare = applyPrepare;
    }

    public ArrayList<SignStatusEntity> getNoCheckApplyRecord() {
        return NoCheckApplyRecord;
    }

    public void setNoCheckApplyRecord(ArrayList<SignStatusEntity> noCheckApplyRecord) {
        NoCheckApplyRecord = noCheckApplyRecord;
    }
}

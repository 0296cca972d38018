/*
 * Carries one training program record, with its number, name, start, end and exam dates, exam
 * time, apply name, remark and a list of TrainSignContentEntity items, and makes it Parcelable so
 * it can travel between Android components. writeToParcel writes the nine strings and then the
 * list. The Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.dorverix.geonlinelearning.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MyTrainEntity implements Parcelable {
	private String programNumber;
	private String startDate;
	private String examDate;
	private String applyName;
	private String dowloadTime;
	private String remark;
	private String endDate;
	private String examTime;
	private String programName;
	private ArrayList<TrainSignContentEntity> programContent;

	public String getProgramNumber() {
		return programNumber;
	}

	public void setProgramNumber(String programNumber) {
		this.programNumber = programNumber;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getExamDate() {
		return examDate;
	}

	public void setExamDate(String examDate) {
		this.examDate = examDate;
	}

	public String getApplyName() {
		return applyName;
	}

	public void setApplyName(String applyName) {
		this.applyName = applyName;
	}

	public String getDowloadTime() {
		return dowloadTime;
	}

	public void setDowloadTime(String dowloadTime) {
		this.dowloadTime = dowloadTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getExamTime() {
		return examTime;
	}

	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public ArrayList<TrainSignContentEntity> getProgramContent() {
		return programContent;
	}

	public void setProgramContent(ArrayList<TrainSignContentEntity> programContent) {
		this.programContent = programContent;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(programNumber);
		out.writeString(startDate);
		out.writeString(examDate);
		out.writeString(applyName);
		out.writeString(dowloadTime);
		out.writeString(remark);
		out.writeString(endDate);
		out.writeString(examTime);
		out.writeString(programName);
		// Parcel.writeList writes each element by its runtime type and throws at runtime for an
		// element it cannot write; a null list is recorded so that the reading side gets null
		// back.
		out.writeList(programContent);
	}
	/**
	 * Android looks up this public static field by the exact name CREATOR when rebuilding objects
	 * from a Parcel, so it cannot be renamed.
	 */
	public static final Creator<MyTrainEntity> CREATOR = new Creator<MyTrainEntity>() {
		@Override
		public MyTrainEntity[] newArray(int size) {
			return new MyTrainEntity[size];
		}

		@Override
		public MyTrainEntity createFromParcel(Parcel source) {
			return new MyTrainEntity(source);
		}
	};

	/**
	 * This is the only constructor, so the class has no no-argument constructor. A Parcel stores
	 * values without names, so any change in order here or in writeToParcel silently puts values
	 * into the wrong fields.
	 */
	public MyTrainEntity(Parcel in) {
		programNumber = in.readString();
		startDate = in.readString();
		examDate = in.readString();
		applyName = in.readString();
		dowloadTime = in.readString();
		remark = in.readString();
		endDate = in.readString();
		examTime = in.readString();
		programName = in.readString();
		// The class loader of TrainSignContentEntity is used to resolve the list elements as they
		// are read.
		programContent = in.readArrayList(TrainSignContentEntity.class.getClassLoader());
	}
}

/*
 * Holds one study-path program entry, with its id, name, type, two path strings and an int finish
 * rate, and lets it cross Android Parcels. writeToParcel writes the five strings and then the int,
 * and the private constructor reads them back in that same sequence. The CREATOR field and
 * getCreator both expose one shared static Creator that builds instances and arrays.
 */
package com.dorverix.geonlinelearning.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable study path entry.
 */
public class PathDetailEntity implements Parcelable {
	private String studyIngProgramId;
	private String studyingProgramName;
	private String studyingProgramType;
	private String studyingProgramPath;
	private String studyingProgramPath2;
	/**
	 * This is a plain int that reads as 0 when never set; neither the setter nor the Parcel code
	 * checks its range.
	 */
	private int taskFinishRate;

	public int getTaskFinishRate() {
		return taskFinishRate;
	}

	public void setTaskFinishRate(int taskFinishRate) {
		this.taskFinishRate = taskFinishRate;
	}

	/**
	 * This returns the same static CREATOR object as the public field, not a new Creator.
	 */
	public static Creator<PathDetailEntity> getCreator() {
		return CREATOR;
	}

	public String getStudyIngProgramId() {
		return studyIngProgramId;
	}

	public void setStudyIngProgramId(String studyIngProgramId) {
		this.studyIngProgramId = studyIngProgramId;
	}

	public String getStudyingProgramName() {
		return studyingProgramName;
	}

	public void setStudyingProgramName(String studyingProgramName) {
		this.studyingProgramName = studyingProgramName;
	}

	public String getStudyingProgramType() {
		return studyingProgramType;
	}

	public void setStudyingProgramType(String studyingProgramType) {
		this.studyingProgramType = studyingProgramType;
	}

	public String getStudyingProgramPath() {
		return studyingProgramPath;
	}

	public void setStudyingProgramPath(String studyingProgramPath) {
		this.studyingProgramPath = studyingProgramPath;
	}

	public String getStudyingProgramPath2() {
		return studyingProgramPath2;
	}

	public void setStudyingProgramPath2(String studyingProgramPath2) {
		this.studyingProgramPath2 = studyingProgramPath2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(studyIngProgramId);
		out.writeString(studyingProgramName);
		out.writeString(studyingProgramType);
		out.writeString(studyingProgramPath);
		out.writeString(studyingProgramPath2);
		out.writeInt(taskFinishRate);
	}

	/**
	 * Android finds this field by the exact name CREATOR through reflection when unparceling, so
	 * renaming it breaks reading.
	 */
	public static final Creator<PathDetailEntity> CREATOR = new Creator<PathDetailEntity>() {

		@Override
		public PathDetailEntity createFromParcel(Parcel in) {
			return new PathDetailEntity(in);
		}

		@Override
		public PathDetailEntity[] newArray(int size) {
			// The array holds only nulls when created; it is sized to the count requested.
			return new PathDetailEntity[size];
		}
	};

	/**
	 * Private, so instances come from a Parcel only through CREATOR. Fields are read in write
	 * order.
	 */
	private PathDetailEntity(Parcel in) {
		studyIngProgramId = in.readString();
		studyingProgramName = in.readString();
		studyingProgramType = in.readString();
		studyingProgramPath = in.readString();
		studyingProgramPath2 = in.readString();
		taskFinishRate = in.readInt();
	}
}

/*
 * Carries one optional course card between screens through a Parcel. writeToParcel flattens the
 * four fields, and CREATOR rebuilds a card by calling the private Parcel constructor, which reads
 * them back in the same order.
 */
package com.dorverix.geonlinelearning.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable optional course card: id, name, cover path and finish rate. It travels in fragment
 * arguments, so every field is parcelled, in the same order in writeToParcel and the constructor.
 */
public class SingleScheduleEntity implements Parcelable {
	private String programId;
	private String name;
	private String imagePath;
	private int taskFinishRate;

	public SingleScheduleEntity() {
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getTaskFinishRate() {
		return taskFinishRate;
	}

	public void setTaskFinishRate(int taskFinishRate) {
		this.taskFinishRate = taskFinishRate;
	}

	@Override
	public int describeContents() {
		// Zero, because the parcel carries only strings and an int and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(programId);
		out.writeString(name);
		out.writeString(imagePath);
		out.writeInt(taskFinishRate);
	}

	/**
	 * Android finds this public static final field by its name CREATOR when unparcelling, so it
	 * must keep that name.
	 */
	public static final Creator<SingleScheduleEntity> CREATOR = new Creator<SingleScheduleEntity>() {

		@Override
		public SingleScheduleEntity createFromParcel(Parcel in) {
			return new SingleScheduleEntity(in);
		}

		@Override
		public SingleScheduleEntity[] newArray(int size) {
			return new SingleScheduleEntity[size];
		}
	};

	/**
	 * Reads must mirror writeToParcel exactly; swapping name and imagePath here would silently put
	 * the cover path in the name.
	 */
	private SingleScheduleEntity(Parcel in) {
		programId = in.readString();
		name = in.readString();
		imagePath = in.readString();
		taskFinishRate = in.readInt();
	}
}

/*
 * Describes one schedule item of a program: its ids, name, file and online URLs, integer support
 * and state codes, and landscape and game flags. Instances are built either with setters or with
 * the all-field constructor, and travel between Android components as a Parcelable.
 * getOnlineBaseUrl derives the directory part of the online URL.
 */
package com.dorverix.geonlinelearning.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Schedule implements Parcelable {
	private String scheduleID;
	private String name;
	private String programID;
	private String fileUrl;
	private String onlineUrl;
	private int state; // 默认为0
	private int support;
	private boolean landscape = false; // 是否横向
	private boolean isGame = false; // 课程若为游戏

	public Schedule() {

	}
	
	/**
	 * The arguments run name before scheduleID and support before state, which differs from the
	 * field order, so callers must match this signature.
	 */
	public Schedule(String name, String scheduleID, String programID, String fileUrl, String onlineUrl, int support, int state, boolean landscape, boolean isGame) {
		this.name = name;
		this.scheduleID = scheduleID;
		this.programID = programID;
		this.fileUrl = fileUrl;
		this.onlineUrl = onlineUrl;
		this.support = support;
		this.state = state;
		this.landscape = landscape;
		this.isGame = isGame;
	}

	public boolean isGame() {
		return isGame;
	}

	public void setGame(boolean isGame) {
		this.isGame = isGame;
	}

	public String getOnlineUrl() {
		return onlineUrl;
	}

	/**
	 * Cuts the online URL at its last slash, dropping the final path segment: for example,
	 * a/b/index.html gives a/b. A null or empty URL is returned unchanged.
	 */
	public String getOnlineBaseUrl() {
		if (onlineUrl == null || onlineUrl.length() <= 0) {
			return onlineUrl;
		}
		int index = onlineUrl.lastIndexOf('/');
		return onlineUrl.substring(0, index);
	}

	public void setOnlineUrl(String onlineUrl) {
		this.onlineUrl = onlineUrl;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScheduleID() {
		return scheduleID;
	}

	public void setScheduleID(String scheduleID) {
		this.scheduleID = scheduleID;
	}

	public String getProgramID() {
		return programID;
	}

	public void setProgramID(String programID) {
		this.programID = programID;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(scheduleID);
		dest.writeString(programID);
		dest.writeString(fileUrl);
		dest.writeInt(support);
		dest.writeInt(state);
		dest.writeByte((byte) (landscape ? 1 : 0));
		dest.writeString(onlineUrl);
		dest.writeByte((byte) (isGame ? 1 : 0));
	}

	public static final Parcelable.Creator<Schedule> CREATOR = new Creator<Schedule>() {

		@Override
		public Schedule createFromParcel(Parcel source) {
			Schedule schedule = new Schedule();
			schedule.setName(source.readString());
			schedule.setScheduleID(source.readString());
			schedule.setProgramID(source.readString());
			schedule.setFileUrl(source.readString());
			schedule.setSupport(source.readInt());
			schedule.setState(source.readInt());
			// Any nonzero byte reads as true, and writeToParcel writes 1 or 0.
			schedule.setLandscape(source.readByte() != 0 ? true : false);
			schedule.setOnlineUrl(source.readString());
			schedule.setGame(source.readByte() != 0);
			return schedule;
		}

		@Override
		public Schedule[] newArray(int size) {
			return new Schedule[size];
		}

	};
}

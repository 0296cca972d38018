/*
 * Carries the same eight fields as TrainScheduleEntity and implements Parcelable, so an item can
 * pass through an Android Parcel, for example as an Intent extra. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR builds
 * instances by calling that constructor. The only declared constructor takes a Parcel, so Java
 * supplies no no-argument one.
 */
package com.dorverix.geonlinelearning.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainSignContentEntity implements Parcelable{

	private String contentValue;

	private String contentEndDate;

	private String contentAddress;

	private int contentHasEntryNum;

	private String contentName;

	private String conetentId;

	private String contentStartDate;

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

	@Override
	public int describeContents() {
		// 0 tells Android that none of the written fields holds a file descriptor.
		return 0;
	}

	/**
	 * Each write pairs with the read at the same position in the Parcel constructor, with strings
	 * and ints interleaved. Adding, dropping or moving a field on only one side shifts every later
	 * read onto the wrong field. A null string is written as null and read back as null, and flags
	 * is not consulted.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(contentValue);
		out.writeString(contentEndDate);
		out.writeString(contentAddress);
		out.writeInt(contentHasEntryNum);
		out.writeString(contentName);
		out.writeString(conetentId);
		out.writeString(contentStartDate);
		out.writeInt(contentAllNum);
	}
	
	/**
	 * Android finds this public static field by its exact name when reading the object back, so it
	 * must keep the name CREATOR and these modifiers.
	 */
	public static final Parcelable.Creator<TrainSignContentEntity> CREATOR = new Creator<TrainSignContentEntity>() {
		
		@Override
		public TrainSignContentEntity[] newArray(int size) {
			return new TrainSignContentEntity[size];
		}
		
		@Override
		public TrainSignContentEntity createFromParcel(Parcel in) {
			return new TrainSignContentEntity(in);
		}
	};
	
	public TrainSignContentEntity(Parcel in) {
		contentValue = in.readString();
		contentEndDate = in.readString();
		contentAddress = in.readString();
		contentHasEntryNum = in.readInt();
		contentName = in.readString();
		conetentId = in.readString();
		contentStartDate = in.readString();
		contentAllNum = in.readInt();
	}
	
}

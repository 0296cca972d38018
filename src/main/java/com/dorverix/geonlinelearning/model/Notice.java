/*
 * Holds one bulletin and makes it Parcelable. writeToParcel and CREATOR.createFromParcel must
 * visit the five fields in the same order. The read flag travels as an int because it is written
 * with writeInt.
 */
package com.dorverix.geonlinelearning.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bulletin: id, read flag, display date, and subject and content as HTML. Parcelable, as the
 * list hands it to the detail screen.
 */
public class Notice implements Parcelable {
	private String noticeId;
	private boolean read;
	private String pubDateDisplay;
	private String subject;
	private String content;

	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public String getPubDateDisplay() {
		return pubDateDisplay;
	}
	public void setPubDateDisplay(String pubDateDisplay) {
		this.pubDateDisplay = pubDateDisplay;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match createFromParcel.
		dest.writeString(noticeId);
		// true is written as 1 and false as 0.
		dest.writeInt(read ? 1 : 0);
		dest.writeString(pubDateDisplay);
		dest.writeString(subject);
		dest.writeString(content);
	}

	public static final Parcelable.Creator<Notice> CREATOR = new Creator<Notice>() {

		@Override
		public Notice createFromParcel(Parcel source) {
			Notice notice = new Notice();
			notice.noticeId = source.readString();
			// Only 1 reads back as true; any other int gives false.
			notice.read = source.readInt() == 1;
			notice.pubDateDisplay = source.readString();
			notice.subject = source.readString();
			notice.content = source.readString();
			return notice;
		}

		@Override
		public Notice[] newArray(int size) {
			return new Notice[size];
		}
	};
}

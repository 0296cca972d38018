/*
 * Holds one exam question with its part's data and lists, and moves it between components as a
 * Parcel. writeToParcel writes fields in a fixed order, and CREATOR builds a fresh ExamItem,
 * assigning each private field directly in that same order. The setters store values as given, and
 * the list getters hand back the stored lists themselves. Changing the caller's list therefore
 * also changes the item.
 */
package com.dorverix.geonlinelearning.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One question of an exam paper. It carries its part's id, title, total score and item count,
 * its own content, form ("SingleChoice", "MultipleChoice", "Determine", "Subjective", "FillIn"),
 * options and the answers given so far. Parcelable, as it travels inside ExamPaper; the option and
 * answer lists go into the parcel too.
 */
public class ExamItem implements Parcelable {
	private String id;
	private String partId;
	private String partTitle;
	private int totalScore;
	private int count;
	private String content;
	private String correctAnswer;
	private String form;
	private int score;
	private int perfectScore;
	private int difficulty;
	private String number;
	private int right;
	/**
	 * Either list may be null; nothing here creates an empty one.
	 */
	private ArrayList<String> mListOptions;
	private ArrayList<String> mListAnswer;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPartId() {
		return partId;
	}
	public void setPartId(String partId) {
		this.partId = partId;
	}
	public String getPartTitle() {
		return partTitle;
	}
	public void setPartTitle(String partTitle) {
		this.partTitle = partTitle;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCorrectAnswer() {
		return correctAnswer;
	}
	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}
	public String getForm() {
		return form;
	}
	public void setForm(String form) {
		this.form = form;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getPerfectScore() {
		return perfectScore;
	}
	public void setPerfectScore(int perfectScore) {
		this.perfectScore = perfectScore;
	}
	public int getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public int getRight() {
		return right;
	}
	public void setRight(int right) {
		this.right = right;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this item.
	 */
	public ArrayList<String> getmListOptions() {
		return mListOptions;
	}
	public void setmListOptions(ArrayList<String> mListOptions) {
		this.mListOptions = mListOptions;
	}
	public ArrayList<String> getmListAnswer() {
		return mListAnswer;
	}
	public void setmListAnswer(ArrayList<String> mListAnswer) {
		this.mListAnswer = mListAnswer;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match createFromParcel.
		dest.writeString(id);
		dest.writeString(partId);
		dest.writeString(partTitle);
		dest.writeInt(totalScore);
		dest.writeInt(count);
		dest.writeString(content);
		dest.writeString(correctAnswer);
		dest.writeString(form);
		dest.writeInt(score);
		dest.writeInt(perfectScore);
		dest.writeInt(difficulty);
		dest.writeString(number);
		dest.writeInt(right);
		// writeStringList writes a null list as a marker, so a missing options or answer list
		// survives the round trip.
		dest.writeStringList(mListOptions);
		dest.writeStringList(mListAnswer);
	}

	/**
	 * Android looks up a public static field with exactly the name CREATOR to rebuild Parcelable
	 * objects, so the name and the modifiers must stay.
	 */
	public static final Parcelable.Creator<ExamItem> CREATOR = new Creator<ExamItem>() {

		@Override
		public ExamItem createFromParcel(Parcel source) {
			// Uses the implicit no-argument constructor; every field is then read from the parcel.
			ExamItem item = new ExamItem();
			item.id = source.readString();
			item.partId = source.readString();
			item.partTitle = source.readString();
			item.totalScore = source.readInt();
			item.count = source.readInt();
			item.content = source.readString();
			item.correctAnswer = source.readString();
			item.form = source.readString();
			item.score = source.readInt();
			item.perfectScore = source.readInt();
			item.difficulty = source.readInt();
			item.number = source.readString();
			item.right = source.readInt();
			// A null list was written as null and comes back as null.
			item.mListOptions = source.createStringArrayList();
			item.mListAnswer = source.createStringArrayList();
			return item;
		}

		@Override
		public ExamItem[] newArray(int size) {
			// Returns an array of the given size whose slots are all null.
			return new ExamItem[size];
		}
	};
}

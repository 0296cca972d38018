/*
 * Builds an exam paper from a server JSON object and carries it between Android components as a
 * Parcelable. initWithDict copies the top-level fields, then flattens the items of every part into
 * one list of ExamItem, stamping each item with its part's id, title, total score and count. A
 * failure while parsing discards the whole paper, and the caller gets null instead of a partly
 * filled one. writeToParcel and CREATOR must handle the same fields in the same order, so a field
 * added to one has to be added to the other at the same position.
 */
package com.dorverix.geonlinelearning.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamPaper implements Parcelable {
	private String StartDate;
	private int totalScore;
	private String status;
	private int score;
	private String endDate;
	private int limitMinutes;
	/**
	 * Holds 1 when the server's boolean pass flag is true and 0 when it is false; it also stays 0
	 * when the key is absent, so an absent flag and a false flag look the same.
	 */
	private int pass;
	private String id;
	private int duration;
	private String title;
	private String examId;
	private int passingScore;
	
	/**
	 * Starts empty in the constructor, so a paper whose JSON has no "parts" key still returns an
	 * empty item list instead of null.
	 */
	private List<ExamItem> mListExamItem;
	
	public ExamPaper(){
		mListExamItem = new ArrayList<ExamItem>();
	}
	
	/**
	 * Returns a new paper, or null if any read throws. That includes a key present with the wrong
	 * type, an element of parts or items that is not an object, or an option that is not a string.
	 * Absent keys are skipped and leave their field at its default.
	 */
	public static ExamPaper initWithDict(JSONObject jsonObject){
		ExamPaper examPaper = new ExamPaper();
		try {
			
			if(jsonObject.has("startDate")){
				examPaper.setStartDate(jsonObject.getString("startDate"));
			}
			if(jsonObject.has("totalScore")){
				examPaper.setTotalScore(jsonObject.getInt("totalScore"));
			}
			if(jsonObject.has("status")){
				examPaper.setStatus(jsonObject.getString("status"));
			}
			if(jsonObject.has("score")){
				examPaper.setScore(jsonObject.getInt("score"));
			}
			if(jsonObject.has("endDate")){
				examPaper.setEndDate(jsonObject.getString("endDate"));
			}
			if(jsonObject.has("limitMinutes")){
				examPaper.setLimitMinutes(jsonObject.getInt("limitMinutes"));
			}
			if(jsonObject.has("pass")){
				examPaper.setPass(jsonObject.getBoolean("pass")?1:0);
			}
			if(jsonObject.has("id")){
				examPaper.setId(jsonObject.getString("id"));
			}
			if(jsonObject.has("duration")){
				examPaper.setDuration(jsonObject.getInt("duration"));
			}
			if(jsonObject.has("title")){
				examPaper.setTitle(jsonObject.getString("title"));
			}
			if(jsonObject.has("examId")){
				examPaper.setExamId(jsonObject.getString("examId"));
			}
			if(jsonObject.has("parts")){
				// Items from all parts go into one flat list in the order the parts and items
				// appear; a part without an "items" key adds nothing, and a part's id, title,
				// score and count survive only on its items.
				List<ExamItem> mExamItems = new ArrayList<ExamItem>();
				JSONArray jsonArrayParts = jsonObject.getJSONArray("parts");
				for(int i = 0;i<jsonArrayParts.length();i++){
					JSONObject jsonObjectPart = (JSONObject)jsonArrayParts.get(i);
					// Part fields default to empty text and zero, so the items of a part lacking
					// them still get defined values.
					String id = "";
					String title = "";
					int totalScore = 0;
					int count = 0;
					if(jsonObjectPart.has("id")){
						id = jsonObjectPart.getString("id");
					}
					if(jsonObjectPart.has("title")){
						title = jsonObjectPart.getString("title");
					}
					if(jsonObjectPart.has("totalScore")){
						totalScore = jsonObjectPart.getInt("totalScore");
					}
					if(jsonObjectPart.has("count")){
						count = jsonObjectPart.getInt("count");
					}
					if(jsonObjectPart.has("items")){
						JSONArray jsonArrayItem = jsonObjectPart.getJSONArray("items");
						for(int j = 0;j<jsonArrayItem.length();j++){
							ExamItem examItem = new ExamItem();
							examItem.setPartId(id);
							examItem.setPartTitle(title);
							examItem.setTotalScore(totalScore);
							examItem.setCount(count);
							JSONObject jsonObjectItem = (JSONObject)jsonArrayItem.get(j);
							
							if(jsonObjectItem.has("content")){
								examItem.setContent(jsonObjectItem.getString("content"));
							}
							if(jsonObjectItem.has("id")){
								examItem.setId(jsonObjectItem.getString("id"));
							}
							if(jsonObjectItem.has("correctAnswer")){
								// correctAnswer may arrive as text or as a number; if reading it
								// as a string throws, it is read as an int and stored as decimal
								// text, so 2 becomes "2".
								try{
									examItem.setCorrectAnswer(jsonObjectItem.getString("correctAnswer"));
								}catch(Exception e){
									examItem.setCorrectAnswer(jsonObjectItem.getInt("correctAnswer")+"");
								}
							}
							if(jsonObjectItem.has("form")){
								examItem.setForm(jsonObjectItem.getString("form"));
							}
							if(jsonObjectItem.has("score")){
								examItem.setScore(jsonObjectItem.getInt("score"));
							}
							if(jsonObjectItem.has("perfectScore")){
								examItem.setPerfectScore(jsonObjectItem.getInt("perfectScore"));
							}
							if(jsonObjectItem.has("difficulty")){
								examItem.setDifficulty(jsonObjectItem.getInt("difficulty"));
							}
							// Without a number key, an item is numbered by its position within its
							// own part, starting at 1. Numbering restarts in each part, so the
							// first item of a second part gets "1", not one more than the last
							// item of the first part.
							if(jsonObjectItem.has("number")){
								examItem.setNumber(jsonObjectItem.getString("number"));
							}else{
								examItem.setNumber((j+1)+"");
							}
							if(jsonObjectItem.has("right")){
								examItem.setRight(jsonObjectItem.getBoolean("right")?1:0);
							}
							
							if(jsonObjectItem.has("options")){
								JSONArray jsonArrayOption = jsonObjectItem.getJSONArray("options");
								ArrayList<String> mListOption = new ArrayList<String>();
								for(int k = 0;k<jsonArrayOption.length();k++){
									// Each option must be a JSON string; any other element makes
									// this cast throw, and the whole paper comes back null.
									mListOption.add((String)jsonArrayOption.get(k));
								}
								examItem.setmListOptions(mListOption);
							}
							// The split below depends on the form already read from this item, so
							// the "form" key has to be handled before "answer".
							if(jsonObjectItem.has("answer")){
								ArrayList<String> mListAnswer = new ArrayList<String>();
								String answer = jsonObjectItem.getString("answer");
								// A multiple choice is a list such as "[1,3]" or "1,3", which becomes
								// "1" and "3"; any other answer, text with commas too, is one entry.
								if("MultipleChoice".equalsIgnoreCase(examItem.getForm())){
									answer = answer.replace("[", "").replace("]", "");
									String[] answer2 = answer.split(",");
									for(int m = 0;m<answer2.length;m++){
										mListAnswer.add(answer2[m]);
									}
								}else{
									mListAnswer.add(answer);
								}
								examItem.setmListAnswer(mListAnswer);
							}
						
							mExamItems.add(examItem);
						}
						
					}
					
				}
				
				examPaper.setmListExamItem(mExamItems);
			}
		

		} catch (Exception e) {
			// Any exception, not only a JSON one, discards the partly built paper, so callers see
			// null rather than a paper with some fields missing.
			examPaper = null;
		}
		return examPaper;
	}
	
	
	
	
	public String getStartDate() {
		return StartDate;
	}
	public void setStartDate(String startDate) {
		StartDate = startDate;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public int getLimitMinutes() {
		return limitMinutes;
	}
	public void setLimitMinutes(int limitMinutes) {
		this.limitMinutes = limitMinutes;
	}
	public int getPass() {
		return pass;
	}
	public void setPass(int pass) {
		this.pass = pass;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getPassingScore() {
		return passingScore;
	}
	public void setPassingScore(int passingScore) {
		this.passingScore = passingScore;
	}
	public String getExamId() {
		return examId;
	}
	public void setExamId(String examId) {
		this.examId = examId;
	}
	public List<ExamItem> getmListExamItem() {
		return mListExamItem;
	}
	public void setmListExamItem(List<ExamItem> mListExamItem) {
		this.mListExamItem = mListExamItem;
	}




	/**
	 * Returns 0 because the paper writes no file descriptors into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}




	/**
	 * Writes the fields in a fixed order that createFromParcel reads back one for one; the item
	 * list goes last, through writeList.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(StartDate);
		dest.writeInt(totalScore);
		dest.writeString(status);
		dest.writeInt(score);
		dest.writeString(endDate);
		dest.writeInt(limitMinutes);
		dest.writeInt(pass);
		dest.writeString(id);
		dest.writeInt(duration);
		dest.writeString(title);
		dest.writeString(examId);
		dest.writeList(mListExamItem);
	}
	
	public static final Parcelable.Creator<ExamPaper> CREATOR = new Creator<ExamPaper>()
	{

		@Override
		public ExamPaper createFromParcel(Parcel source) {
			ExamPaper examItem = new ExamPaper();
			examItem.StartDate = source.readString();
			examItem.totalScore = source.readInt();
			examItem.status = source.readString();
			examItem.score = source.readInt();
			examItem.endDate = source.readString();
			examItem.limitMinutes = source.readInt();
			examItem.pass = source.readInt();
			examItem.id = source.readString();
			examItem.duration = source.readInt();
			examItem.title = source.readString();
			examItem.examId = source.readString();
			// The ExamItem class loader is passed so that the list's elements can be rebuilt as
			// ExamItem objects when they are read back.
			examItem.mListExamItem = source.readArrayList(ExamItem.class.getClassLoader());
			return examItem;
		}

		@Override
		public ExamPaper[] newArray(int size) {
			return new ExamPaper[size];
		}
		
	};
	
}

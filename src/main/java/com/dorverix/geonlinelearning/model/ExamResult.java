package com.dorverix.geonlinelearning.model;

/**
 * One exam result row: score out of totalScore, whether it passed, whether pass or fail applies
 * at all (usePass), the passing score, the exam date as sent by the server and the exam name.
 */
public class ExamResult {
	private String id;
	private String examName;
	private int score;
	private int totalScore;
	/**
	 * Only meaningful when usePass is true.
	 */
	private int passingScore;
	/**
	 * Taken as sent. It is never worked out here from score and passingScore.
	 */
	private boolean pass;
	private boolean usePass;
	/**
	 * Kept as the server's string and never parsed here.
	 */
	private String date;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getExamName() {
		return examName;
	}
	public void setExamName(String examName) {
		this.examName = examName;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	public int getPassingScore() {
		return passingScore;
	}
	public void setPassingScore(int passingScore) {
		this.passingScore = passingScore;
	}
	public boolean isPass() {
		return pass;
	}
	public void setPass(boolean pass) {
		this.pass = pass;
	}
	public boolean isUsePass() {
		return usePass;
	}
	public void setUsePass(boolean usePass) {
		this.usePass = usePass;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}

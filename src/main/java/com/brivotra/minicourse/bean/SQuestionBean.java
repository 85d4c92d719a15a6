package com.brivotra.minicourse.bean;

/**
 * One submitted answer, as JSON (field names are the wire names).
 */
public class SQuestionBean {
	private int questionID;
	private int videoID;
	private String selectID;
	private String userID;

	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}

	public void setVideoID(int videoID) {
		this.videoID = videoID;
	}

	public void setSelectID(String selectID) {
		this.selectID = selectID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}

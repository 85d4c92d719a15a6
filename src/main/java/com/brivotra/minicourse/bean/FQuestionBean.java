package com.brivotra.minicourse.bean;

/**
 * A wrong-answer record sent as JSON: saveAllErrQus keeps qid for uid, removeUserErr reads only id,
 * the record's id.
 */
public class FQuestionBean {
	private int cid;
	private String errOpt;
	private String uid;
	private int vid;
	private int qid;
	private int id;

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setErrOpt(String errOpt) {
		this.errOpt = errOpt;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public void setId(int id) {
		this.id = id;
	}
}

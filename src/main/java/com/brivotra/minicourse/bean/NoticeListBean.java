package com.brivotra.minicourse.bean;

/**
 * A notice: its text, the teacher who sent it and the time ("yyyy-MM-dd HH:mm:ss").
 */
public class NoticeListBean {
	private String notice;
	private String teachername;
	private String time;

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getTeachername() {
		return teachername;
	}

	public void setTeachername(String teachername) {
		this.teachername = teachername;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

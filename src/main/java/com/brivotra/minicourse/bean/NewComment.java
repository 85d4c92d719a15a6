package com.brivotra.minicourse.bean;

/**
 * A comment as the server sends it. sendTime is epoch milliseconds as text; floorOne is the
 * thread, floorTwo the place in it (1 = thread head).
 */
public class NewComment {
	private int id;
	private int courseId;
	private int sendUser;
	private String sendUserName;
	private String sendUserHead;
	private int toUser;
	private String content;
	private String sendTime;
	private int floorOne;
	private int floorTwo;

	public int getId() {
		return id;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getSendUser() {
		return sendUser;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public String getSendUserHead() {
		return sendUserHead;
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public int getFloorOne() {
		return floorOne;
	}

	public int getFloorTwo() {
		return floorTwo;
	}
}

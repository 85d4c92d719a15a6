/*
 * Plain holder for one course entry: five text fields and an int count, each set through its own
 * setter.
 */
package com.brivotra.minicourse.bean;

/**
 * One course of the course list. link is the course picture path.
 */
public class AllClassBean {
	private String id;
	private String className;
	private String link;
	/**
	 * Kept as the text it was set with; nothing here parses it.
	 */
	private String time;
	private String teacherName;
	/**
	 * A primitive, so it reads 0 until setNumber is called.
	 */
	private int number;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}

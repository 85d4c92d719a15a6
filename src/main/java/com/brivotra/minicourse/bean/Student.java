package com.brivotra.minicourse.bean;

/**
 * A student as the server sends it (JSON field names: id, sno, name, password, mail, phone, head).
 */
public class Student {
	private int id;
	private String sno;
	private String name;
	private String password;
	private String mail;
	private String phone;
	private String head;

	public int getId() {
		return id;
	}

	public String getSno() {
		return sno;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getMail() {
		return mail;
	}

	public String getPhone() {
		return phone;
	}

	public String getHead() {
		return head;
	}
}

/*
 * Plain holder for a login record: an integer id, a user name and a password, with getters and
 * setters and no checks on the values.
 */
package com.brivotra.minicourse.bean;

public class LoginBean {
	private int loginID;
	private String loginName;
	private String loginPassword;

	public int getLoginID() {
		return loginID;
	}
	public void setLoginID(int loginID) {
		this.loginID = loginID;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getLoginPassword() {
		return loginPassword;
	}
	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}
}

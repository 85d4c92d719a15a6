package com.brivotra.minicourse.bean;

public class LoginBean {
	private int loginID;
	private String loginName;
	private String loginPassword;

	public int getLoginID() {
		return loginID;
	}
	public void setLoginID(int landID) {
		this.loginID = landID;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String landName) {
		this.loginName = landName;
	}
	public String getLoginPassword() {
		return loginPassword;
	}
	public void setLoginPassword(String landPassword) {
		this.loginPassword = landPassword;
	}
}

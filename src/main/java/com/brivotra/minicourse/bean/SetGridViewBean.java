package com.brivotra.minicourse.bean;

/**
 * One wallpaper of the settings grid: drawable id, label and whether it is the chosen one.
 */
public class SetGridViewBean {
	private int pictureID;
	private String title;
	private boolean check;

	public int getPictureID() {
		return pictureID;
	}

	public void setPictureID(int pictureID) {
		this.pictureID = pictureID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}

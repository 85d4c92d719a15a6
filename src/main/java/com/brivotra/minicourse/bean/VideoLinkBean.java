package com.brivotra.minicourse.bean;

/**
 * A recommended link of a course: link (host/path, no scheme), author (uploader) and name.
 */
public class VideoLinkBean {
	private String link;
	private String author;
	private String name;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

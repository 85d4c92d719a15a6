/*
 * Holds one practice question together with the answer the user picked, so the right answer and
 * the chosen one travel on the same object and can be compared there.
 */
package com.brivotra.minicourse.bean;

/**
 * A multiple-choice question: title, options A to D, the right answer and the answer picked.
 */
public class PracticeQuestionBean {
	/**
	 * A primitive, so it reads 0 until setID is called.
	 */
	private int ID;
	private String title;
	private String selectA;
	private String selectB;
	private String selectC;
	private String selectD;
	private String answer;
	/**
	 * Null until setSelectAnswer is called, which tells an unanswered question apart from an
	 * answered one.
	 */
	private String selectAnswer;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSelectA() {
		return selectA;
	}

	public void setSelectA(String selectA) {
		this.selectA = selectA;
	}

	public String getSelectB() {
		return selectB;
	}

	public void setSelectB(String selectB) {
		this.selectB = selectB;
	}

	public String getSelectC() {
		return selectC;
	}

	public void setSelectC(String selectC) {
		this.selectC = selectC;
	}

	public String getSelectD() {
		return selectD;
	}

	public void setSelectD(String selectD) {
		this.selectD = selectD;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getSelectAnswer() {
		return selectAnswer;
	}

	public void setSelectAnswer(String selectAnswer) {
		this.selectAnswer = selectAnswer;
	}
}

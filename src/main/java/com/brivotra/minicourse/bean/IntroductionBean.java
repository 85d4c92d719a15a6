/*
 * Holder for a single introduction text, with a plain getter and setter.
 */
package com.brivotra.minicourse.bean;

public class IntroductionBean {
    private String introduce;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}

/*
 * Models one chapter: a name plus its sections as ClassGroupListChildBean items, giving the group
 * and child levels of a two-level course list.
 */
package com.brivotra.minicourse.bean;

import java.util.List;

public class ClassListGroupBean {
    private String chapterName;
    /**
     * Stays null until setChildList is called.
     */
    private List<ClassGroupListChildBean> childList;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public List<ClassGroupListChildBean> getChildList() {
        return childList;
    }

    public void setChildList(List<ClassGroupListChildBean> childList) {
        this.childList = childList;
    }
}

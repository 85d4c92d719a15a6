/*
 * Holds one section of a chapter, as stored in ClassListGroupBean's child list. Its string fields
 * are read and written only through plain getters and setters.
 */
package com.brivotra.minicourse.bean;

public class ClassGroupListChildBean {
    /*
    * introduce: 小节简介
    * videoID: 小节视频id
    * partName：小节名称
    */
    private String introduce;
    /**
     * The video id is kept as a String, not a number.
     */
    private String videoID;
    private String partName;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }
}

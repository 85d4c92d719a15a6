/*
 * Single callback delivering two integer ids, id and pid, with a message string.
 */
package com.brivotra.minicourse.api;

public interface OnCommentListener {
    /**
     * 回复监听
     */
    void OnClick(int id,int pid,String message);
}

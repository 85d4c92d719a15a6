/*
 * Callbacks for click, delete, create and update events, each tied to an item position.
 */
package com.brivotra.minicourse.api;

public interface OnAdapterListener {

    void onClickListener(int position);

    void onDeleteListener(int position);

    void onCreatListener(int position,Object object);

    void onUpdateListener(int position,Object object);
}

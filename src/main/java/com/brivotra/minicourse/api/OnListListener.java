/*
 * Callbacks with no arguments: one for refreshing and one for loading more.
 */
package com.brivotra.minicourse.api;

public interface OnListListener {
    void onRefreshListener();

    void onLoadMoreListener();
}

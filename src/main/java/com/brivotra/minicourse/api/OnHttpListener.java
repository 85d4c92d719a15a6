/*
 * Callbacks reporting a result string on success or an error string on failure.
 */
package com.brivotra.minicourse.api;

public interface OnHttpListener {
    void onSuccessListener(String result);

    void onErrorListener(String ErrorString);
}

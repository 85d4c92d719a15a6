/*
 * Click callback passing an untyped Object, so receivers must cast it themselves.
 */
package com.brivotra.minicourse.api;

public interface OnMyClickListener {
    void onClick(Object t);

}

/*
 * Callback that receives a Drawable once it has been obtained successfully.
 */
package com.brivotra.minicourse.api;

import android.graphics.drawable.Drawable;

public interface OnDrawableListener {

    void onSuccess(Drawable drawable);

}

/*
 * Single method that produces a Bitmap from a supplied Context.
 */
package com.brivotra.minicourse.tool;

import android.content.Context;
import android.graphics.Bitmap;

public interface LoadImage {
    Bitmap getBitmap(Context context);
}

/*
 * Lets the user place a picture behind a centred crop square. One Matrix carries the placement:
 * fit sets it, drags translate it and pinches scale it. The square comes from ClipImageView.square
 * with the same padding, so it matches that overlay. fitted says whether the matrix suits the
 * current picture and size; clearing it makes the next fit discard any drag or zoom.
 */
package com.brivotra.minicourse.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像裁剪的图片：单指拖动，双指缩放；clip() 取出裁剪正方形里的部分
 **/
public class ClipHeadView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener {

	private int horizontalPadding;
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	/** 图片是否已按裁剪框摆好 */
	private boolean fitted;
	/** 刚好盖住裁剪框时的缩放，作为最小缩放 */
	private float minScale = 1;
	private float lastX, lastY;

	public ClipHeadView(Context context) {
		super(context);
		// Without MATRIX the ImageView ignores setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
		fitted = false;
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitted = false;
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clearing the flag makes the next onLayout refit the picture to the new size.
		fitted = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!fitted)
			fit();
	}

	/** 缩放图片刚好盖住裁剪框并居中 */
	private void fit() {
		Drawable d = getDrawable();
		// Returns until the view has a width and the drawable a real size; fitted stays false, so
		// a later layout retries.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		Rect r = ClipImageView.square(getWidth(), getHeight(), horizontalPadding);
		// Cover scale: a 2000x1000 picture for a 1000 square gives max(0.5, 1.0) = 1.0, so the
		// short side fills the square and the long side overflows it.
		minScale = Math.max((float) r.width() / d.getIntrinsicWidth(),
				(float) r.height() / d.getIntrinsicHeight());
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * minScale) / 2,
				(getHeight() - d.getIntrinsicHeight() * minScale) / 2);
		setImageMatrix(matrix);
		fitted = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指接着拖动，不跳
			int i = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
			break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float[] values = new float[9];
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		// Keeps the total scale within minScale and 5 times minScale, then turns it into a step:
		// at scale 1 with minScale 1, a pinch factor of 7 is cut to 5; at scale 2, a factor of 0.3
		// gives 0.6, raised to 1, so the step is 0.5.
		float factor = Math.max(minScale, Math.min(scale * detector.getScaleFactor(), minScale * 5)) / scale;
		matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		setImageMatrix(matrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/** 裁剪正方形里的图片；未布局时按图片本身的大小裁 */
	public Bitmap clip() {
		int w = getWidth(), h = getHeight();
		Drawable d = getDrawable();
		boolean laidOut = w > 0 && h > 0;
		if (!laidOut) {
			w = d == null ? 1 : Math.max(1, d.getIntrinsicWidth());
			h = d == null ? 1 : Math.max(1, d.getIntrinsicHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (laidOut) {
			draw(canvas);
		} else if (d != null) {
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
		}
		Rect r = ClipImageView.square(w, h, horizontalPadding);
		// When laid out, the coordinates are view pixels, so the result has the square's on-screen
		// size, not the source picture's.
		return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
	}
}

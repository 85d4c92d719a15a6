/*
 * Draws the crop overlay around the square from square, the static helper that ClipHeadView also
 * uses, so the two agree when given the same padding.
 */
package com.brivotra.minicourse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 裁剪框：正方形以外画半透明暗色，正方形画白色边框
 **/
public class ClipImageView extends View {

	private int horizontalPadding;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipImageView(Context context) {
		super(context);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
		invalidate();
	}

	/** 宽 w 高 h 的区域里的裁剪正方形：宽为 w 减去两边边距（不超过 h），居中 */
	static Rect square(int w, int h, int horizontalPadding) {
		// With w 1080, h 1920 and padding 40: side = min(1000, 1920) = 1000, left 40, top 460.
		int side = Math.min(w - 2 * horizontalPadding, h);
		if (side <= 0) // 太小放不下边距时用整个短边
			side = Math.max(1, Math.min(w, h));
		int left = (w - side) / 2, top = (h - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		Rect r = square(w, h, horizontalPadding);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xAA000000);
		// Four bands around the square: full width above and below, then left and right strips at
		// the square's height, so no area is darkened twice.
		canvas.drawRect(0, 0, w, r.top, paint);
		canvas.drawRect(0, r.bottom, w, h, paint);
		canvas.drawRect(0, r.top, r.left, r.bottom, paint);
		canvas.drawRect(r.right, r.top, w, r.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		canvas.drawRect(r, paint);
	}
}

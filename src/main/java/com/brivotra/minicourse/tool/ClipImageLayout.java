/*
 * Stacks two full-size children, a ClipHeadView under a ClipImageView, and keeps their horizontal
 * padding in step. The padding is held in dp and converted to pixels for the current display
 * before both views receive it. setImage repeats the conversion, so a value given to setPadding
 * takes effect only at the next setImage. clip delegates to the ClipHeadView.
 */
package com.brivotra.minicourse.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivotra.minicourse.view.ClipHeadView;
import com.brivotra.minicourse.view.ClipImageView;

public class ClipImageLayout extends RelativeLayout
{
	private ClipHeadView zoomImageView;
	private ClipImageView clipImageView;

	/**
	 * 水平边距
	 */
	private int horizontalPadding = 7;


	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		zoomImageView = new ClipHeadView(context);
		clipImageView = new ClipImageView(context);

		ViewGroup.LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		this.addView(zoomImageView, lp);
		// Added last, so it draws over the first view.
		this.addView(clipImageView, lp);

		// 计算padding的px，horizontalPadding 保持 dp
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
						.getDisplayMetrics());
		// For example, 7 dp at a density of 2.0 gives 14 px for both views.
		zoomImageView.setHorizontalPadding(padding);
		clipImageView.setHorizontalPadding(padding);

	}

	public void setImage(Bitmap bitmap)
	{
		zoomImageView.setImageBitmap(bitmap);
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
						.getDisplayMetrics());
		zoomImageView.setHorizontalPadding(padding);
		clipImageView.setHorizontalPadding(padding);
	}
	public void setPadding(int mHorizontalPadding)
	{
		this.horizontalPadding = mHorizontalPadding;
	}

	public Bitmap clip()
	{
		return zoomImageView.clip();

	}
}

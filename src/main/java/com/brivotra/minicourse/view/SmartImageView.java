/*
 * An ImageView whose setImageUrl passes its context, itself and the url to a new ShowImgUtil,
 * which does the loading; the view keeps no state of its own.
 */
package com.brivotra.minicourse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivotra.minicourse.util.ShowImgUtil;

/**
 * 网络图片控件：setImageUrl 先显示占位图，再换成下载到的图片
 **/
public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 通过 ShowImgUtil 加载（并缓存）url 的图片 */
	public void setImageUrl(String url) {
		new ShowImgUtil(getContext(), this, url);
	}
}

/*
 * Outside calls and touches both end in slide, which flips opened and animates the body; onLayout
 * reads opened to reapply the offset after each layout pass. Interception takes a gesture that
 * starts on the body of an open menu, or one that turns into a qualifying drag. onTouchEvent then
 * closes the menu on a plain tap.
 */
package com.brivotra.minicourse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左侧滑动菜单：第一个子View是菜单，第二个是主体。
 * open() 把主体右移 70% 宽度露出下面的菜单，close() 移回。
 * 关闭时菜单为 INVISIBLE，不会收到主体的点击；打开时点主体或向左拖动关闭，向右拖动打开。
 **/
public class LeftSliderLayout extends FrameLayout {

	/** 打开时主体右移的宽度比例 */
	private static final float OPEN_RATIO = 0.7f;
	/**
	 * False by default, so nothing slides until enableSlide(true) is called.
	 */
	private boolean enabled;
	private boolean opened;
	private boolean dragged;
	private float downX, downY;
	private final int touchSlop;

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 是否允许打开菜单，不允许时 open/close 不做任何事 */
	public void enableSlide(boolean enable) {
		enabled = enable;
	}

	public void open() {
		slide(true);
	}

	public void close() {
		slide(false);
	}

	public boolean isOpened() {
		return opened;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 1)
			getChildAt(0).setVisibility(INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// FrameLayout's layout puts the body back at its normal place, so an open menu needs the
		// offset applied again.
		if (opened && getChildCount() > 1)
			getChildAt(1).offsetLeftAndRight(offset());
	}

	private int offset() {
		return (int) (getWidth() * OPEN_RATIO);
	}

	private void slide(boolean open) {
		if (!enabled || getChildCount() < 2 || open == opened)
			return;
		opened = open;
		final View menu = getChildAt(0);
		View body = getChildAt(1);
		int dx = open ? offset() : -offset();
		if (open)
			menu.setVisibility(VISIBLE);
		// 主体立即移到终点，再用平移动画从原位置滑过去
		body.offsetLeftAndRight(dx);
		body.animate().cancel();
		// For a width of 1000, opening moves the body 700 right at once, then starts it translated
		// by -700 and animates to 0, so it seems to slide from where it was.
		body.setTranslationX(-dx);
		body.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Reads opened when the animation ends, not the value passed in, so the menu is
				// hidden only if the layout is still closed then.
				if (!opened)
					menu.setVisibility(INVISIBLE);
			}
		});
	}

	/** 水平拖动超过 touchSlop 时按方向打开或关闭 */
	private boolean drag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// Horizontal travel must pass touchSlop and be more than twice the vertical travel, so a
		// mostly vertical scroll never slides; only the first qualifying move in a gesture acts.
		if (!dragged && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
			dragged = true;
			slide(dx > 0);
		}
		return dragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enabled || getChildCount() < 2)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragged = false;
			// 菜单打开时，按在主体上的事件由这里处理（关闭菜单）
			return opened && downX >= getChildAt(1).getLeft();
		case MotionEvent.ACTION_MOVE:
			return drag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enabled)
			return super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE)
			drag(ev);
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !dragged && opened)
			close();
		return true;
	}
}

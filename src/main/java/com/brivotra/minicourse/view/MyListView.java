/*
 * A ListView with a pull-to-refresh header and a load-more footer. dispatchTouchEvent records
 * where a drag starts while the list is at its top; on release after a long enough pull it calls
 * setState(2), which shows the header and calls onRefreshListener, and the caller ends the refresh
 * with setState(3). The footer shows only after setIsFloorHaveMore(true). A footer click or a
 * scroll to the last row calls loadMore, and the loading flag lets onLoadMoreListener fire once
 * until setState(3) or setIsFloorHaveMore clears it.
 */
package com.brivotra.minicourse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivotra.minicourse.api.OnListListener;

/**
 * 下拉刷新、底部加载更多的列表。
 * setState(2) 显示刷新头并回调 onRefreshListener，setState(3) 结束刷新；
 * setIsFloorHaveMore(true) 时显示底部“加载更多”，点击或滚动到它时回调一次 onLoadMoreListener。
 * 头和尾在构造时加入，setAdapter 之后仍然存在。
 **/
public class MyListView extends ListView implements AbsListView.OnScrollListener,
		View.OnClickListener {

	/** 刷新中 */
	private static final int STATE_REFRESHING = 2;
	private OnListListener onListListener;
	/**
	 * Starts at 3, so a new list is not refreshing and loadMore is not blocked.
	 */
	private int state = 3;
	private boolean haveMore;
	/**
	 * Set by loadMore before its callback and cleared only by setState(3) or setIsFloorHaveMore.
	 * onScroll keeps firing while the end is in view, and this flag stops repeat requests.
	 */
	private boolean loading;
	private View header, footer;
	private TextView footerTv;
	/** 下拉起点，-1 表示不在顶部 */
	private float startY = -1;
	/**
	 * Minimum downward drag in pixels before a release starts a refresh, for example 60 dp at
	 * density 2 gives 120 px.
	 */
	private final int pullDistance;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = dp(60);
		header = bar("正在刷新...", true);
		footer = bar("加载更多", false);
		// The footer is built without a progress bar, so its only child, index 0, is the TextView.
		footerTv = (TextView) ((LinearLayout) footer).getChildAt(0);
		footer.setOnClickListener(this);
		// Each bar sits in a FrameLayout, so a GONE bar leaves a zero-height row. Both rows are
		// not selectable. Because a header and footer exist, ListView wraps any adapter set later
		// in a HeaderViewListAdapter.
		addHeaderView(wrap(header), null, false);
		addFooterView(wrap(footer), null, false);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		// The list is its own scroll listener; onScroll is how reaching the end triggers loadMore.
		setOnScrollListener(this);
	}

	public void setOnListListener(OnListListener listener) {
		onListListener = listener;
	}

	/** 2 开始刷新，3 结束刷新（或加载更多） */
	public void setState(int state) {
		// The state is stored before the callback, so a loadMore reached from inside
		// onRefreshListener sees state 2 and is refused.
		this.state = state;
		if (state == STATE_REFRESHING) {
			header.setVisibility(VISIBLE);
			// The header is shown even when no listener is set; only the callback is skipped.
			if (onListListener != null)
				onListListener.onRefreshListener();
		} else if (state == 3) {
			header.setVisibility(GONE);
			// Ending a refresh also ends any pending load-more and restores the footer text.
			// Values other than 2 and 3 are only stored.
			loading = false;
			footerTv.setText("加载更多");
		}
	}

	/** 是否还有更多楼层，有则显示底部的“加载更多” */
	public void setIsFloorHaveMore(boolean more) {
		haveMore = more;
		loading = false;
		footerTv.setText("加载更多");
		// A false value hides the footer, so neither a click nor a scroll can reach loadMore while
		// no more pages are announced.
		footer.setVisibility(more ? VISIBLE : GONE);
	}

	private void loadMore() {
		// Refused when no more pages exist, a load is pending, a refresh is running, or no
		// listener is set.
		if (!haveMore || loading || state == STATE_REFRESHING || onListListener == null)
			return;
		// The flag and text are set before calling out, so a scroll event raised during the
		// callback finds loading true.
		loading = true;
		footerTv.setText("正在加载...");
		onListListener.onLoadMoreListener();
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// totalItemCount counts the header and footer rows. With 31 rows and 10 visible, first=20
		// gives 30 (no call) and first=21 gives 31 (loadMore).
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
			loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * True when the header or the first data row is the first visible position, and the top child
	 * has not scrolled above the top padding. An empty list counts as at the top.
	 */
	private boolean atTop() {
		// 刷新头高度为 0 时可能不在可见范围，第一条数据在顶部也算
		return getFirstVisiblePosition() <= getHeaderViewsCount()
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The start is taken only once per gesture. A drag that begins mid-list records its
			// start at the moment the list reaches the top.
			if (startY < 0 && atTop())
				startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Only a downward drag longer than pullDistance, while no refresh is running, starts
			// one.
			if (startY >= 0 && ev.getY() - startY > pullDistance && state != STATE_REFRESHING)
				setState(STATE_REFRESHING);
			// Reset on every release so the next gesture measures from its own start.
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		// The event is always passed on, so normal scrolling and clicks still work during a pull.
		return super.dispatchTouchEvent(ev);
	}

	/** 一行居中的（进度条+）文字 */
	private View bar(String text, boolean progress) {
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER);
		int p = dp(10);
		row.setPadding(p, p, p, p);
		TextView tv = new TextView(getContext());
		tv.setText(text);
		row.addView(tv);
		if (progress) {
			tv.setPadding(p, 0, 0, 0);
			// The progress bar is inserted at index 0 so it sits left of the text, and the text
			// gets left padding to separate them.
			row.addView(new ProgressBar(getContext(), null,
					android.R.attr.progressBarStyleSmall), 0);
		}
		// Both bars start hidden; setState and setIsFloorHaveMore are what show them.
		row.setVisibility(GONE);
		return row;
	}

	/** 外层容器：内容 GONE 时高度为 0 */
	private View wrap(View v) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(v, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel, for example 60 dp at density 1.5 gives 90.5, which
		// truncates to 90.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}

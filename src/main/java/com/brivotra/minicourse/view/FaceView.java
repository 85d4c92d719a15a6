/*
 * Builds a four-column grid of the FaceUtil pictures and adds itself to the given RelativeLayout
 * when constructed. A tap takes the cell position, looks up the code at the same index of
 * FaceUtil.FACE_CODES and passes it to the listener. This relies on FACE_CODES and FACE_IDS
 * staying in the same order.
 */
package com.brivotra.minicourse.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivotra.minicourse.api.OnMyClickListener;
import com.brivotra.minicourse.util.FaceUtil;

/**
 * 表情面板：把表情网格放进给定的布局，点击表情时回调 onClick(表情代码)
 **/
public class FaceView extends GridView implements AdapterView.OnItemClickListener {

	private OnMyClickListener onMyClickListener;

	public FaceView(RelativeLayout layout, Context context, OnMyClickListener listener) {
		super(context);
		onMyClickListener = listener;
		// Cell height of 44 dp in pixels, rounded: at density 2.0, 88.5 becomes 88, and the
		// padding on each side is 88 / 6 = 14.
		final int size = (int) (44 * getResources().getDisplayMetrics().density + 0.5f);
		setNumColumns(4);
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return FaceUtil.FACE_IDS.length;
			}

			@Override
			public Object getItem(int position) {
				return FaceUtil.FACE_CODES[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell already has its size and padding, so only its picture is
				// changed.
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(getContext());
					iv.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, size));
					iv.setPadding(size / 6, size / 6, size / 6, size / 6);
				}
				iv.setImageResource(FaceUtil.FACE_IDS[position]);
				return iv;
			}
		});
		setOnItemClickListener(this);
		// Full width, with the height wrapping the grid's rows.
		layout.addView(this, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onMyClickListener.onClick(FaceUtil.FACE_CODES[position]);
	}
}

/*
 * Feeds a list view one row per VideoLinkBean, inflating item_about_list and filling its three
 * text views from the bean. The first inflation keeps the looked-up views in a Holder stored as
 * the row's tag, and recycled rows read them back instead of searching the layout again. A null
 * list yields zero rows.
 */
package com.brivotra.minicourse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.bean.VideoLinkBean;

import java.util.List;

/**
 * Shows one recommended link per row: name, recommender and link.
 */
public class AboutFramentAdapter extends BaseAdapter {

	private Context mContext;
	private List<VideoLinkBean> mList;

	public AboutFramentAdapter(Context mContext, List<VideoLinkBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// convertView is a row handed back by the list view for reuse; its tag is always a Holder,
		// because only this method creates rows.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_about_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.about_item_name_tv);
			holder.author = (TextView) convertView.findViewById(R.id.about_item_author_tv);
			holder.link = (TextView) convertView.findViewById(R.id.about_item_link_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		VideoLinkBean bean = mList.get(position);
		holder.name.setText(bean.getName());
		// The author is shown after a fixed label prefix; name and link are shown as given.
		holder.author.setText("推荐人：" + bean.getAuthor());
		holder.link.setText(bean.getLink());
		return convertView;
	}

	public class Holder {
		TextView name;
		TextView author;
		TextView link;
	}
}

/*
 * Backs an expandable list with chapters as groups and each chapter's child list as the rows under
 * it. Group rows show the chapter name, and child rows show the part name plus a watched mark. The
 * mark is read from MySharedPreferences each time a row is bound, so a mark saved elsewhere
 * appears once the list redraws. Ids are plain positions and hasStableIds is false.
 */
package com.brivotra.minicourse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.bean.ClassGroupListChildBean;
import com.brivotra.minicourse.bean.ClassListGroupBean;
import com.brivotra.minicourse.util.MySharedPreferences;

import java.util.List;

/**
 * Chapters as groups, their parts as children. A part whose name is stored with "1" in the
 * preferences shows the watched mark.
 */
public class ClassAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<ClassListGroupBean> mList;
	/**
	 * Keyed by part name, so parts with the same name in different chapters share one watched
	 * mark.
	 */
	private MySharedPreferences mPreferences;

	public ClassAdapter(Context mContext, List<ClassListGroupBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
		mPreferences = new MySharedPreferences(mContext);
	}

	@Override
	public int getGroupCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ClassGroupListChildBean> childList = mList.get(groupPosition).getChildList();
		// A chapter with a null child list counts as having no parts rather than failing.
		return childList == null ? 0 : childList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows keep no holder, so the name view is looked up again on every bind.
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.item_class_group, null);
		((TextView) convertView.findViewById(R.id.class_group_name_tv))
				.setText(mList.get(groupPosition).getChapterName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_class_child, null);
			holder.name = (TextView) convertView.findViewById(R.id.class_child_name_tv);
			holder.watched = (TextView) convertView.findViewById(R.id.class_child_watched_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String partName = mList.get(groupPosition).getChildList().get(childPosition).getPartName();
		holder.name.setText(partName);
		// Only a stored value of exactly "1" shows the mark; a missing key falls back to "0" and
		// hides it, so a recycled row never keeps a mark from its previous part.
		holder.watched.setVisibility("1".equals(mPreferences.getString(partName, "0"))
				? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class Holder {
		TextView name;
		TextView watched;
	}
}

/*
 * Shows teacher notices, one row each with the notice text, the teacher's name and a shortened
 * send time. getView reuses rows through a tag holder and reformats the bean's time string on
 * every bind.
 */
package com.brivotra.minicourse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.bean.NoticeListBean;
import com.brivotra.minicourse.util.DateUtil;

import java.util.Date;
import java.util.List;

public class NoticeAdapter extends BaseAdapter{

	private static final String TAG="NoticeAdapter(消息通知)";
	private Context mContext;
	private List<NoticeListBean> mList;
	
	public NoticeAdapter(Context mContext,List<NoticeListBean> mList){
		this.mContext=mContext;
		this.mList=mList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return mList==null?0:mList.size();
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
		if(convertView==null){
			holder=new Holder();
			convertView=View.inflate(mContext, R.layout.item_notice_list, null);
			holder.notice=(TextView) convertView.findViewById(R.id.notice_list_noticetv);
			holder.thacherName=(TextView) convertView.findViewById(R.id.notice_list_nametv);
			holder.time=(TextView) convertView.findViewById(R.id.notice_list_timetv);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		DateUtil dateUtil=new DateUtil();
		// The stored time is parsed with the full pattern yyyy-MM-dd HH:mm:ss and written back
		// with MM-dd HH:mm, so the year and seconds are dropped from the shown text.
		Date date=dateUtil.string2Date(mList.get(position).getTime(),"yyyy-MM-dd HH:mm:ss");
		// getNotice must not return null, since toString is called on it.
		holder.notice.setText(mList.get(position).getNotice().toString());
		holder.thacherName.setText(mList.get(position).getTeachername());
		holder.time.setText(dateUtil.date2String(date, "MM-dd HH:mm"));
		return convertView;
	}
	
	
	
	public class Holder{
		ImageView img;
		TextView thacherName;
		TextView notice;
		TextView time;
	}

}

/*
 * Shows one course per row with its image, name, number, teacher and update time, taken from the
 * given bean list. getView reuses rows through a tag holder and builds the image address from the
 * bean's link before handing it to the image view.
 */
package com.brivotra.minicourse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.bean.AllClassBean;
import com.brivotra.minicourse.view.SmartImageView;

import java.util.List;

public class AllClassListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<AllClassBean> mList;
	
	public AllClassListAdapter(Context mContext,List<AllClassBean> mList){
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
		// A row is inflated only when none is offered for reuse.
		if(convertView==null){
			holder=new Holder();
			convertView=View.inflate(mContext, R.layout.item_allclass_list, null);
			holder.img=(SmartImageView) convertView.findViewById(R.id.allClassList_item_img);
			holder.className=(TextView) convertView.findViewById(R.id.allClassList_item_classNametv);
			holder.classNumber=(TextView) convertView.findViewById(R.id.allClassList_item_classNumbertv);
			holder.teacherName=(TextView) convertView.findViewById(R.id.allClassList_item_teacherNametv);
			holder.time=(TextView) convertView.findViewById(R.id.allClassList_item_classTimetv);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.classNumber.setText("课程编号： "+mList.get(position).getId());
		holder.className.setText("课程名称: "+mList.get(position).getClassName());
		holder.teacherName.setText("授课教师: "+mList.get(position).getTeacherName());
		// replaceFirst takes a regular expression and '.' matches any character, so the link's
		// first character is dropped whatever it is: a link such as ./img/a.png becomes
		// /img/a.png, which is then appended to the fixed host prefix.
		String temp=mList.get(position).getLink().replaceFirst(".", "");
		holder.img.setImageUrl("http://mlearning.example/"+temp);
		holder.time.setText("更新时间: "+mList.get(position).getTime());
		
		return convertView;
	}
	
	
	public class Holder{
		SmartImageView img;
		TextView className;
		TextView classNumber;
		TextView teacherName;
		TextView time;
	}

}

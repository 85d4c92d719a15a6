/*
 * Lists comments in two looks chosen by each comment's floorTwo value: full rows with head image,
 * name, time and reply marker, and compact rows that show only the name with a colon followed by
 * the content. Both text sets are filled on every bind, so the choice only switches visibility.
 * Tapping a row's background passes the comment's first floor, its sender and the sender's name to
 * the OnCommentListener, so the caller knows which thread and person to reply to.
 */
package com.brivotra.minicourse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.api.OnCommentListener;
import com.brivotra.minicourse.bean.NewComment;
import com.brivotra.minicourse.util.DateUtil;
import com.brivotra.minicourse.util.FaceUtil;
import com.brivotra.minicourse.util.ShowImgUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<NewComment> newComments;
	private LayoutInflater inflater;
	
	private Context context;
	private OnCommentListener onCommentListener;

	public CommentAdapter(Context context,List<NewComment> newCommentItems,OnCommentListener commentListener) {
		super();
		this.onCommentListener=commentListener;
		this.context=context;
		this.faceUtil=new FaceUtil(context);
		this.newComments = newCommentItems;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null, since size is called on it directly.
		return newComments.size();
	}

	@Override
	public Object getItem(int i) {
		return newComments.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	private FaceUtil faceUtil;
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		Holder holder;
		if(view==null){
			holder=new Holder();
			view=inflater.inflate(R.layout.item_trip_made_comment, viewGroup, false);
			
			holder.nameTv=(TextView) view.findViewById(R.id.my_name_tv);
			holder.nameTv1=(TextView) view.findViewById(R.id.my_name_tv1);
			holder.reTv=(TextView) view.findViewById(R.id.id_tv_re);
			holder.timeTv=(TextView) view.findViewById(R.id.time_tv);
			holder.conmentTv=(TextView) view.findViewById(R.id.content_tv);
			holder.conmentTv1=(TextView) view.findViewById(R.id.content_tv1);
			holder.bgLly=(RelativeLayout) view.findViewById(R.id.bg_rly);
			holder.headIv=(ImageView) view.findViewById(R.id.head_img_iv);
			holder.sexIv=(ImageView) view.findViewById(R.id.sex_img_iv);
			holder.reIv=(ImageView) view.findViewById(R.id.id_iv_re);
			view.setTag(holder);
		}else{
			holder=(Holder)view.getTag();
		}
		// floorTwo above 1 selects the compact look, e.g. 2 or 3, while 1, 0 or a negative value
		// keeps the full look. Each branch sets every view it touches, so a recycled row never
		// keeps the other look's visibility.
		if(newComments.get(position).getFloorTwo()>1){
			holder.headIv.setVisibility(View.GONE);
			holder.nameTv.setVisibility(View.GONE);
			holder.conmentTv.setVisibility(View.GONE);
			holder.timeTv.setVisibility(View.GONE);
			holder.reIv.setVisibility(View.GONE);
			holder.reTv.setVisibility(View.GONE);
			holder.nameTv1.setVisibility(View.VISIBLE);
			holder.conmentTv1.setVisibility(View.VISIBLE);
		}else{
			holder.headIv.setVisibility(View.VISIBLE);
			holder.nameTv.setVisibility(View.VISIBLE);
			holder.conmentTv.setVisibility(View.VISIBLE);
			holder.timeTv.setVisibility(View.VISIBLE);
			holder.reIv.setVisibility(View.VISIBLE);
			holder.reTv.setVisibility(View.VISIBLE);
			holder.nameTv1.setVisibility(View.GONE);
			holder.conmentTv1.setVisibility(View.GONE);
			// The head image is only requested for full rows, because compact rows hide the head
			// view.
			new ShowImgUtil(context, holder.headIv, "http://mlearning.example/"+newComments.get(position).getSendUserHead(),true);
		}
		holder.nameTv.setText(newComments.get(position).getSendUserName());
		// The trailing colon is only for the compact name line.
		holder.nameTv1.setText(newComments.get(position).getSendUserName()+":");
		holder.conmentTv.setText(faceUtil.getCharSequence(newComments.get(position).getContent()));
		holder.conmentTv1.setText(faceUtil.getCharSequence(newComments.get(position).getContent()));
		DateUtil dateUtil=new DateUtil();
		// Long.parseLong needs sendTime to be a decimal number string and throws
		// NumberFormatException on anything else, including null.
		holder.timeTv.setText(dateUtil.longToString(Long.parseLong(newComments.get(position).getSendTime()),"MM-dd HH:mm"));
		// Made per bind so it captures this row's position; setOnClickListener below replaces
		// whatever listener a recycled row held.
		View.OnClickListener onClickListener=new View.OnClickListener() {
			public void onClick(View view) {
				if (view == holder.bgLly) {
					// 回复
						onCommentListener.OnClick(newComments.get(position).getFloorOne(),newComments.get(position).getSendUser(), newComments.get(position).getSendUserName()+"");
				}
			}
		};
		holder.bgLly.setOnClickListener(onClickListener);
		return view;
	}
	
	class Holder{
		public TextView nameTv,nameTv1,reTv,timeTv,conmentTv,conmentTv1;
		public RelativeLayout bgLly;
		public ImageView headIv,sexIv,reIv;
	}

}

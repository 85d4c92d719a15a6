/*
 * Lists comments sent to the current user, one row each, with the sender's head image, a name line
 * saying they replied, the content passed through FaceUtil, and the send time. Every row uses the
 * full layout; the compact name and content views are filled but hidden. Tapping a row's
 * background calls the OnCommentListener given to the constructor, which is how the caller starts
 * a reply.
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

/**
 * 关于我的评论
 */
@SuppressLint("UseSparseArrays")
public class CommentAboutMeAdapter extends BaseAdapter{
	private List<NewComment> newComments;
	private LayoutInflater inflater;
	
	private Context context;
	private OnCommentListener onCommentListener;

	public CommentAboutMeAdapter(Context context,List<NewComment> newCommentItems,OnCommentListener onCommentListener) {
		super();
		this.newComments = newCommentItems;
		this.inflater = LayoutInflater.from(context);
		this.faceUtil=new FaceUtil(context);
		this.context=context;
		this.onCommentListener=onCommentListener;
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
	/**
	 * Created once in the constructor and reused for every row's content.
	 */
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
			// Visibility is reset on every bind so a recycled row shows the full layout regardless
			// of how it was last shown.
			holder.headIv.setVisibility(View.VISIBLE);
			holder.nameTv.setVisibility(View.VISIBLE);
			holder.conmentTv.setVisibility(View.VISIBLE);
			holder.timeTv.setVisibility(View.VISIBLE);
			holder.reIv.setVisibility(View.VISIBLE);
			holder.reTv.setVisibility(View.VISIBLE);
			holder.nameTv1.setVisibility(View.GONE);
			holder.conmentTv1.setVisibility(View.GONE);
			// A helper object is built on every bind with the head view and the sender's head path
			// appended to the fixed host prefix.
			new ShowImgUtil(context, holder.headIv, "http://mlearning.example/"+newComments.get(position).getSendUserHead(),true);
		holder.nameTv.setText(newComments.get(position).getSendUserName()+" 回复了我");
		holder.nameTv1.setText(newComments.get(position).getSendUserName()+":");
		holder.conmentTv.setText(faceUtil.getCharSequence(newComments.get(position).getContent()));
		holder.conmentTv1.setText(faceUtil.getCharSequence(newComments.get(position).getContent()));
		DateUtil dateUtil=new DateUtil();
		// sendTime must hold a decimal number string, as Long.parseLong throws
		// NumberFormatException otherwise; the value is then formatted with the pattern MM-dd
		// HH:mm.
		holder.timeTv.setText(dateUtil.longToString(Long.parseLong(newComments.get(position).getSendTime()),"MM-dd HH:mm"));
		// A new listener is made per bind so it captures this row's position, and the view check
		// limits it to the background layout. It passes the comment's first floor, the row
		// position and the sender's name to the callback.
		View.OnClickListener onClickListener=new View.OnClickListener() {
			public void onClick(View view) {
				if (view == holder.bgLly) {
					// 回复
						onCommentListener.OnClick(newComments.get(position).getFloorOne(),position, newComments.get(position).getSendUserName()+"");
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

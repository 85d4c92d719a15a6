/*
 * Runs a four-option practice quiz in a list: each row shows a question and its A to D options,
 * and a pick is stored as a letter both on the question bean and in a parallel string list. After
 * the caller sets the submit flag, rows bound from then on also show whether the stored pick
 * matches the bean's answer, or else the correct letter. getSelectList collects the answered
 * questions for the caller.
 */
package com.brivotra.minicourse.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivotra.minicourse.R;
import com.brivotra.minicourse.bean.PracticeQuestionBean;

import java.util.ArrayList;
import java.util.List;

public class PracticeFramentAdapter extends BaseAdapter{

	private static final String TAG="PracticeFramentAdapter(问题答案)";
	
	private Context mContext;
	private List<PracticeQuestionBean> mList;
	/**
	 * One entry per question in the same order, starting as -1 and set to the picked letter by the
	 * row listener.
	 */
	private List<String> selectList;
	/**
	 * Read on each bind; while false, every result line stays hidden.
	 */
	private Boolean isSubmit=false;
	
	
	
	public PracticeFramentAdapter(Context context,List<PracticeQuestionBean> list) {
		mContext=context;
		mList=list;
		selectList=new ArrayList<String>();
		// The constructor needs a non-null list because size is read directly; the loop gives
		// selectList the same length as the question list.
		for(int i=0;i<list.size();i++){
			selectList.add("-1");
		}
		// The whole question list is serialised with Gson and written to the error log when the
		// adapter is created.
		String jsongList=new Gson().toJson(list);
		Log.e(TAG, "mList:"+jsongList);
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			convertView=View.inflate(mContext, R.layout.item_practice_list, null);
			holder.tv_question=(TextView) convertView.findViewById(R.id.praitem_question_tv);
			holder.tv_result=(TextView) convertView.findViewById(R.id.praitem_result_tv);
			holder.rp_select=(RadioGroup) convertView.findViewById(R.id.praitem_select_rg);
			holder.rb_selectA=(RadioButton) convertView.findViewById(R.id.praitem_answerA_rbtn);
			holder.rb_selectB=(RadioButton) convertView.findViewById(R.id.praitem_answerB_rbtn);
			holder.rb_selectC=(RadioButton) convertView.findViewById(R.id.praitem_answerC_rbtn);
			holder.rb_selectD=(RadioButton) convertView.findViewById(R.id.praitem_answerD_rbtn);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.tv_question.setText(mList.get(position).getTitle());
		holder.rb_selectA.setText("A."+mList.get(position).getSelectA());
		holder.rb_selectB.setText("B."+mList.get(position).getSelectB());
		holder.rb_selectC.setText("C."+mList.get(position).getSelectC());
		holder.rb_selectD.setText("D."+mList.get(position).getSelectD());
		
		// Restores this row's pick. A letter other than A to D checks nothing. The recycled row's
		// listener is removed first so the restore writes nothing into the question it showed.
		holder.rp_select.setOnCheckedChangeListener(null);
		holder.rp_select.clearCheck();
		if(mList.get(position).getSelectAnswer()!=null){
			if (mList.get(position).getSelectAnswer().toString().equals("A")) {
				holder.rb_selectA.setChecked(true);
			}else if (mList.get(position).getSelectAnswer().toString().equals("B")) {
				holder.rb_selectB.setChecked(true);
			}else if (mList.get(position).getSelectAnswer().toString().equals("C")) {
				holder.rb_selectC.setChecked(true);
			}else if (mList.get(position).getSelectAnswer().toString().equals("D")) {
				holder.rb_selectD.setChecked(true);
			}
		}
		
		// Hidden first on every bind so a recycled row never keeps an earlier result line; it is
		// shown again only while the flag is set.
		holder.tv_result.setVisibility(View.GONE);
		if(isSubmit){
			holder.tv_result.setVisibility(View.VISIBLE);
			// ts becomes one of two messages: a pick equal to the answer, compared as strings,
			// gives the correct message in one colour; anything else, e.g. pick B against answer
			// C, shows the correct letter C in another colour. getAnswer must not be null once
			// submitted.
			String ts="";
			// 未作答的题目按答错处理
			if(mList.get(position).getSelectAnswer()!=null&&mList.get(position).getSelectAnswer().toString().equals(mList.get(position).getAnswer().toString())){
				ts="回答正确";
				holder.tv_result.setTextColor(0xff666666);
			}else {
				ts="正确答案： "+mList.get(position).getAnswer().toString();
				holder.tv_result.setTextColor(0xffea3d01);
			}
			holder.tv_result.setText(ts);
		}
		
		// The listener captures this row's position, so a tap on button B in row 5 sets selectList
		// entry 5 and that bean's answer to B; an id outside the four buttons changes neither.
		holder.rp_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId=group.getCheckedRadioButtonId();
				if (radioButtonId==R.id.praitem_answerA_rbtn) {
					selectList.set(position, "A");
					mList.get(position).setSelectAnswer("A");
				}else if (radioButtonId==R.id.praitem_answerB_rbtn) {
					selectList.set(position, "B");
					mList.get(position).setSelectAnswer("B");
				}else if (radioButtonId==R.id.praitem_answerC_rbtn) {
					selectList.set(position, "C");
					mList.get(position).setSelectAnswer("C");
				}else if (radioButtonId==R.id.praitem_answerD_rbtn) {
					selectList.set(position, "D");
					mList.get(position).setSelectAnswer("D");
				}
			}
		});
		return convertView;
	}
	
	
	
	public class Holder{
		TextView tv_question;//题目
		TextView tv_result;//回答结果提示
		RadioGroup rp_select;//选项
		RadioButton rb_selectA;
		RadioButton rb_selectB;
		RadioButton rb_selectC;
		RadioButton rb_selectD;
	}

	/**
	 * 返回选择的答案统计表
	 */
	public List<PracticeQuestionBean> getSelectList(){
		// Only the answered questions, with picks in selectAnswer, so a shorter list than the
		// questions means some are unanswered.
		List<PracticeQuestionBean> answered=new ArrayList<PracticeQuestionBean>();
		for(int i=0;i<mList.size();i++){
			if(mList.get(i).getSelectAnswer()!=null){
				answered.add(mList.get(i));
			}
		}
		return answered;
	}
	
	
	/**
	 * 是否提交
	 */
	public void isSubmit(Boolean isSubmit){
		// Only flips the flag; rows pick it up the next time getView binds them.
		this.isSubmit=isSubmit;
	}
}

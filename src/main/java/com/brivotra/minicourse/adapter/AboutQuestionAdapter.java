/*
 * Binds a list of four-option questions to list rows and writes each pick back into that
 * question's bean. getView inflates or reuses a row, fills the title and the A to D option texts,
 * restores the stored letter, then attaches a listener that turns the checked button into a letter
 * on that row's bean. getSelectList hands back the same list, so the caller reads the picks
 * straight from the beans.
 */
package com.brivotra.minicourse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.bean.PracticeQuestionBean;

import java.util.List;

public class AboutQuestionAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * The question list shared with the caller, where picks are stored in the beans rather than in
	 * the adapter; a null list makes getCount report zero rows.
	 */
	private List<PracticeQuestionBean> mList;
	
	
	public AboutQuestionAdapter(Context context,List<PracticeQuestionBean> list) {
		mContext=context;
		mList=list;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when no recycled one is offered; the holder kept in the row's tag
		// lets a reused row skip the view lookups.
		if(convertView==null){
			holder=new Holder();
			convertView=View.inflate(mContext, R.layout.item_aquestion_list, null);
			holder.tv_question=(TextView) convertView.findViewById(R.id.aqitem_question_tv);
			holder.tv_result=(TextView) convertView.findViewById(R.id.aqitem_result_tv);
			holder.rp_select=(RadioGroup) convertView.findViewById(R.id.aqitem_select_rg);
			holder.rb_selectA=(RadioButton) convertView.findViewById(R.id.aqitem_answerA_rbtn);
			holder.rb_selectB=(RadioButton) convertView.findViewById(R.id.aqitem_answerB_rbtn);
			holder.rb_selectC=(RadioButton) convertView.findViewById(R.id.aqitem_answerC_rbtn);
			holder.rb_selectD=(RadioButton) convertView.findViewById(R.id.aqitem_answerD_rbtn);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.tv_question.setText(mList.get(position).getTitle());
		holder.rb_selectA.setText("A."+mList.get(position).getSelectA());
		holder.rb_selectB.setText("B."+mList.get(position).getSelectB());
		holder.rb_selectC.setText("C."+mList.get(position).getSelectC());
		holder.rb_selectD.setText("D."+mList.get(position).getSelectD());
		
		// Restores this row's pick, with the recycled row's listener removed first.
		holder.rp_select.setOnCheckedChangeListener(null);
		holder.rp_select.clearCheck();
		// Only the exact letters A to D check a button; null or any other value leaves the group
		// cleared, since equals is called on the literal and so also copes with null.
		if("A".equals(mList.get(position).getSelectAnswer())){
			holder.rb_selectA.setChecked(true);
		}else if("B".equals(mList.get(position).getSelectAnswer())){
			holder.rb_selectB.setChecked(true);
		}else if("C".equals(mList.get(position).getSelectAnswer())){
			holder.rb_selectC.setChecked(true);
		}else if("D".equals(mList.get(position).getSelectAnswer())){
			holder.rb_selectD.setChecked(true);
		}
		
		holder.rp_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId=group.getCheckedRadioButtonId();
				// The toast shows on every change of selection.
				Toast.makeText(mContext, "选择了！！！", Toast.LENGTH_SHORT).show();
				// The checked id is mapped back to a letter and stored on the bean at the position
				// captured when the row was bound, e.g. a tap on button C in row 3 sets item 3's
				// answer to C; any other id stores nothing.
				if (radioButtonId==R.id.aqitem_answerA_rbtn) {
					mList.get(position).setSelectAnswer("A");
				}else if (radioButtonId==R.id.aqitem_answerB_rbtn) {
					mList.get(position).setSelectAnswer("B");
				}else if (radioButtonId==R.id.aqitem_answerC_rbtn) {
					mList.get(position).setSelectAnswer("C");
				}else if (radioButtonId==R.id.aqitem_answerD_rbtn) {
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
		// Returns the adapter's own list, not a copy, so picks made after this call also show up
		// in it.
		return mList;
	}
}

/*
 * Shows a course video's name and introduction text; both strings arrive as arguments set by
 * newInstance, so they survive the framework re-creating the fragment.
 */
package com.brivotra.minicourse.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotra.minicourse.R;

//课程简介
public class IntroductionFragment extends Fragment {

	private TextView tv_detail, tv_title;

	/**
	 * onCreateView calls getArguments() without a null check, so instances need the
	 * "videoIntroduce" and "videoName" arguments this factory sets.
	 */
	public static IntroductionFragment newInstance(String videoIntroduce, String videoName) {
		IntroductionFragment introductionFragment = new IntroductionFragment();

		Bundle bdl = new Bundle();

		bdl.putString("videoIntroduce", videoIntroduce);
		bdl.putString("videoName", videoName);

		introductionFragment.setArguments(bdl);

		return introductionFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pager_introduction, container, false);
		tv_detail = (TextView) v.findViewById(R.id.introduce_detail_tv);//详细
		tv_title = (TextView) v.findViewById(R.id.introduce_title_tv);//标题

		String videoIntroduce = getArguments().getString("videoIntroduce");
		// A null, empty or whitespace-only introduction such as "  " shows the placeholder text
		// instead; a missing name is printed as null after the title prefix.
		if (videoIntroduce == null || videoIntroduce.trim().length() == 0) {
			tv_detail.setText("暂无介绍");
		} else {
			tv_detail.setText(getArguments().getString("videoIntroduce"));
		}
		tv_title.setText("课程名称：" + getArguments().getString("videoName"));
		return v;
	}

	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}
	}
}

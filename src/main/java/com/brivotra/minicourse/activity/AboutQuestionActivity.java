/*
 * Lets a signed-in student review wrong-answer questions fetched from a SOAP service and clear the
 * ones now answered correctly. onCreate shows a message instead of the list when no student is
 * stored or the Land preferences mark the user as a teacher; otherwise HttpUrlAsyncTask loads
 * getUserErrQues into mListData. The same task class also submits: onClick sets isSub, builds a
 * JSON array of the ids answered correctly and runs removeUserErr. When the server replies "true",
 * confirming the dialog reloads the list. onPostExecute resets both isSub and isNull after every
 * run.
 */
package com.brivotra.minicourse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivotra.minicourse.R;
import com.brivotra.minicourse.adapter.AboutQuestionAdapter;
import com.brivotra.minicourse.bean.FQuestionBean;
import com.brivotra.minicourse.bean.PracticeQuestionBean;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.tool.ConnectInternet;
import com.brivotra.minicourse.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class AboutQuestionActivity extends Activity implements OnClickListener {

	private RelativeLayout ll_else;
	private TextView tv_title;
	private ListView mListView;
	private Button btn_reStart, btn_submit;
	private AboutQuestionAdapter mAdapter;
	private List<PracticeQuestionBean> mListData;
	private List<PracticeQuestionBean> selectList;
	private List<FQuestionBean> mFQuestionList;
	/**
	 * Chooses which call doInBackground makes: true submits removals, false loads questions.
	 */
	private Boolean isSub = false;
	private Boolean isNull = false;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aquestion);
		initView();
		if (getUserID() == null) {
			ll_else.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
		} else if (getIsTeacher()) {
			ll_else.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText("老师，别和我们抢服务器啦！");
		} else {
			HttpUrlAsyncTask mHttpUrlAsyncTask = new HttpUrlAsyncTask();
			// The argument is not read on the load path; only the submit path uses params[0].
			mHttpUrlAsyncTask.execute("0");
			setListener();
		}
	}

	private void initView() {
		ll_else = (RelativeLayout) findViewById(R.id.aquestion_else_ll);
		tv_title = (TextView) findViewById(R.id.aquestion_title_tv);
		mListView = (ListView) findViewById(R.id.aquestion_list);
		btn_reStart = (Button) findViewById(R.id.aquestion_restart_btn);
		btn_submit = (Button) findViewById(R.id.aquestion_sub_btn);
	}

	private Boolean getIsTeacher() {
		SharedPreferences share = getSharedPreferences("Land", MODE_PRIVATE);
		Boolean isTeacher = share.getBoolean("isTeacher", false);
		Log.i("TAG", "isTeacher = " + isTeacher);
		return isTeacher;
	}

	private String getUserID() {
		SharedPreferences share = getSharedPreferences("Land", Context.MODE_PRIVATE);
		// author_id is only logged. The returned id comes from the Student held by
		// MySharedPreferences, and the result is null when no student is stored.
		String user = share.getString("author_id", null);
		Log.i("TAG", "author_id = " + user);
		MySharedPreferences msp = new MySharedPreferences(this);
		Student st = msp.getStudent();
		if(st!=null){
			return st.getId() + "";
		}
		return null;
	}

	private void setListener() {
		btn_reStart.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is created once and reshown on later runs, such as the reload after a
			// submission.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(
						AboutQuestionActivity.this, "请稍等", "努力加载中...");
			} else {
				mProgressDialog.show();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if (isNull) {
				ll_else.setVisibility(View.GONE);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText("还没有错题集，快去做练习吧！");
			} else {
				mAdapter = new AboutQuestionAdapter(
						AboutQuestionActivity.this.getApplicationContext(),
						mListData);
				mListView.setAdapter(mAdapter);
				// Holds the user's chosen answers from the adapter; getmFQuestionListString
				// compares it index by index with mListData.
				selectList = mAdapter.getSelectList();
				// 当服务器断回true时，说明操作成功，即提交成功
				if ("true".equals(result)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AboutQuestionActivity.this);
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isSub = false;
							btn_submit.setVisibility(View.GONE);
							// The reload runs with isSub false, so it fetches the updated question
							// list and needs no params.
							HttpUrlAsyncTask mATask = new HttpUrlAsyncTask();
							mATask.execute();
							dialog.dismiss();
						}
					});
					builder.setTitle("提醒");
					builder.setMessage("提交成功！").create().show();
				}
			}
			// Reset after every outcome, so the next task defaults to loading.
			isSub = false;
			isNull = false;
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				if (isSub) {
					Log.i("TAG", "params = " + params[0]);
					ConnectInternet mInternet = new ConnectInternet(
							"removeUserErr", params[0]);
					// The submit path returns the server's string reply, and only the exact string
					// "true" triggers the success dialog.
					result = mInternet.getObjectString();
					Log.i("TAG", "removeUserErr = " + result);
				} else {
					ConnectInternet mInternet = new ConnectInternet(
							"getUserErrQues", getUserID());
					SoapObject sObject = mInternet.getObject();
					Log.i("TAG", "getUserErrQues = " + sObject);
					// A null result marks an empty wrong-answer set and leaves result null.
					if (sObject == null)
						isNull = true;
					else {
						setData(sObject);
						result = sObject.toString();
					}
				}
			} catch (Exception e) {
				Log.i("TAG", "Exception = " + e);
			}
			return result;
		}

	}

	private void setData(SoapObject obj) {
		mListData = new ArrayList<PracticeQuestionBean>();
		try {
			// The check passes for any count. With zero properties the loop adds nothing, and an
			// empty list is bound.
			if (obj.getPropertyCount() > -1) {
				for (int i = 0; i < obj.getPropertyCount(); i++) {
					PracticeQuestionBean mBean = new PracticeQuestionBean();
					SoapObject childObj = (SoapObject) obj.getProperty(i);
					mBean.setTitle(childObj.getProperty("subject").toString());
					mBean.setSelectA(childObj.getProperty("a").toString());
					mBean.setSelectB(childObj.getProperty("b").toString());
					mBean.setSelectC(childObj.getProperty("c").toString());
					mBean.setSelectD(childObj.getProperty("d").toString());
					mBean.setAnswer(childObj.getProperty("answer").toString());
					// A non-numeric id throws; the exception is swallowed, and the questions
					// parsed so far are kept.
					int id = Integer.parseInt(childObj.getProperty("id")
							.toString());
					mBean.setID(id);
					mListData.add(mBean);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the removal payload. For each index i where the stored answer equals the selected
	 * answer at i, that question's id is added. For example, answers A,C with selections A,B yield
	 * a Gson-serialized array of FQuestionBean holding only the first question's id.
	 */
	private String getmFQuestionListString() {
		mFQuestionList = new ArrayList<FQuestionBean>();
		for (int i = 0; i < mListData.size(); i++) {
			if (mListData.get(i).getAnswer().equals(selectList.get(i).getSelectAnswer())) {
				FQuestionBean mBean = new FQuestionBean();
				mBean.setId(mListData.get(i).getID());
				mFQuestionList.add(mBean);
			}
		}
		Gson gson = new Gson();
		String s = gson.toJson(mFQuestionList);
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aquestion_restart_btn:
			// Restart only reveals the submit button again; it neither reloads the list nor clears
			// selections.
			btn_submit.setVisibility(View.VISIBLE);
			break;
		case R.id.aquestion_sub_btn:
			// Set before the payload is built and the task starts, so doInBackground takes the
			// removal path.
			isSub = true;
			String parm = getmFQuestionListString();
			Log.i("TAG", "parm" + parm);
			HttpUrlAsyncTask mTask = new HttpUrlAsyncTask();
			mTask.execute(parm);
			break;
		}
	}

}

/*
 * Lists notices fetched from a SOAP web service, reversed so the last entry returned comes first.
 * HttpUrlAsyncTask shows a progress dialog and calls the getNotifyInfo operation through
 * ConnectInternet in the background. It fills mList via setListData, then wraps mList in a
 * NoticeAdapter on the UI thread. Teachers, flagged by the isTeacher boolean in the "Land"
 * preferences, see an edit button that opens SendNoticeActivity, and any activity result triggers
 * a reload.
 */
package com.brivotra.minicourse.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.adapter.NoticeAdapter;
import com.brivotra.minicourse.bean.NoticeListBean;
import com.brivotra.minicourse.tool.ConnectInternet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.ksoap2.serialization.SoapObject;

//消息通知
public class NoticeActivity extends Activity implements View.OnClickListener {
	private ListView mListView;

	/**
	 * Replaced by a new list only when a response has at least one entry; otherwise it keeps its
	 * previous value, which is null before the first such response.
	 */
	private List<NoticeListBean> mList = null;

	private ProgressDialog mProgressDialog;

	private NoticeAdapter mAdapter;

	private Button btn_edit;

	private Boolean isTeacher = true;

	private HttpUrlAsyncTask mHttpUrlAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);

		initView();

		setListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//刷新
		mHttpUrlAsyncTask = new HttpUrlAsyncTask();
		mHttpUrlAsyncTask.execute();

	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.notice_listView);
		mListView.setDivider(null);
		//是否是老师
		isTeacher = getSharedPreferences("Land", MODE_PRIVATE).getBoolean("isTeacher", false);
		//是老师，就显示编辑按钮，否则不显示
		if (isTeacher) {
			// The button is looked up in both branches so that setListener can attach the click
			// listener whether it is visible or gone.
			btn_edit = (Button) findViewById(R.id.notice_edit_btn);
			btn_edit.setVisibility(View.VISIBLE);
		} else {
			btn_edit = (Button) findViewById(R.id.notice_edit_btn);
			btn_edit.setVisibility(View.GONE);
		}

		//启动async请求
		mHttpUrlAsyncTask = new HttpUrlAsyncTask();
		// The first load runs on its own cached thread pool; later reloads from onActivityResult
		// use execute(), the task class's default executor.
		mHttpUrlAsyncTask.executeOnExecutor(Executors.newCachedThreadPool());

	}

	private void setListener() {
		btn_edit.setOnClickListener(this);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// 解析webservice返回的通知列表，倒序加入
	private void setListData(SoapObject result) {
		try {
			Log.i("TAG", "object.getPropertyCount() = " + result.getPropertyCount());
			if (result.getPropertyCount() > 0) {
				mList = new ArrayList<NoticeListBean>();
				NoticeListBean entry;
				// Walks the properties from last to first: with 3 children, indices 2, 1 and 0 are
				// added in that order. Each child must carry content, uploader and c_pubtime; if
				// reading one throws, the exception is swallowed and mList keeps the entries added
				// before it.
				for (int i = result.getPropertyCount() - 1; i >= 0; i--) {
					entry = new NoticeListBean();
					SoapObject childObj = (SoapObject) result.getProperty(i);
					entry.setNotice(childObj.getProperty("content").toString());
					entry.setTeachername(childObj.getProperty("uploader").toString());
					entry.setTime(childObj.getProperty("c_pubtime").toString());
					mList.add(entry);
				}
			}
		} catch (Exception e) {

		}
	}

	// 网络请求，只有查询，多线程
	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			mAdapter = new NoticeAdapter(getApplicationContext(), mList);
			mListView.setAdapter(mAdapter);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and re-shown on later runs; onPostExecute dismisses it.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(NoticeActivity.this, "请稍等", "数据加载中...");
			} else
				mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				ConnectInternet mInternet = new ConnectInternet("getNotifyInfo");
				SoapObject mSoapObject = mInternet.getObject();
				Log.i("TAG", "getNotifyInfo = " + mSoapObject);
				// setListData runs here on the background thread and only writes mList; the
				// adapter is built from it afterwards in onPostExecute. Any failure is swallowed
				// and the task still returns null, so onPostExecute runs with whatever mList
				// holds.
				setListData(mSoapObject);

			} catch (Exception e) {
			}
			return null;
		}

	}

	///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_edit_btn: //编辑
			Intent intent = new Intent(getApplicationContext(), SendNoticeActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}
}

/*
 * Shows one course: the header fields come from the launching Intent, and the chapter list is
 * fetched over SOAP in HttpUrlAsyncTask. doInBackground asks for the chapters of classID.
 * setListData then makes one more request per chapter to get its videos, and builds gListGroups as
 * chapter groups with video children. onPostExecute binds that list to a ClassAdapter, expands
 * every group and closes the progress dialog. Tapping a video saves its name in
 * MySharedPreferences and opens VideoActivity with the video's name, ID and introduction plus the
 * course ID.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.adapter.ClassAdapter;
import com.brivotra.minicourse.bean.ClassGroupListChildBean;
import com.brivotra.minicourse.bean.ClassListGroupBean;
import com.brivotra.minicourse.tool.ConnectInternet;
import com.brivotra.minicourse.util.MySharedPreferences;
import com.brivotra.minicourse.view.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ClassActivity extends Activity {

	/** 任务 向列表内添加数据的线程 */
	private HttpUrlAsyncTask mHttpUrlAsyncTask;
	/** 显示的进度条 ，提示用户等待 */
	private ProgressDialog mProgressDialog;
	/** 可展开的listView */
	private ExpandableListView mExpandableListView;// 可展开的listView
	/** 自定义的适配器 */
	private ClassAdapter mAdapter;
	/** 数据列表 */
	private List<ClassListGroupBean> gListGroups;
	private SmartImageView img;
	private TextView tv_classname;

	private TextView tv_techername;
	private TextView tv_uptime;
	/**
	 * Parsed from the string extra in initView, then used for the chapter request and passed on to
	 * VideoActivity as an int extra.
	 */
	private int classID;
	private String TAG = "ClassActivity(课程信息)";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_class);
		initView();
		setListener();
	}

	private void initView() {
		mExpandableListView = (ExpandableListView) findViewById(R.id.class_exlist);
		img = (SmartImageView) findViewById(R.id.class_img);
		tv_classname = (TextView) findViewById(R.id.class_name_tv);
		tv_techername = (TextView) findViewById(R.id.class_teachername_tv);
		tv_uptime = (TextView) findViewById(R.id.class_time_tv);
		Intent intent = getIntent();
		String s = intent.getStringExtra("classID");
		// Integer.parseInt throws NumberFormatException if the extra is missing or not numeric, so
		// the caller must send classID as a decimal string.
		classID = Integer.parseInt(s);
		String className = intent.getStringExtra("className");
		String teacherName = intent.getStringExtra("teacherName");
		String upTime = intent.getStringExtra("updataTime");
		String link = intent.getStringExtra("link");
		// The link extra is appended to a fixed base URL, so it has to be a path relative to that
		// base.
		img.setImageUrl("http://courses.example/" + link);
		tv_classname.setText(className);
		tv_techername.setText(teacherName);
		tv_uptime.setText(upTime);
		mHttpUrlAsyncTask = new HttpUrlAsyncTask();
		// The task starts only after all views are bound, because onPostExecute uses
		// mExpandableListView.
		mHttpUrlAsyncTask.execute();
	}

	private void setListener() {
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning false keeps the default expand and collapse handling for group
						// headers.
						return false;
					}
				});
		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Intent intent = new Intent(getApplicationContext(),
								VideoActivity.class);
						// The tapped part's name is stored as a key with the value "1" before
						// VideoActivity starts. The notifyDataSetChanged call after startActivity
						// redraws the rows.
						new MySharedPreferences(ClassActivity.this).setStrng(
								gListGroups.get(groupPosition).getChildList()
										.get(childPosition).getPartName(), "1");
						intent.putExtra("videoName", gListGroups.get(
								groupPosition).getChildList()
								.get(childPosition).getPartName());
						intent.putExtra("videoID", gListGroups
								.get(groupPosition).getChildList()
								.get(childPosition).getVideoID());
						intent.putExtra("classID", classID);
						intent.putExtra("introduce", gListGroups
								.get(groupPosition).getChildList()
								.get(childPosition).getIntroduce());
						startActivity(intent);
						mAdapter.notifyDataSetChanged();
						// Returning true marks the child click as handled.
						return true;
					}
				});

	}

	// 解析返回的soap对象
	private void setListData(SoapObject sObject, SoapObject secondObject1) {
		// Each call builds a new list and replaces the previous one. It runs on the worker thread
		// from doInBackground.
		gListGroups = new ArrayList<ClassListGroupBean>();
		try {
			Log.i("TAG", "getPropertyCount = " + sObject.getPropertyCount());
			if (sObject.getPropertyCount() > -1) {
				for (int i = 0; i < sObject.getPropertyCount(); i++) {
					SoapObject ChildObj = (SoapObject) sObject.getProperty(i);
					String s = ChildObj.getProperty("c_chapter_id").toString();
					int id = Integer.parseInt(s);
					// One extra blocking request per chapter. A course with 5 chapters makes 6
					// requests, counting getChapterByCid.
					ConnectInternet sInternet = new ConnectInternet(
							"getVideosByCptId", id);
					SoapObject secondObject = sInternet.getObject();
					ClassListGroupBean groupEntry = new ClassListGroupBean();
					List<ClassGroupListChildBean> childList = new ArrayList<ClassGroupListChildBean>();
					Log.i(TAG,
							"c_chapter_title = "
									+ ChildObj.getProperty("c_chapter_title")
											.toString());
					groupEntry.setChapterName(ChildObj.getProperty(
							"c_chapter_title").toString());
					if (secondObject != null
							&& secondObject.getPropertyCount() > -1) {
						for (int j = 0; j < secondObject.getPropertyCount(); j++) {
							SoapObject secondChildObj = (SoapObject) secondObject
									.getProperty(j);
							ClassGroupListChildBean childEntry = new ClassGroupListChildBean();

							// A null name or v_id is stored as null, because calling toString on
							// it would throw.
							if (secondChildObj.getProperty("name") == null) {
								childEntry.setPartName(null);
							} else {
								childEntry.setPartName(secondChildObj
										.getProperty("name").toString());
							}

							childEntry.setIntroduce(secondChildObj.getProperty(
									"introduce").toString());
							if (secondChildObj.getProperty("v_id") == null) {
								childEntry.setVideoID(null);
							} else {

								childEntry.setVideoID(secondChildObj
										.getProperty("v_id").toString());
							}

							childList.add(childEntry);
						}
					}

					// A chapter whose video request returned null still gets an empty child list,
					// so every chapter appears as a group.
					groupEntry.setChildList(childList);
					gListGroups.add(groupEntry);
				}
			}

			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(TAG, "Exception = " + e);
		}
	}

	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is created on the first run and reused after that.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(ClassActivity.this,
						"请稍等", "努力加载中...");
			} else {
				mProgressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The adapter is created here on the UI thread, after doInBackground has filled
			// gListGroups.
			mAdapter = new ClassAdapter(getApplicationContext(), gListGroups);
			// 设置列表适配器
			mExpandableListView.setAdapter(mAdapter);
			// The count is read before any group is expanded, so it equals the number of chapters.
			// The loop then opens each one.
			int group = mExpandableListView.getCount();
			// 默认展开
			for (int i = 0; i < group; i++) {
				mExpandableListView.expandGroup(i);

			}
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
		    	Log.e(TAG, "classID = "+classID);
				ConnectInternet mInternet = new ConnectInternet(
						"getChapterByCid", classID);
				SoapObject mSoapObject = mInternet.getObject();
				if (mSoapObject == null) {
					Log.e(TAG, "空指针在这里");
				}

				// All parsing, including the per-chapter video requests, runs here off the UI
				// thread.
				setListData(mSoapObject, null);

			} catch (Exception e) {
				Log.e(TAG, "Exception = " + e);
			}
			// The result is unused, since onPostExecute reads gListGroups directly.
			return null;
		}
	}
}

/*
 * Loads the course list from a SOAP call named getCourses on a background task, shows it in a
 * ListView and opens ClassActivity for a tapped course. doInBackground fills mListData and isWrong
 * through initString. onPostExecute then builds the adapter and, only when parsing produced items,
 * caches course ids and names in the "Spinner" preferences. A progress dialog is shown while the
 * task runs.
 */
package com.brivotra.minicourse.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.adapter.AllClassListAdapter;
import com.brivotra.minicourse.bean.AllClassBean;
import com.brivotra.minicourse.tool.ConnectInternet;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class AllClassListActivity extends Activity implements
		OnItemClickListener
{
	private ListView mListView;
	private List<AllClassBean> mListData = null;
	
	private AllClassBean classBean;
	
	private AllClassListAdapter mAdapter;
	
	private ProgressDialog mProgressDialog;
	private HttpUrlAsyncTask mHttpUrlAsyncTask;
	
	/**
	 * Starts true and becomes false only once initString has built a non-empty list, so a failed
	 * or empty load never overwrites the cached course list.
	 */
	private Boolean isWrong = true;;// 判断是否出错
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_allclasslist);
		
		initView();
		setListener();
	}
	
	private void initView()
	{
		mListView = (ListView) findViewById(R.id.allClassList_listView);
		mHttpUrlAsyncTask = new HttpUrlAsyncTask();
		mHttpUrlAsyncTask.execute();
	}
	
	private void setListener()
	{
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// 加载中离开时关掉对话框，之后的 dismiss 不再作用于已销毁的窗口
		mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Writes a size entry plus one argNum/argName pair per course, indexed from 0. For example,
	 * three courses give size 3 and keys argNum0 to argNum2 and argName0 to argName2.
	 */
	private void saveSpinnerData()
	{
		SharedPreferences mPreferences = getSharedPreferences("Spinner", MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("size", mListData.size());
		for (int i = 0; i < mListData.size(); i++)
		{
			editor.putString("argNum" + i, mListData.get(i).getId() + "");
			editor.putString("argName" + i, mListData.get(i).getClassName());
		}
		editor.commit();
	}
	
	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			// The dialog is created on the first run and reused on later runs of the task.
			if (mProgressDialog == null)
			{
				mProgressDialog = ProgressDialog.show(AllClassListActivity.this,
						"请稍等", "努力加载中...");
			} else
			{
				mProgressDialog.show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			mAdapter = new AllClassListAdapter(getApplicationContext(),
					mListData);
			mListView.setAdapter(mAdapter);
			if (!isWrong)
			{
				// 保存列表数据
				saveSpinnerData();
			}
			mProgressDialog.dismiss();
			
			super.onPostExecute(result);
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Runs the network call off the UI thread; any exception is only logged, leaving
				// mListData and isWrong as they were.
				ConnectInternet mInternet = new ConnectInternet("getCourses");
				SoapObject mSoapObject = mInternet.getObject();
				initString(mSoapObject);
			} catch (Exception e)
			{
				Log.i("TAG", "Exception = " + e);
			}
			return null;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Passes the course at the tapped position to ClassActivity as extras: id, name, teacher,
		// publish time and picture link.
		Intent intent = new Intent(getApplicationContext(), ClassActivity.class);
		intent.putExtra("classID", mListData.get(position).getId());
		intent.putExtra("className", mListData.get(position).getClassName());
		intent.putExtra("teacherName", mListData.get(position)
				.getTeacherName());
		intent.putExtra("updataTime", mListData.get(position).getTime());
		intent.putExtra("link", mListData.get(position).getLink());
		startActivity(intent);
	}
	
	public void initString(SoapObject obj)
	{
		try
		{
			// With no properties the list is left as it was; otherwise each child SoapObject
			// becomes one AllClassBean read by field name, with number fixed at 12.
			if (obj.getPropertyCount() >= 1)
			{
				mListData = new ArrayList<AllClassBean>();
				for (int i = 0; i < obj.getPropertyCount(); i++)
				{
					classBean = new AllClassBean();
					SoapObject childObj = (SoapObject) obj.getProperty(i);
					classBean.setClassName(childObj.getProperty("c_name")
							.toString());
					classBean.setLink(childObj.getProperty("c_picture")
							.toString());
					classBean.setTime(childObj.getProperty("c_pubtime")
							.toString());
					classBean.setTeacherName(childObj.getProperty("teacher")
							.toString());
					classBean.setNumber(12);
					classBean.setId(childObj.getProperty("c_id").toString());
					mListData.add(classBean);
				}
				if (mListData.size() == 0)
				{
					isWrong = true;
				} else
				{
					isWrong = false;
				}
			}
		} catch (Exception e)
		{
			Log.i("TAG", "Exception = " + e);
		}
	}
}

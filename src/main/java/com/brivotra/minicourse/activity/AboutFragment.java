/*
 * Shows recommended links for one class, loaded over SOAP when the view is created. newInstance
 * stores the class id in the arguments. onCreateView inflates the layout and starts
 * HttpUrlAsyncTask, whose background step calls getLinksByCid and fills mLinkBeans through
 * setData. On the UI thread, onPostExecute either shows a placeholder when the service returned
 * nothing, or binds the list and installs a listener that opens the tapped link in a browser. The
 * isNull flag carries the empty result from the background step to onPostExecute and is reset
 * afterwards.
 */
package com.brivotra.minicourse.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.adapter.AboutFramentAdapter;
import com.brivotra.minicourse.bean.VideoLinkBean;
import com.brivotra.minicourse.tool.ConnectInternet;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class AboutFragment extends Fragment {
	private TextView tv_information;
	private ListView mListView;
	private List<VideoLinkBean> mLinkBeans;
	private AboutFramentAdapter mAdapter;
	private HttpUrlAsyncTask mHttpUrlAsyncTask;
	private Boolean isNull = false;

	/**
	 * The inflater argument is unused; only id is stored, under key classID, which the background
	 * task reads back.
	 */
	public static AboutFragment newInstance(int id, LayoutInflater inf) {

		AboutFragment mFragment = new AboutFragment();
		// 传递参数
		Bundle bundle = new Bundle();
		bundle.putInt("classID", id);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.pager_about, container, false);
		initView(mView);
		mHttpUrlAsyncTask = new HttpUrlAsyncTask();
		mHttpUrlAsyncTask.execute();

		return mView;
	}

	private void initView(View mView) {
		tv_information = (TextView) mView.findViewById(R.id.pabout_inf_tv);
		// 初始化
		mListView = (ListView) mView.findViewById(R.id.pabout_listView);

	}

	private void setListener() {
		// Registered only after the adapter is bound, so pos refers to an entry of the list handed
		// to the adapter.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://"
						+ mLinkBeans.get(pos).getLink().toString());
				intent.setData(content_url);
				startActivity(intent);

			}

		});

	}

	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				ConnectInternet mInternet = new ConnectInternet("getLinksByCid",
						getArguments().getInt("classID"));
				SoapObject mSoapObject = mInternet.getObject();
				Log.i("TAG", "getLinksByCid =" + mSoapObject);
				// A null SOAP result marks the class as having no links, and setData is skipped.
				if (mSoapObject == null){
					isNull = true;
				}
				if (!isNull) {
					setData(mSoapObject);
				}
			} catch (Exception e) {
				Log.i("TAG", "Exception" + e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (isNull) {
				tv_information.setVisibility(View.VISIBLE);
				tv_information.setText("暂无推荐...");
			}else {
				mAdapter = new AboutFramentAdapter(getActivity(), mLinkBeans);
				mListView.setAdapter(mAdapter);
				setListener();
			}
			// Reset so that a later run of the task starts from the not-empty state.
			isNull = false;
			super.onPostExecute(result);
		}

	}

	private void setData(SoapObject obj) {
		mLinkBeans = new ArrayList<VideoLinkBean>();
		try {

			// Each property is one link record with link, uploader and name children. With zero
			// properties the list stays empty, and the adapter gets an empty list instead of the
			// placeholder being shown.
			if (obj.getPropertyCount() >= 1) {

				for (int i = 0; i < obj.getPropertyCount(); i++) {
					VideoLinkBean mLinkBean = new VideoLinkBean();
					SoapObject childObj = (SoapObject) obj.getProperty(i);
					mLinkBean.setLink(childObj.getProperty("link").toString());
					mLinkBean.setAuthor(childObj.getProperty("uploader")
							.toString());
					mLinkBean.setName(childObj.getProperty("name").toString());
					mLinkBeans.add(mLinkBean);
				}

			}
		} catch (Exception e) {
			Log.i("TAG", "Exception =" + e);
		}
	}
}

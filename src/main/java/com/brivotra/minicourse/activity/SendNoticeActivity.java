/*
 * Lets a user pick a course number from a spinner filled from the "Spinner" preferences, enter an
 * ID, title and content, and send them as a notice. The send button starts an AsyncTask. Its
 * onPreExecute shows a progress dialog or a prompt, its doInBackground calls ConnectInternet with
 * "publishNotify", and its onPostExecute reports the outcome. The spinner callbacks keep tNumber
 * and isSelect current, and the task reads both, so the selection state is shared between the
 * listener and the task.
 */
package com.brivotra.minicourse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.tool.ConnectInternet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SendNoticeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private EditText edt_jid;
	private EditText edt_content;
	private EditText edt_title;
	private Button btn_send;

	private Spinner spn_number;
	private String tNumber;
	/**
	 * Set to true by onItemSelected and to false by onNothingSelected; onPreExecute uses it to
	 * choose between the progress dialog and the "choose a course number" prompt.
	 */
	private Boolean isSelect = false;
	/**
	 * Holds the course numbers in the same order as the spinner's display list, so a spinner
	 * position indexes straight into it.
	 */
	private List<String> listNum;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sentnotice);

		initView();
		setListener();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause closes the screen whenever it leaves the foreground, so any typed
		// text is discarded.
		finish();
	}

	private void setListener() {
		btn_send.setOnClickListener(this);
		spn_number.setOnItemSelectedListener(this);

	}

	private void initView() {
		edt_jid = (EditText) findViewById(R.id.snotice_jno_edt);
		edt_content = (EditText) findViewById(R.id.snotice_content_edt);
		edt_title = (EditText) findViewById(R.id.snotice_title_edt);
		btn_send = (Button) findViewById(R.id.snotice_send_btn);
		spn_number = (Spinner) findViewById(R.id.snotice_number_spn);
		getSpinnerData();
	}

	private void getSpinnerData() {
		SharedPreferences mPreferences;
		mPreferences = this.getSharedPreferences("Spinner", MODE_PRIVATE);// 取出
		// Entries are stored as argName0/argNum0 up to size-1. With no saved size the loop runs
		// zero times and the spinner is empty. A missing key yields null, which the concatenation
		// renders as the text null.
		final int size = mPreferences.getInt("size", 0);
		List<String> list = new ArrayList<String>();
		listNum = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			listNum.add(mPreferences.getString("argNum" + i, null));
			// Display text is name, three spaces, number (e.g. "Math   101"), while listNum keeps
			// only "101" at the same index.
			list.add(mPreferences.getString("argName" + i, null) + "   "
					+ mPreferences.getString("argNum" + i, null));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), android.R.layout.simple_spinner_item,
				list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn_number.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.snotice_send_btn:
			// The alert appears only when all three fields are blank; if any one of them has text,
			// the task is started.
			if (isEmpty(edt_content.getText().toString())
					&& isEmpty(edt_title.getText().toString())
					&& isEmpty(edt_jid.getText().toString())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setTitle("提醒");
				builder.setMessage("信息不能为空！").create().show();
			} else {
				HttpUrlAsyncTask mHttpUrlAsyncTask = new HttpUrlAsyncTask();
				// Each click starts a new task on a freshly created cached thread pool.
				mHttpUrlAsyncTask.executeOnExecutor(Executors
						.newCachedThreadPool());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blank means null, empty, or made only of space, tab, CR and LF. "  \n" gives true, while "
	 * a" returns false on reaching 'a'.
	 */
	public static boolean isEmpty(String s) {
		if (null == s)
			return true;
		if (s.length() == 0)
			return true;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
				return false;
		}
		return true;
	}

	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// Only the exact reply "true" counts as success. A null result from a caught
			// exception, or any other text, shows the failure dialog.
			if (result != null && result.equals("true")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SendNoticeActivity.this);
				builder.setTitle("提醒");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// Result code 1 with an empty intent tells the caller the notice
								// was sent, and then this screen closes.
								setResult(1, intent);
								finish();
							}
						});

				builder.setMessage("发送成功！").create().show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SendNoticeActivity.this);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setTitle("提醒");
				builder.setMessage("发送失败，请检查网络！").create().show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both branches continue on to doInBackground. When nothing is selected, tNumber is
			// still null, so parseInt throws, the catch logs it, and the null result leads to the
			// failure dialog.
			if (isSelect) {
				// The progress dialog is created once and shown again on later sends.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog
							.show(SendNoticeActivity.this, "正在发送", "请稍等！");
				} else {
					mProgressDialog.show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SendNoticeActivity.this);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setTitle("提醒");
				builder.setMessage("请选择课程编号！").create().show();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String jID = edt_jid.getText().toString();
				// tNumber must be a decimal integer string; anything else throws
				// NumberFormatException, which the catch below turns into a null result.
				int id = Integer.parseInt(tNumber);
				String title = edt_title.getText().toString();
				String message = edt_content.getText().toString();
				Log.i("TAG", "start  publishNotify");
				ConnectInternet mInternet = new ConnectInternet("publishNotify",
						jID, id, title, message);
				result = mInternet.getObjectString();
				Log.i("TAG", "publishNotify = " + result);
			} catch (Exception e) {
				Log.i("TAG", "Exception" + e);
			}
			return result;

		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// position matches the index in listNum because both lists were filled in the same loop.
		tNumber = listNum.get(position);
		isSelect = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		isSelect = false;
	}
}

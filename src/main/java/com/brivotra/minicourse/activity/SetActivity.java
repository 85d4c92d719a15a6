/*
 * Settings screen whose buttons open the login, password-change and feedback screens or show an
 * about dialog, with a grid of six wallpaper choices below them. Choosing a wallpaper marks it as
 * checked in mList and saves its position under "id" in the "id" preferences. It then broadcasts
 * that position with action "backgroud" for a receiver to apply.
 */
package com.brivotra.minicourse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.brivotra.minicourse.FeelBackActivity;
import com.brivotra.minicourse.R;
import com.brivotra.minicourse.bean.SetGridViewBean;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button btn_about;

	private Intent intent;

	private Button btn_feelback;

	private Button btn_change;

	private Button btn_change_code;

	/**
	 * Drawable IDs in the same order as the labels built in initView; the position saved on a
	 * click refers to this order.
	 */
	private int[] id;

	private SharedPreferences mPreferences;

	private List<SetGridViewBean> mList;
	private SetGridViewBean mSetGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set);
		initView();
		setListener();
	}

	private void initView() {
		btn_about = (Button) findViewById(R.id.set_about_btn);
		btn_feelback = (Button) findViewById(R.id.set_back_btn);
		btn_change = (Button) findViewById(R.id.set_changeland_btn);
		btn_change_code = (Button) findViewById(R.id.set_changecode_btn);
		intent = new Intent();

		// label and id must keep the same length and order, because the loop pairs them by index
		// and uses id.length as its bound.
		String[] label = { "Defaultwallpaper", "wallpaper1", "wallpaper2",
				"wallpaper3", "wallpaper4", "wallpaper5" };
		id = new int[] { R.drawable.wa3, R.drawable.bg_guet, R.drawable.wa2,
				R.drawable.wa4, R.drawable.wa5, R.drawable.wa6 };

		mList = new ArrayList<SetGridViewBean>();
		for (int i = 0; i < id.length; i++) {
			mSetGridView = new SetGridViewBean();
			mSetGridView.setPictureID(id[i]);
			mSetGridView.setTitle(label[i]);
			mList.add(mSetGridView);
		}
		mPreferences = getSharedPreferences("id", MODE_PRIVATE);
		GridView gridView = (GridView) findViewById(R.id.set_gridview);
		gridView.setAdapter(new ArrayAdapter<SetGridViewBean>(this, R.layout.item_set_grid, mList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates item_set_grid, whose root must be a CheckedTextView for
				// this cast. The title and the picture are then taken from mList, with the picture
				// drawn above the text.
				CheckedTextView itemTv = (CheckedTextView) super.getView(position, convertView, parent);
				itemTv.setText(mList.get(position).getTitle());
				itemTv.setCompoundDrawablesWithIntrinsicBounds(0, mList.get(position).getPictureID(), 0, 0);
				return itemTv;
			}
		});
		gridView.setOnItemClickListener(this);

	}

	private void setListener() {
		btn_about.setOnClickListener(this);
		btn_feelback.setOnClickListener(this);
		btn_change.setOnClickListener(this);
		btn_change_code.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// This local id is the clicked view's ID and shadows the drawable array field.
		int id = v.getId();
		Intent intent;
		switch (id) {

		case R.id.set_changeland_btn:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.set_changecode_btn:
			Intent mIntent = new Intent(this, ChangePasswordActivity.class);
			startActivity(mIntent);
			break;
		case R.id.set_back_btn:
			startFeelBack();

			break;
		case R.id.set_about_btn:
			AlertDialog.Builder builder_about = new AlertDialog.Builder(this);
			builder_about.setTitle("关于");
			builder_about.setMessage("示例微课，让你随时随地随心所欲移动学习");
			builder_about.create();
			builder_about.show();
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears every item's flag and then sets only the clicked one, so a single wallpaper stays
		// checked.
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).setCheck(false);
			if (i == position)
				mList.get(position).setCheck(true);

		}

		// The same intent field is reused for every click, and putExtra overwrites the earlier
		// values.
		intent.setAction("backgroud");
		intent.putExtra("isButton", false);
		intent.putExtra("id", position);
		SharedPreferences.Editor editor = mPreferences.edit();// 获取编辑器
		editor.putInt("id", position);
		// commit writes synchronously, so the choice is saved before the broadcast goes out.
		editor.commit();// 提交修改
		sendBroadcast(intent);
	}

	/**
	 * 打开反馈页面
	 */
	private void startFeelBack() {

		startActivity(new Intent(SetActivity.this, FeelBackActivity.class));

	}

	/**
	 * 获取版本号名称
	 * 
	 * @param context
	 *            上下文
	 */
	private static String getAppVersionName(Context context) {
		// Starts as empty so that a failed lookup, caught below, returns "" just as a null or
		// empty versionName does.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

}

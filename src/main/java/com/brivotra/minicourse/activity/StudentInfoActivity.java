/*
 * Shows the logged-in student's profile loaded from MySharedPreferences, lets the user edit the
 * number, name, mail and phone, and posts the changes to the update action. changeInfo sends the
 * form through HttpUtil. Its callbacks turn the reply into a numeric code, which mControl handles
 * by showing a toast and, on success, saving the student and closing. Tapping the head image opens
 * a picker; the chosen image goes to LoadHeadPPW, whose confirm action loads a cached PNG into the
 * head view. The student field is set in onCreate and may be replaced by a parsed reply before
 * mControl saves it.
 */
package com.brivotra.minicourse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivotra.minicourse.R;
import com.brivotra.minicourse.api.OnHttpListener;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.util.HttpUtil;
import com.brivotra.minicourse.util.ImgUtil;
import com.brivotra.minicourse.util.LoadHeadPPW;
import com.brivotra.minicourse.util.MySharedPreferences;
import com.brivotra.minicourse.util.PathUtil;
import com.brivotra.minicourse.util.ShowImgUtil;
import com.brivotra.minicourse.view.TitleView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StudentInfoActivity extends Activity {
	private RelativeLayout titleRly;
	private EditText snoEt;
	private EditText nameEt;
	private EditText emailEt;
	private EditText phoneEt;
	private TextView snoTv;
	private TextView nameTv;
	private ImageView headIv;
	private Student student;
	/**
	 * Request code used both when launching the picker and when recognising its result in
	 * onActivityResult.
	 */
	protected static final int IMAGE_REQUEST_CODE = 7;

	@SuppressLint("HandlerLeak")
	private Handler mControl = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(StudentInfoActivity.this, "修改失败，网络错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				MySharedPreferences mPreferences = new MySharedPreferences(
						StudentInfoActivity.this);
				// The stored student is cleared first and then replaced by the student field. That
				// field holds either the object loaded in onCreate or the one parsed from the
				// reply.
				mPreferences.setStudent(null);// 注销，将已登录信息清空
				Toast.makeText(StudentInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				new MySharedPreferences(StudentInfoActivity.this)
						.setStudent(student);
				finish();
				break;
			case 2:
				Toast.makeText(StudentInfoActivity.this, "修改失败，账号或密码错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(StudentInfoActivity.this, "修改失败，未知错误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_info);
		MySharedPreferences mSharedPreferences = new MySharedPreferences(this);
		student = mSharedPreferences.getStudent();
		// Without a stored student there is nothing to show. Returning right after finish skips
		// initView and initLayout, both of which read student.
		if (student == null) {
			Toast.makeText(this, "您尚未登陆", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initView();
		initLayout();
	}

	private void initView() {
		titleRly = (RelativeLayout) findViewById(R.id.title_rly);
		snoEt = (EditText) findViewById(R.id.info_et1);
		nameEt = (EditText) findViewById(R.id.info_et2);
		emailEt = (EditText) findViewById(R.id.info_et3);
		phoneEt = (EditText) findViewById(R.id.info_et7);
		snoTv = (TextView) findViewById(R.id.user_num_tv);
		nameTv = (TextView) findViewById(R.id.my_info_name_tv);
		headIv = (ImageView) findViewById(R.id.my_info_head_iv1);
	}

	private void initLayout() {
		TitleView titleView = new TitleView(this);
		titleView.setTitle("个人信息");
		titleView.setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setLeftBtn("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeInfo();
			}
		});
		titleRly.addView(titleView.getTitleView());

		// The literal text "null" marks an unset mail or phone, so those fields are left empty.
		if (!student.getMail().equals("null")) {
			emailEt.setText(student.getMail() + "");
		}
		if (!student.getPhone().equals("null")) {
			phoneEt.setText(student.getPhone() + "");
		}
		// Appending "" turns each value into text for setText.
		snoEt.setText(student.getSno() + "");
		snoTv.setText(student.getSno() + "");
		nameEt.setText(student.getName() + "");
		nameTv.setText(student.getName() + "");

		// The head image is loaded from the server path stored in the student's head value.
		new ShowImgUtil(this, headIv, "http://course.example/"
				+ student.getHead(), true);
		headIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			}
		});
	}

	private void changeInfo() {
		String url = "http://course.example/student_update.action";
		// id is always sent; each other field is added only when its EditText returns non-null
		// text.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", student.getId() + ""));
		if (snoEt.getText() != null) {
			params.add(new BasicNameValuePair("sno", snoEt.getText().toString()));
		}
		if (nameEt.getText() != null) {
			params.add(new BasicNameValuePair("name", nameEt.getText()
					.toString()));
		}
		if (emailEt.getText() != null) {
			params.add(new BasicNameValuePair("mail", emailEt.getText()
					.toString()));
		}
		if (phoneEt.getText() != null) {
			params.add(new BasicNameValuePair("phone", phoneEt.getText()
					.toString()));
		}

		new HttpUtil(params, url, new OnHttpListener() {

			@Override
			public void onSuccessListener(String str) {
				Log.e("修改个人信息返回", "长度" + str.length());
				Message msg = new Message();
				// A reply of "1" leaves the student field as it is. Any other reply is parsed as
				// Student JSON, and a parse that gives null (an empty reply, for example) sends
				// code 3.
				if (str.equals("1")) {
					msg.what = 1;
				} else {
					Student parsed = new Gson().fromJson(str,
							new TypeToken<Student>() {
							}.getType());
					if (parsed != null) {
						student = parsed;
						msg.what = 1;
					} else {
						msg.what = 3;
					}
				}
				// The outcome goes through mControl, so the toast and finish happen in
				// handleMessage rather than in this callback.
				mControl.sendMessage(msg);
			}

			@Override
			public void onErrorListener(String str) {
				Message msg = new Message();
				msg.what = 0;
				mControl.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:// 显示所选图片
			// data is null when the picker returns nothing, and then no dialog is shown.
			if (data != null) {
				Uri uri = data.getData();// 写法固定，变得其实是图片的路径
				ImgUtil mImgUtil = new ImgUtil();
				Bitmap bitmap = mImgUtil.uri2Bitmap(this, uri);

				// This listener runs when the user confirms in LoadHeadPPW. It reads back the PNG
				// at the image cache path and shows it as a circle of size 250.
				new LoadHeadPPW(this, bitmap, new View.OnClickListener() {// 确定修改
							@Override
							public void onClick(View v) {
								try {
									PathUtil mPathUtil = new PathUtil();
									FileInputStream fis = new FileInputStream(
											mPathUtil.getImgCachePath()
													+ "/chche_head_img.png");
									Bitmap bitmap = BitmapFactory
											.decodeStream(fis);
									headIv.setImageBitmap(new ImgUtil()
											.createCircleImage(bitmap, 250));
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// No items are inflated; returning true only allows the menu to be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}

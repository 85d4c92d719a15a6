/*
 * Signs a student in by validating the number and password fields, posting them to the login
 * action through HttpUtil, and turning the reply into a status code that mControl handles. A reply
 * of "-1" means rejected credentials, and any other reply is parsed as Student JSON with Gson. A
 * successful parse is saved through MySharedPreferences, which is how HomeActivity later detects a
 * login. The title bar offers back and a link to RegisterActivity.
 */
package com.brivotra.minicourse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivotra.minicourse.R;
import com.brivotra.minicourse.api.OnHttpListener;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.util.HttpUtil;
import com.brivotra.minicourse.util.MySharedPreferences;
import com.brivotra.minicourse.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//登陆
public class LoginActivity extends Activity {
	private EditText snoEt, passEt;

	private Button loginBtn;

	private RelativeLayout titleRly;

	/**
	 * Set by the HTTP success callback before message 1 is sent, and read by mControl when that
	 * message arrives.
	 */
	private Student student;

	/**
	 * The Handler is created during field initialisation on the thread building the activity, so
	 * handleMessage runs on that thread's looper and can show toasts and finish. Each message
	 * first clears the saved Student, so any failure code leaves the user logged out. Only code 1
	 * then saves the parsed student and closes the screen.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mControl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new MySharedPreferences(LoginActivity.this).setStudent(null);
			switch (msg.what) {
			case 0:
				Toast.makeText(LoginActivity.this, "登陆失败，网络错误", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
				new MySharedPreferences(LoginActivity.this).setStudent(student);
				finish();
				break;
			case 2:
				Toast.makeText(LoginActivity.this, "登陆失败，账号或密码错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(LoginActivity.this, "登陆失败，未知错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_land);

		initView();
		initLayout();

	}

	private void initView() {
		snoEt = (EditText) findViewById(R.id.sno_et);
		passEt = (EditText) findViewById(R.id.pass_et);
		loginBtn = (Button) findViewById(R.id.yes_btn);

		titleRly = (RelativeLayout) findViewById(R.id.title_rly);
	}

	private void initLayout() {
		TitleView titleView = new TitleView(this);
		titleView.setTitle("登录");
		titleView.setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setLeftBtn("注册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		titleRly.addView(titleView.getTitleView());
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: an empty number is rejected first, then a password shorter
				// than 6 or longer than 14 characters. For example, 5 characters is rejected while
				// 6 and 14 both pass.
				if (snoEt.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "学号不能为空", Toast.LENGTH_SHORT).show();
				} else if (passEt.getText().toString().length() < 6
						|| passEt.getText().toString().length() > 14) {
					Toast.makeText(LoginActivity.this, "密码格式为6~14位密码", Toast.LENGTH_SHORT).show();
				} else {

					String url = "http://course.example/student_login.action";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sno", snoEt.getText().toString()));
					params.add(new BasicNameValuePair("password", passEt.getText().toString()));
					new HttpUtil(params, url, new OnHttpListener() {

						@Override
						public void onSuccessListener(String result) {
							// Codes sent to mControl: 2 when the server answers "-1", 1 when Gson
							// yields a Student, and 3 when it yields null, as it does for an empty
							// reply.
							Log.e("登陆返回", "长度" + result.length());
							Message msg = new Message();
							if (result.equals("-1")) {
								msg.what = 2;
							} else {
								student = new Gson().fromJson(result, new TypeToken<Student>() {
								}.getType());
								if (student != null) {
									msg.what = 1;
								} else {
									msg.what = 3;
								}
							}
							mControl.sendMessage(msg);
						}

						@Override
						public void onErrorListener(String error) {
							Message msg = new Message();
							msg.what = 0;
							mControl.sendMessage(msg);

						}
					});
				}
			}
		});
	}

}

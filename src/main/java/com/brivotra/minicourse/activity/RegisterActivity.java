/*
 * Registers a student account. The form checks the student number and the password length, posts
 * both to the registration URL through HttpUtil, and turns the reply into a numbered message for
 * the mControl handler, which shows the matching toast and closes the screen on success. The codes
 * are 0 for a network error, 1 for success, 2 for an existing account and 3 for a reply that
 * parses to no Student.
 */
package com.brivotra.minicourse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.brivotra.minicourse.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends Activity {

	private EditText snoEt, passEt;

	private Button reggister_btn;

	private RelativeLayout titleRly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		initView();

		initLayout();
	}

	private void initLayout() {
		TitleView titleView=new TitleView(this);
		titleView.setTitle("注册");
		titleView.setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		titleRly.addView(titleView.getTitleView());
		
		reggister_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; spaces count as input.
				if(snoEt.getText().toString().length()==0){
					Toast.makeText(RegisterActivity.this, "学号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Accepts 6 to 14 characters inclusive, so a 5-character password is rejected and
				// a 14-character one passes.
				if(passEt.getText().toString().length()<6||passEt.getText().toString().length()>14){
					Toast.makeText(RegisterActivity.this, "密码格式为6~14位密码", Toast.LENGTH_SHORT).show();
					return;
				}
				String url="http://course.example/student_insert.action";
				List<NameValuePair> params=new ArrayList<>();
				params.add(new BasicNameValuePair("sno", snoEt.getText().toString()));
				params.add(new BasicNameValuePair("password", passEt.getText().toString()));
				new HttpUtil(params, url,new OnHttpListener() {

					@Override
					public void onSuccessListener(String result) {
						Log.e("注册返回", "长度" + result.length());
						Message msg = new Message();
						// The server answers -1 when the account already exists; any other reply
						// is read as a Student in JSON.
						if (result.equals("-1")) {
							//插入失败，账号已存在
							Log.e("注册返回", "没到这里？不可能啊");
							msg.what = 2;
						}else {
							// An empty reply gives null from Gson and so leads to code 3.
							Student student=new Gson().fromJson(result, new TypeToken<Student>(){}.getType());
							if(student!=null){
								msg.what=1;
							}else {
								msg.what=3;
							}
						}
						// UI work goes through mControl, so the toasts and finish run on the
						// handler's thread no matter which thread HttpUtil calls back from.
						mControl.sendMessage(msg);
					}

					@Override
					public void onErrorListener(String result) {
						Message msg = new Message();
						msg.what=0;
						mControl.sendMessage(msg);
					}
				});
			}
		});
	}

	private void initView() {
		snoEt = (EditText) findViewById(R.id.sno_et);
		passEt = (EditText) findViewById(R.id.pass_et);
		reggister_btn = (Button) findViewById(R.id.yes_btn);
		titleRly = (RelativeLayout) findViewById(R.id.title_rly);
	}
	/**
	 * Created as a field while the activity is built on the main thread, so it is tied to the main
	 * looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mControl = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(RegisterActivity.this, "注册失败，网络错误", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(RegisterActivity.this, "注册成功，请重新登陆", Toast.LENGTH_SHORT).show();
				// Only success closes the screen; the other codes leave the form open for another
				// try.
				RegisterActivity.this.finish();
				break;
			case 2:
				Toast.makeText(RegisterActivity.this, "注册失败，账号已存在", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(RegisterActivity.this, "注册失败，未知错误", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}

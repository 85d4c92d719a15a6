/*
 * Lets the logged-in student change their password. The old password is compared with the one
 * stored in MySharedPreferences, and the new one must be non-empty and typed the same twice. Only
 * then is it posted along with the student id. The HTTP callback turns the response into a code
 * for mControl, which shows the result; on success it clears the stored student and closes the
 * screen.
 */
package com.brivotra.minicourse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivotra.minicourse.R;
import com.brivotra.minicourse.api.OnHttpListener;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.util.HttpUtil;
import com.brivotra.minicourse.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordActivity extends Activity implements OnClickListener
{
	private EditText edt_new, edt_newagain, edt_old;
	private Button btn_change;
	private Student student;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changecode);

		initView();
	}

	private void initView()
	{
		edt_new = (EditText) findViewById(R.id.change_newcode_edt);
		edt_newagain = (EditText) findViewById(R.id.change_codeagain_edt);
		edt_old = (EditText) findViewById(R.id.change_oldcode_edt);
		btn_change = (Button) findViewById(R.id.change_ok_btn);
		btn_change.setOnClickListener(this);
	}

	/**
	 * 检查原始密码是否正确
	 */
	private Boolean cheackOldCode()
	{
		// Compares against the locally stored student, not the server; no stored student counts as
		// a wrong old password and also shows a login prompt.
		Student student = new MySharedPreferences(this).getStudent();
		Boolean isRight;

		Log.i("TAG", "code2 长度" + edt_old.getText().length());

		if (student == null)
		{
			Toast.makeText(this, "请先登陆！", Toast.LENGTH_LONG).show();

			isRight = false;
		} else
		{
			if (student.getPassword().equals(edt_old.getText().toString())
					&& edt_old.getText() != null)
			{
				isRight = true;
			} else
			{
				isRight = false;
			}
		}

		return isRight;
	}

	/**
	 * 检查新密码是否为空和两次输入是否一致
	 */
	private Boolean cheackNewCode()
	{
		Boolean isValid;

		// The new password is not trimmed, so a value of only spaces passes when both boxes match.
		if (edt_new.getText() == null
				|| edt_new.getText().toString().equals(""))
		{
			Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_LONG).show();

			isValid = false;
		} else
		{
			if (edt_new.getText().toString()
					.equals(edt_newagain.getText().toString()))
			{
				isValid = true;
			} else
			{
				Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_LONG).show();

				isValid = false;
			}
		}

		return isValid;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.change_ok_btn:

			Log.i("TAG", "cheackOldCode" + cheackOldCode());
			// Checks run in order and stop at the first failure, so the new-password toasts only
			// appear once the old password has matched.
			if (cheackOldCode())
			{
				if (cheackNewCode())
				{
					changeInfo();
				}
			} else
			{
				Toast.makeText(this, "原始密码错误！", Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	private void changeInfo()
	{
		// Read again here rather than reused, so the id comes from whatever is stored at click
		// time.
		student = new MySharedPreferences(this).getStudent();

		String url = "http://courses.example/student_update.action";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", student.getId() + ""));
		params.add(new BasicNameValuePair("password", edt_new.getText()
				.toString()));
		new HttpUtil(params, url, new OnHttpListener()
		{
			@Override
			public void onSuccessListener(String response)
			{
				Log.e("修改个人信息返回", "长度" + response.length());
				Message msg = new Message();
				// The body "1" means success. Any other body is parsed as a Student; a non-null
				// result also counts as success, otherwise the code is 3.
				if (response.equals("1"))
				{
					msg.what = 1;
				} else
				{
					Gson gson = new Gson();
					student = gson.fromJson(response, new TypeToken<Student>()
					{
					}.getType());

					if (student != null)
					{
						msg.what = 1;
					} else
					{
						msg.what = 3;
					}
				}
				mControl.sendMessage(msg);
			}

			@Override
			public void onErrorListener(String error)
			{
				Message msg = new Message();
				// Code 0 marks a network failure, kept separate from code 3, which is for an
				// unexpected response.
				msg.what = 0;
				mControl.sendMessage(msg);
			}
		});
	}

	/**
	 * Created during activity construction, so messages are handled on the main thread. On code 1
	 * the stored student is set to null, so later screens read no logged-in student.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mControl = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			// 修改失败，网络错误
			case 0:
				Toast.makeText(ChangePasswordActivity.this, "修改失败，网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			// 修改成功
			case 1:
				new MySharedPreferences(ChangePasswordActivity.this)
						.setStudent(null);
				Toast.makeText(ChangePasswordActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				ChangePasswordActivity.this.finish();
				break;
			// 修改失败，账号密码错误
			case 2:
				Toast.makeText(ChangePasswordActivity.this, "修改失败，账号或密码错误",
						Toast.LENGTH_SHORT).show();
				break;
			// 修改失败，未知错误
			case 3:
				Toast.makeText(ChangePasswordActivity.this, "修改失败，未知错误",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Collects free-text feedback and an optional contact field, submits them as a GET query to a
 * feedback endpoint, then reports the outcome with a toast. The click listener builds the URL and
 * hands it to HttpUtil. Its success and error callbacks post what=1 or what=0 messages to
 * mControl, which shows the result and finishes on success. The isUp flag is shared by both paths:
 * it is set when a submission starts and cleared by the handler or on empty content, so a second
 * tap meanwhile only shows a wait message.
 */
package com.brivotra.minicourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.minicourse.api.OnHttpListener;
import com.brivotra.minicourse.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeelBackActivity extends Activity {

	private TextView titleNameTv;
	private RelativeLayout titleLeftRly;
	private Button sendBtn;
	private EditText  userEt,contentEt;
	/**
	 * True while a submission is outstanding, so repeated taps cannot send duplicate requests.
	 */
	private boolean isUp=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feel_back);
		initView();
		initActivity();
		
	}
	private void initView(){
		titleNameTv=(TextView) findViewById(R.id.title_centre_tv);
		titleLeftRly=(RelativeLayout) findViewById(R.id.title_back_rly);
		sendBtn=(Button)findViewById(R.id.feelback_putin_btn);
		userEt=(EditText)findViewById(R.id.feelback_message_et);
		contentEt=(EditText)findViewById(R.id.feelback_content_edit);
		sendBtn.setOnClickListener(onClickListener);
		titleLeftRly.setOnClickListener(onClickListener);
	}
	private void initActivity(){
		titleNameTv.setText("反馈");
	}
	// URL-encodes a query parameter value
	private String encode(String value) {
		// Falls back to the raw value only if UTF-8 is unsupported; the Java platform requires
		// UTF-8, so the encoded form is what gets returned.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	private OnClickListener onClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.title_back_rly:
				FeelBackActivity.this.finish();
				break;
			case R.id.feelback_putin_btn:
				if(isUp){
					Toast.makeText(FeelBackActivity.this, "您的反馈信息已经在提交中了，请稍等。", Toast.LENGTH_SHORT).show();
					return ;
				}
				// Set before validation, so the empty-content branch below has to clear it again.
				isUp=true;
				if(contentEt.getText()!=null && contentEt.getText().length()>0){
					// Content and contact are URL-encoded; the version name is appended without
					// encoding.
					String url="http://course.example/feel_back.action?type=android&content="+encode(contentEt.getText().toString())+"&from="+encode(userEt.getText().toString())+"&version="+getAppVersionName(FeelBackActivity.this);
					new HttpUtil(url, new OnHttpListener() {
						
						@Override
						public void onSuccessListener(String re) {
							// Results are relayed through mControl rather than touching views
							// here, because the callback thread is whatever HttpUtil uses.
							Message me = new Message();
							me.what = 1;
							mControl.sendMessage(me);	
						}
						
						@Override
						public void onErrorListener(String error) {
							Message me = new Message();
							me.what = 0;
							mControl.sendMessage(me);	
						}
					});
				}else{
					isUp=false;
					Toast.makeText(FeelBackActivity.this, "请输入您的反馈信息", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mControl = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Cleared for either outcome, so the user can retry after a network error.
			isUp=false;
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(FeelBackActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(FeelBackActivity.this, "提交反馈成功", Toast.LENGTH_SHORT).show();
				// Finishes only on success, so the typed text stays available after an error.
				finish();
				break;
			default:
				break;
			}

		}

	};
	private String getAppVersionName(Context context) {

		String versionName = "";
		try {
			// ---get the package info---

			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName gives an empty string, and a failed lookup is logged and
			// also leaves the empty default.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

		return versionName;

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items to the menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}

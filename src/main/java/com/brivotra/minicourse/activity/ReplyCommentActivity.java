/*
 * Posts a reply to a comment. The current user's id comes from MySharedPreferences, the video and
 * parent comment ids come from the launching intent, and HttpUrlAsyncTask sends the typed text
 * through the insertComment SOAP call. A reply of exactly true shows a success dialog whose button
 * returns result code 2 to the caller and closes the screen; anything else shows a failure dialog
 * and keeps the text for another try.
 */
package com.brivotra.minicourse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.tool.ConnectInternet;
import com.brivotra.minicourse.util.MySharedPreferences;

/**
 * 用于回复评论的
 *
 */
public class ReplyCommentActivity extends Activity implements View.OnClickListener{
	
	/**
	 * 确定提交的按钮
	 */
	private Button btn_send;
	/**
	 * 回复内容输入框
	 */
	private EditText edt_reply;	
	/**
	 * 服务器请求基本框架
	 */
	private HttpUrlAsyncTask mHttpUrlAsyncTask;		
	/**
	 * 作者ID
	 */
	private int author_id;
	/**
	 * 视频ID
	 */
	private int v_ID;
	/**
	 * 回复评论的id
	 */
	private int p_ID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_replaycomment);
		initView();
		setListener();
	}

	private void initView() {

		btn_send = (Button)findViewById(R.id.replay_send_btn);
		edt_reply = (EditText)findViewById(R.id.replay_rep_edt);
		
		//获取本地数据，用于获取当前用户id
		author_id = new MySharedPreferences(this).getStudent().getId();

		/**
		 * 获取传递进行的intent的数据
		 */
		
		Intent intent = getIntent();
		
		// The author_id extra is read as text and only fills the input hint, as in Reply name:.
		String name = intent.getStringExtra("author_id");
		
		// Missing extras fall back to 1 for the video and 44 for the parent comment.
		v_ID = intent.getIntExtra("v_id", 1);
		p_ID = intent.getIntExtra("p_id", 44); 
		
		/**
		 * 设置回复评论的人的名字
		 */
		edt_reply.setHint("回复"+name+":");		
	}

	/**
	 * 设置回复按钮的监听
	 */
	private void setListener() {

		btn_send.setOnClickListener(this);
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.replay_send_btn: {
			
			String msg = edt_reply.getText().toString();
			
			//当输入为空的判断
			if(msg==null||msg.length()==0){
				// An empty box opens a reminder dialog and sends nothing; text of only spaces is
				// still sent.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {



					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				builder.setTitle("提醒").setMessage("回复内容不能为空！").create().show();
				
				break;
			}
			
			/**
			 * 开启网络连接，提交回复内容
			 */
			mHttpUrlAsyncTask = new HttpUrlAsyncTask();
		    // The text travels as params[0]; doInBackground reads the ids from the activity
		    // fields.
		    mHttpUrlAsyncTask.execute(new String[] { msg });
			break;
			}	
		default:
			break;
		}
	}
	
	/**
	 * 自定义网络连接工具
	 * 
	 * 
	 */
	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String> {


		@Override
		protected void onPostExecute(String result) {
				
			// Only the exact string true counts as success; null from a failed call or any other
			// reply shows the failure dialog.
			if(result!=null&&result.equals("true")){
				AlertDialog.Builder builder = new AlertDialog.Builder(ReplyCommentActivity.this);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//回复成功后，退出当前页面
						Intent intent = new Intent();
						
						// Hands result code 2 and an empty intent back to the activity that
						// started this one for a result.
						ReplyCommentActivity.this.setResult(2,intent);
		
						ReplyCommentActivity.this.finish();
					}

				});	

				builder.setTitle("提醒").setMessage("回复成功！").create().show();
				
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ReplyCommentActivity.this);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setTitle("提醒").setMessage("回复失败，请检查网络！").create().show();	
				
			}


			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Stays null when the call throws, and onPostExecute treats that as failure.
			String result = null;
			try{
						
		
			// Sends the user id, reply text, video id and parent comment id, in that order, to
			// insertComment and takes the reply as a string.
			ConnectInternet mInternet = new ConnectInternet(
					"insertComment", author_id ,params[0],v_ID,p_ID);
			/**
			 * 接受服务器返回的回复结果
			 */
			result = mInternet.getObjectString();
			
			}catch(Exception e){
				Log.i("TAG", "Exception"+e);
			}

			return result;
		}

	}
}

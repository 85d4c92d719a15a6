/*
 * Shows the logged-in student's incoming comments in a paged list and lets them reply from an
 * input bar with an emoji panel. Login state is read from MySharedPreferences in onCreate; with no
 * stored student only the title view is shown. Refresh, load-more and reply requests go through
 * HttpUtil callbacks. Those callbacks only update shared fields and post a numeric code to
 * mControl, which then updates the list view and adapter. Tapping a comment fills courseId, toUser
 * and floorOne, and the next send posts those values.
 */
package com.brivotra.minicourse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivotra.minicourse.R;
import com.brivotra.minicourse.adapter.CommentAboutMeAdapter;
import com.brivotra.minicourse.api.OnCommentListener;
import com.brivotra.minicourse.api.OnHttpListener;
import com.brivotra.minicourse.api.OnListListener;
import com.brivotra.minicourse.api.OnMyClickListener;
import com.brivotra.minicourse.bean.NewComment;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.util.FaceUtil;
import com.brivotra.minicourse.util.HttpUtil;
import com.brivotra.minicourse.util.MySharedPreferences;
import com.brivotra.minicourse.view.FaceView;
import com.brivotra.minicourse.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdoutMeActivity extends Activity
{
	private static final String TAG = null;
	private Context context;
	/**
	 * Static, so the value is shared by every instance of this activity; each onCreate sets it
	 * again from whether a student is stored.
	 */
	private static Boolean isLand = false;
	private String studentId;
	private TextView tv_title;
	private Student student;
	private MyListView myListView;
	private ImageView faceIv;
	// 软键盘输入框
	private EditText contentEt;
	private Button sendBtn;
	// 评论输入栏
	private LinearLayout commentLly;
	// 回复目标
	private String courseId = "";
	private String toUser = "";
	private List<NewComment> newComments;
	private CommentAboutMeAdapter commentAdapter;
	// 关联表情类
	private FaceUtil faceUtil;
	// 表情父视图
	private RelativeLayout faceRlyLayout;
	/**
	 * True while the emoji panel is shown; setFaceState flips it, and the input-box click forces
	 * it to true first so that the same call hides the panel.
	 */
	private boolean isFace = false;
	/**
	 * Sent as the "one" field of a reply; it is taken from the tapped comment and reset to 0 after
	 * a send answered with "1".
	 */
	private int floorOne = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutme);
		context = AdoutMeActivity.this;

		// A null student means nobody is logged in; studentId is only assigned in the logged-in
		// branch, where the list listener that leads to the request methods is also installed.
		student = new MySharedPreferences(this).getStudent();

		if (student == null)
		{
			isLand = false;
		} else
		{
			studentId = student.getId() + "";
			isLand = true;
		}

		// initView must run before the visibility changes below, which use the views it looks up.
		initView();

		if (!isLand)
		{
			myListView.setVisibility(View.GONE);
			commentLly.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
		} else
		{
			myListView.setVisibility(View.VISIBLE);
			// The reply bar stays hidden until a comment is tapped.
			commentLly.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);

			newComments = new ArrayList<NewComment>();
			commentAdapter = new CommentAboutMeAdapter(context,
					newComments, new OnCommentListener()
					{
						@Override
						public void OnClick(int one, int two, String name)
						{
							floorOne = one;
							courseId = newComments.get(two).getCourseId() + "";
							toUser = newComments.get(two).getSendUser() + "";
							contentEt.setHint("回复" + name);
							commentLly.setVisibility(View.VISIBLE);
						}
					});
			myListView.setAdapter(commentAdapter);
			myListView.setOnListListener(onListListener);
			// 原始数据加载事件
			myListView.setState(2);
		}
	}

	private void initView()
	{
		tv_title = (TextView) findViewById(R.id.discuss_title_tv);
		myListView = (MyListView) findViewById(R.id.discuss_listView);
		faceIv = (ImageView) findViewById(R.id.comment_brow_iv);
		contentEt = (EditText) findViewById(R.id.comment_content_et);
		sendBtn = (Button) findViewById(R.id.comment_send_btn);
		commentLly = (LinearLayout) findViewById(R.id.comment_lly);
		faceRlyLayout = (RelativeLayout) findViewById(R.id.trip_made_face_rly);

		faceUtil = new FaceUtil(context);
		// FaceView builds the emoji picker inside faceRlyLayout; each picked face is handed to
		// faceUtil, which inserts it into contentEt.
		new FaceView(faceRlyLayout, context, new OnMyClickListener()
		{
			@Override
			public void onClick(Object face)
			{
				faceUtil.insertFace(contentEt, face + "");
			}
		});
		faceIv.setOnClickListener(onClickListener);
		sendBtn.setOnClickListener(onClickListener);
		contentEt.setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves the three clickable views wired in initView, told apart by view id.
	 */
	private OnClickListener onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// 表情选择按钮
			case R.id.comment_brow_iv:
				setFaceState();
				break;
			// 输入框按钮
			case R.id.comment_content_et:
				// Forcing isFace to true makes setFaceState take its hide branch, so tapping the
				// input box closes the emoji panel whether it was open or not.
				isFace = true;
				setFaceState();
				break;
			case R.id.comment_send_btn:
				setMsg();
				break;
			default:
				break;
			}
		}
	};

	private void setMsg()
	{
		// Only non-empty text is posted; text made only of spaces still counts because it is not
		// trimmed.
		if (!contentEt.getText().toString().equals(""))
		{
			String url = "http://courses.example/comment_insert.action";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// courseId, toUser and floorOne come from the last tapped comment; after a send they
			// keep their values, except floorOne, which resets on success.
			params.add(new BasicNameValuePair("course", courseId + ""));
			params.add(new BasicNameValuePair("send", studentId + ""));
			params.add(new BasicNameValuePair("to", toUser + ""));
			params.add(new BasicNameValuePair("one", floorOne + ""));
			params.add(new BasicNameValuePair("content", contentEt.getText()
					+ ""));

			new HttpUtil(params, url, new OnHttpListener()
			{
				@Override
				public void onSuccessListener(String response)
				{
					// Only the body "1" counts as success; any other body sends no message, so the
					// text stays in the box.
					if (response.equals("1"))
					{
						floorOne = 0;
						Message msg = new Message();
						msg.what = 5;
						// Code 5 makes the handler clear the input and put the list back into
						// state 2, the same state used for the first load in onCreate.
						mControl.sendMessage(msg);
					}
				}

				@Override
				public void onErrorListener(String error)
				{
					Message msg = new Message();
					msg.what = 3;
					mControl.sendMessage(msg);
				}
			});

			// If the emoji panel is open, this call closes it after sending.
			if (isFace)
			{
				setFaceState();
			}

		} else
		{
			Toast.makeText(context, "消息不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/** 表情控制 */
	private void setFaceState()
	{
		// With isFace true the panel is hidden. Otherwise the panel is shown, the soft keyboard is
		// closed so the two don't share the screen, and isFace is set. An exception in that branch
		// is swallowed and leaves isFace false.
		if (isFace)
		{
			isFace = false;
			faceRlyLayout.setVisibility(View.GONE);
		} else
		{
			try
			{
				faceRlyLayout.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 获取软键盘的显示状态
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
				}
				isFace = true;
			} catch (Exception e)
			{
			}
		}
	}

	private void refreshList()
	{
		// Fetches the first page of comments addressed to studentId; unlike loadMoreList, it sends
		// no id parameter.
		String urlString = "http://courses.example/comment_whit_me.action" + "?to="
				+ studentId;
		Log.e(TAG, "刷新评论url：" + urlString);
		new HttpUtil(urlString, new OnHttpListener()
		{
			@Override
			public void onSuccessListener(String response)
			{
				Gson gson = new Gson();
				// The body "-1" stands for no comments; both it and a null parse result end up as
				// an empty list, so the handler never sees null.
				newComments = response.equals("-1") ? null : gson.fromJson(response,
						new TypeToken<List<NewComment>>()
						{
						}.getType());
				if (newComments == null)
				{
					newComments = new ArrayList<NewComment>();
				}
				Message msg = new Message();
				msg.what = 1;
				mControl.sendMessage(msg);
			}

			@Override
			public void onErrorListener(String error)
			{
				Message msg = new Message();
				msg.what = 3;
				mControl.sendMessage(msg);
			}
		});
	}

	private void loadMoreList()
	{
		// The id of the last loaded comment is sent as the paging cursor, so newComments must hold
		// at least one item before this runs.
		String urlString = "http://courses.example/comment_whit_me.action" + "?to="
				+ studentId + "&id="
				+ newComments.get(newComments.size() - 1).getId();
		Log.e(TAG, "刷新评论url：" + urlString);
		new HttpUtil(urlString, new OnHttpListener()
		{
			@Override
			public void onSuccessListener(String response)
			{
				Message msg = new Message();
				List<NewComment> moreComments = new ArrayList<NewComment>();
				if (response.equals("-1"))
				{
					moreComments = new ArrayList<NewComment>();
				} else
				{
					Gson gson = new Gson();
					moreComments = gson.fromJson(
							response, new TypeToken<List<NewComment>>()
							{
							}.getType());
				}
				// Loaded items are appended, and a page shorter than 25 ends paging. For example,
				// 25 items give code 2 and allow another load, while 10 items give code 4. A "-1"
				// body yields an empty list of size 0, so it also gives code 4.
				if (moreComments != null)
				{
					newComments.addAll(moreComments);
					msg.what = 2;
					if (moreComments.size() < 25)
					{
						msg.what = 4;
					}
				} else
				{
					msg.what = 4;
				}
				mControl.sendMessage(msg);
			}

			@Override
			public void onErrorListener(String error)
			{
				Message msg = new Message();
				msg.what = 3;
				mControl.sendMessage(msg);
			}
		});
	}

	/**
	 * Created during activity construction on the main thread, so codes posted from the HTTP
	 * callbacks are handled there: 1 refresh done, 2 more loaded, 3 request failed, 4 no further
	 * pages, 5 reply sent.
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
			// 刷新数据完成
			case 1:
				myListView.setState(3);
				// A new adapter is built around the newComments list that refreshList replaced,
				// with the same tap behaviour as the one set up in onCreate.
				commentAdapter = new CommentAboutMeAdapter(context,
						newComments, new OnCommentListener()
						{
							@Override
							public void OnClick(int one, int two, String name)
							{
								floorOne = one;
								courseId = newComments.get(two).getCourseId()
										+ "";
								toUser = newComments.get(two).getSendUser()
										+ "";
								contentEt.setHint("回复" + name);
								commentLly.setVisibility(View.VISIBLE);
							}
						});
				myListView.setAdapter(commentAdapter);
				myListView.setOnListListener(onListListener);
				// A first page of fewer than 25 items means nothing more to load, matching the
				// page-size check in loadMoreList.
				if (newComments.size() < 25)
				{
					myListView.setIsFloorHaveMore(false);
				} else
				{
					myListView.setIsFloorHaveMore(true);
				}
				break;

			// 加载更多，有数据
			case 2:
				myListView.setState(3);
				commentAdapter.notifyDataSetChanged();
				break;

			// 加载失败
			case 3:
				myListView.setState(3);
				Toast.makeText(context, "请求失败！", Toast.LENGTH_SHORT).show();
				break;

			// 加载更多，但无数据
			case 4:
				myListView.setState(3);
				commentAdapter.notifyDataSetChanged();
				// Unlike code 2, this also stops further load-more requests.
				myListView.setIsFloorHaveMore(false);
				break;

			// 评论发送成功，重新加载
			case 5:
				contentEt.setText("");
				myListView.setState(2);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Connects the list view's refresh and load-more events to the two request methods above.
	 */
	private OnListListener onListListener = new OnListListener()
	{
		@Override
		public void onRefreshListener()
		{
			refreshList();
		}

		@Override
		public void onLoadMoreListener()
		{
			loadMoreList();
		}
	};
}

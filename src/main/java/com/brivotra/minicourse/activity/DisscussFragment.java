/*
 * Shows and posts comments for one video. newInstance puts the video and author IDs into the
 * arguments only when author_ID is given, and onCreateView uses their presence to show either the
 * comment list with its input bar or just a title. Loading, paging and posting go through
 * HttpUtil. Its callbacks update newComments and send a numbered Message to mControl, whose
 * handleMessage changes the list state, the adapter and the input. Replies use floorOne and
 * toUser, which are set when a comment row is tapped and sent with the next post. isFace tracks
 * whether the emoticon panel is showing.
 */
package com.brivotra.minicourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brivotra.minicourse.adapter.CommentAdapter;
import com.brivotra.minicourse.api.OnCommentListener;
import com.brivotra.minicourse.api.OnHttpListener;
import com.brivotra.minicourse.api.OnListListener;
import com.brivotra.minicourse.api.OnMyClickListener;
import com.brivotra.minicourse.bean.NewComment;
import com.brivotra.minicourse.util.FaceUtil;
import com.brivotra.minicourse.util.HttpUtil;
import com.brivotra.minicourse.util.MySharedPreferences;
import com.brivotra.minicourse.view.FaceView;
import com.brivotra.minicourse.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DisscussFragment extends Fragment {

	/** 自定义的工具类 */
	private FaceUtil faceUtil;
	/** 评论列表 */
	private MyListView myListView;

	private EditText contentEt;
	private Button sendBtn;
	private ImageView faceIv;
	/** 评论列表适应器 */
	private CommentAdapter commentAdapter;

	/** 信息集合 */
	private List<NewComment> newComments;
	/** 是否点击表情 */
	private boolean isFace;
	/** 表情布局 */
	private RelativeLayout faceRlyLayout;
	/** 上下文对象 */
	private Context context;
	/** 评论框LinearLayout */
	private LinearLayout commentLly;

	/** 盖楼楼层号 */
	private int floorOne = 0;
	/** 回复的用户 */
	private int toUser;
	/** 日志标识 */
	private static final String TAG = null;

	private TextView tv_title;

	/**
	 * Static, so it is shared by all instances. onCreateView recomputes it from the arguments, and
	 * that value decides the layout.
	 */
	private static Boolean isLand = false;

	/**
	 * Arguments are attached only for a non-null author_ID, which must parse as an int. With null,
	 * getArguments stays null and the fragment shows only its title.
	 */
	public static DisscussFragment newInstance(int id, String author_ID,
			LayoutInflater inflater, Context context) {
		DisscussFragment dFragment = new DisscussFragment();
		// onCreateView replaces this context with getActivity().
		dFragment.context = context;
		if (author_ID == null) {
			isLand = false;
		} else {
			isLand = true;
			int authorId = Integer.parseInt(author_ID);
			Bundle bundle = new Bundle();
			bundle.putInt("videoID", id);
			bundle.putInt("author_ID", authorId);
			dFragment.setArguments(bundle);
		}
		return dFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_discuss, container, false);
		context = getActivity();
		initView(view);
		// Arguments exist only when newInstance was given an author, so their presence stands for
		// a logged-in user.
		isLand = getArguments() != null;

		if (!isLand) {
			// 隐藏评论列表（未登录用户）
			myListView.setVisibility(View.GONE);
			commentLly.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);

		} else {
			// 显示评论列表（已登录用户）
			myListView.setVisibility(View.VISIBLE);
			commentLly.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			newComments = new ArrayList<NewComment>();
			// Tapping a row stores that comment's floor and user. The next send is then a reply to
			// them, and the input hint shows the name.
			commentAdapter = new CommentAdapter(context, newComments,
					new OnCommentListener() {

						@Override
						public void OnClick(int one, int two, String name) {
							floorOne = one;
							toUser = two;
							contentEt.setHint("回复" + name);
						}
					});

			myListView.setAdapter(commentAdapter);
			myListView.setOnListListener(onListListener);
			myListView.setState(2);
		}
		return view;
	}
	

	/** 初始化view */
	private void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.discuss_title_tv);
		myListView = (MyListView) view.findViewById(R.id.discuss_listView);
		faceIv = (ImageView) view.findViewById(R.id.comment_brow_iv);
		contentEt = (EditText) view.findViewById(R.id.comment_content_et);
		sendBtn = (Button) view.findViewById(R.id.comment_send_btn);
		commentLly = (LinearLayout) view.findViewById(R.id.comment_lly);
		faceRlyLayout = (RelativeLayout) view
				.findViewById(R.id.trip_made_face_rly);
		faceUtil = new FaceUtil(context);
		// Picking a face inserts its string form into contentEt through FaceUtil.
		new FaceView(faceRlyLayout, context, new OnMyClickListener() {

			@Override
			public void onClick(Object face) {
				faceUtil.insertFace(contentEt, face + "");
			}
		});
		faceIv.setOnClickListener(onClickListener);
		sendBtn.setOnClickListener(onClickListener);
		contentEt.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_brow_iv:
				setFaceState();
				break;

			case R.id.comment_send_btn:
				setMsg();
				break;
			// isFace is forced to true first, so setFaceState always takes its hide branch and
			// closes the panel when the input is tapped.
			case R.id.comment_content_et:
				isFace = true;
				setFaceState();
				break;
			}
		}

	};

	private void setMsg() {
		// Only an exactly empty string is rejected, so text made only of whitespace is still sent.
		if (contentEt.getText().toString().equals("")) {
			Toast.makeText(context, "消息不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String toUserID;
			// A floorOne of 0 means a new top-level comment, and the "to" user is then the
			// sender's own student ID.
			if (floorOne == 0) {
				toUserID = new MySharedPreferences(context).getStudent()
						.getId() + "";
			} else {
				toUserID = toUser + "";
			}

			String url = "http://courses.example/comment_insert.action";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// getArguments is non-null here because the input bar is visible only when arguments
			// exist.
			params.add(new BasicNameValuePair("course", getArguments().getInt(
					"videoID")
					+ ""));
			params.add(new BasicNameValuePair("send",
					new MySharedPreferences(context).getStudent().getId() + ""));
			params.add(new BasicNameValuePair("to", toUserID + ""));
			params.add(new BasicNameValuePair("one", floorOne + ""));
			params.add(new BasicNameValuePair("content", contentEt.getText()
					+ ""));

			new HttpUtil(params, url, new OnHttpListener() {

				@Override
				public void onSuccessListener(String result) {
					// Only the exact reply "1" counts as success. Any other reply sends no
					// message, so the text and floorOne stay as they were.
					if (result.equals("1")) {
						floorOne = 0;
						Message msg = new Message();
						msg.what = 5;
						mControl.sendMessage(msg);
					}
				}

				@Override
				public void onErrorListener(String error) {
					Message msg = new Message();
					msg.what = 3;
					mControl.sendMessage(msg);
				}
			});

			if (isFace) {
				setFaceState();
			}
		}

	}

	/**
	 * 点击时候的状态
	 * 
	 */
	private void setFaceState() {
		// isFace true hides the panel. Otherwise the panel is shown and the soft keyboard is
		// hidden so the two don't overlap.
		if (isFace) {
			isFace = false;
			faceRlyLayout.setVisibility(View.GONE);
		} else {
			try {
				faceRlyLayout.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0); // 强制隐藏键盘
				}
				isFace = true;
			} catch (Exception e) {

			}
		}
	}

	private OnListListener onListListener = new OnListListener() {

		@Override
		public void onRefreshListener() {
			refreshList();

		}

		@Override
		public void onLoadMoreListener() {
			loadMoreList();

		}

	};

	/** 刷新评论内容 */
	private void refreshList() {
		// Always fetches the first page for the video. The result replaces newComments rather than
		// appending to it.
		String urlString = "http://courses.example/comment_select.action?course="
				+ getArguments().getInt("videoID");
		Log.e(TAG, "刷新评论url：" + urlString);
		new HttpUtil(urlString , new OnHttpListener() {
			@Override
			public void onSuccessListener(String result) {
				Gson gson = new Gson();
				newComments = gson.fromJson(result,
						new TypeToken<List<NewComment>>() {
						}.getType());
				// Gson gives null for an empty body, so an empty list is used instead and later
				// size checks still work.
				if (newComments == null) {
					newComments = new ArrayList<NewComment>();
				}

				Message msg = new Message();
				msg.what = 1;
				mControl.sendMessage(msg);
			}

			@Override
			public void onErrorListener(String error) {
				Message msg = new Message();
				msg.what = 3;
				mControl.sendMessage(msg);
			}

		});
	}

	/** 加载更多 */
	private void loadMoreList() {
		// The last loaded comment's floorOne is the paging cursor, so at least one comment must
		// already be loaded; get(-1) on an empty list throws.
		String urlString = "http://courses.example/comment_select.action?course="
				+ getArguments().getInt("videoID") + "&one="
				+ newComments.get(newComments.size() - 1).getFloorOne();
		Log.e(TAG, "刷新评论url：" + urlString);
		new HttpUtil(urlString, new OnHttpListener() {

			@Override
			public void onSuccessListener(String result) {
				Message msg = new Message();
				List<NewComment> moreComments = new ArrayList<NewComment>();
				// A reply of "-1" means there are no further comments.
				if (result.equals("-1")) {
					moreComments = new ArrayList<NewComment>();
				} else {

					Gson gson = new Gson();
					moreComments = gson.fromJson(result,
							new TypeToken<List<NewComment>>() {
							}.getType());
				}

				if (moreComments != null) {
					newComments.addAll(moreComments);
					msg.what = 2;
					// A page holds 25 comments. A full page of 25 sends 2, which allows more
					// loading, while 10 sends 4, which marks the end.
					if (moreComments.size() < 25) {
						msg.what = 4;
					}
				} else {
					msg.what = 4;
				}

				mControl.sendMessage(msg);
			}

			@Override
			public void onErrorListener(String error) {
				Message msg = new Message();
				msg.what = 3;
				mControl.sendMessage(msg);
			}

		});

	}

	/** HANDLER */
	@SuppressLint("HandlerLeak")
	private Handler mControl = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				myListView.setState(3);
				// Message 1 follows refreshList, which replaced newComments with a new list
				// object. The adapter is rebuilt because the old adapter still holds the previous
				// list.
				commentAdapter = new CommentAdapter(context,
						newComments, new OnCommentListener() {

							@Override
							public void OnClick(int one, int two, String name) {
								floorOne = one;
								toUser = two;
								contentEt.setHint("回复" + name);
							}
						});

				myListView.setAdapter(commentAdapter);
				myListView.setOnListListener(onListListener);
				// The same 25-per-page rule decides whether the list offers loading more floors.
				if (newComments.size() < 25) {
					myListView.setIsFloorHaveMore(false);
				} else {
					myListView.setIsFloorHaveMore(true);
				}

				break;
			// Messages 2 and 4 follow loadMoreList, which appended to the same list object, so
			// notifying the existing adapter is enough.
			case 2:
				myListView.setState(3);
				commentAdapter.notifyDataSetChanged();
				break;
			case 3:
				myListView.setState(3);
				Toast.makeText(context, "请求失败！", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				myListView.setState(3);
				commentAdapter.notifyDataSetChanged();
				myListView.setIsFloorHaveMore(false);
				break;

			// Message 5 follows a successful post. It clears the input and sets the list back to
			// state 2, as at setup.
			case 5:
				contentEt.setText("");
				myListView.setState(2);
				break;
			default:
				break;
			}
		};
	};
}

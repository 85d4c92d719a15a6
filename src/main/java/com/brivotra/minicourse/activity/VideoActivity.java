/*
 * Plays one course video with four tabbed pages beneath it, and switches between a portrait view
 * and a full-screen landscape player. onCreate runs its setup in a fixed order: it measures the
 * tab cursor, reads the intent extras and starts a background fetch of the video address, captures
 * the Vitamio player and its layout sizes, and then builds the pager and its four fragments. The
 * fetched address reaches the player through the shared path field. A double tap toggles the
 * layout and records the playback position in a static field.
 */
package com.brivotra.minicourse.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.adapter.ViewPagerAdapter;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.tool.ConnectInternet;
import com.brivotra.minicourse.util.MySharedPreferences;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoActivity extends FragmentActivity {

	private int id;// 视频id
	private int classID;// 班级ID
	private TextView tv_introduction, tv_practice, tv_discuss, tv_about;// 标题
	private ViewPager mViewPager;
	private ViewPagerAdapter mPagerAdapter;
	private ImageView cursor;// 动画图片
	private LinearLayout else_ll;// 除掉播放器的部分
	private FrameLayout player_ll;// 播放器
	private RelativeLayout title_ll;
	/**
	 * Set by InitImageView. MyOnPageChangeListener derives all of its cursor positions from this
	 * value and bmpW.
	 */
	private int offset = 0;// 初始偏移量
	private int bmpW;// 游标图片宽度
	private int currIndex = 0;// 当前页卡编号
	private TextView tv_title;

	private ArrayList<Fragment> fragmentsList;
	private String videoID;
	private VideoView mVideoView;

	private GestureDetector mGestureDetector;
	private String videoName;

	/**
	 * These hold the player sizes from before the switch to full screen, so the landscape branch
	 * of onDoubleTap can put them back.
	 */
	private int player_height;// 播放器宽高
	private int player_width;

	/**
	 * Static, so every instance of this activity shares it. Each double tap overwrites it with the
	 * position read after pausing.
	 */
	private static long playLength = 0;

	private LinearLayout layoutVideo_ll;
	private int player_layout_height;
	private int player_layout_width;

	/**
	 * Written by HttpUrlAsyncTask's background work and read in onPostExecute. It stays null when
	 * the fetch fails.
	 */
	private String path = null;
	private HttpUrlAsyncTask mHttpUrlAsyncTask;

	private static final String TAG = "VideoActivity(视频播放？)";
	private String videoIntroduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature request must come before setContentView. The order of the four init
		// calls matters, because the page listener built in InitViewPager reads offset and bmpW,
		// which are set in InitImageView.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vidoe);
		InitImageView();
		initView();
		initVideo();
		InitViewPager();
	}

	// 初始化游标图片
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a screen 1080 pixels wide with a 60-pixel cursor gives offset (270 - 60) /
		// 2 = 105, which centres the cursor under the first of four equal tabs.
		int screenW = dm.widthPixels;
		// 计算偏移量
		offset = (screenW / 4 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initView() {
		Intent intent = getIntent();
		videoID = intent.getStringExtra("videoID");
		videoName = intent.getStringExtra("videoName");
		videoIntroduce = intent.getStringExtra("introduce");
		// Throws NumberFormatException when the videoID extra is missing or not numeric. classID
		// falls back to 85 when its extra is absent.
		id = Integer.parseInt(videoID);
		classID = intent.getIntExtra("classID", 85);
		Log.i(TAG, "classID = "+classID);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		tv_about = (TextView) findViewById(R.id.video_title_about_text);
		tv_discuss = (TextView) findViewById(R.id.video_title_discuss_text);
		tv_introduction = (TextView) findViewById(R.id.video_tilte_introduction_text);
		tv_practice = (TextView) findViewById(R.id.video_title_practice_text);
		// The click indices match the fragment order in InitViewPager: introduction 0, practice 1,
		// discuss 2, about 3.
		tv_about.setOnClickListener(new MyOnClickListener(3));
		tv_discuss.setOnClickListener(new MyOnClickListener(2));
		tv_introduction.setOnClickListener(new MyOnClickListener(0));
		tv_practice.setOnClickListener(new MyOnClickListener(1));
		tv_title = (TextView) findViewById(R.id.video_title);
		tv_title.setText(videoName);
		// The task is started before initVideo runs. Its onPostExecute is posted to the main
		// thread, so it cannot run until onCreate has returned and mVideoView has been assigned.
		mHttpUrlAsyncTask = new HttpUrlAsyncTask();
		mHttpUrlAsyncTask.execute();
	}

	private void InitViewPager() {
		SharedPreferences mSharePre = getSharedPreferences("Land",
				Context.MODE_PRIVATE);
		// This may be null when no student is stored; that null is passed on to the practice and
		// discuss fragments.
		String author_ID = getUserID();

		Boolean isTeacher = mSharePre.getBoolean("isTeacher", false);
		Log.i(TAG, "author_ID = "+author_ID);
		mViewPager = (ViewPager) findViewById(R.id.video_vPager);
		fragmentsList = new ArrayList<Fragment>();
		Fragment introfragment = IntroductionFragment.newInstance(videoIntroduce,videoName);
		Fragment pFragment = PracticeFragment.newInstance(isTeacher, id,
				classID,author_ID,getLayoutInflater());
		Fragment dFragment = DisscussFragment.newInstance(id,author_ID,getLayoutInflater(),this);
		Fragment aFragment = AboutFragment.newInstance(classID,getLayoutInflater());
		fragmentsList.add(introfragment);
		fragmentsList.add(pFragment);
		fragmentsList.add(dFragment);
		fragmentsList.add(aFragment);
		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
				fragmentsList);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initVideo() {
		// If the Vitamio check fails, this returns early and leaves mVideoView and all layout
		// fields below unset.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		MediaController mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);
		Log.i(TAG, "initVideo playLength=" + playLength);
		else_ll = (LinearLayout) findViewById(R.id.video_else_ll);
		player_ll = (FrameLayout) findViewById(R.id.video_player_ll);
		title_ll = (RelativeLayout) findViewById(R.id.video_title_ll);
		layoutVideo_ll = (LinearLayout) findViewById(R.id.videoView_ll);
		// These are the layout parameter values, which may be match or wrap constants rather than
		// pixels. They are the sizes restored by the first landscape-to-portrait double tap.
		player_height = player_ll.getLayoutParams().height;
		player_width = player_ll.getLayoutParams().width;
		player_layout_height = layoutVideo_ll.getLayoutParams().height;
		player_layout_width = layoutVideo_ll.getLayoutParams().width;
		Display display = getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();
		RelativeLayout.LayoutParams param = (LayoutParams) else_ll
				.getLayoutParams();
		// The area below the player gets half the screen height, for example 960 on a
		// 1920-pixel-tall display.
		param.height = screenHeight / 2;
		else_ll.setLayoutParams(param);
		else_ll.requestLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mVideoView != null)
			mVideoView.setVideoLayout(1, 0);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the gesture detector handles the event, such as a double tap, this returns false;
		// otherwise it defers to the default handling.
		return mGestureDetector.onTouchEvent(event) ? false : super
				.onTouchEvent(event);
	}

	private String getUserID() {
		// 是否登录过
		SharedPreferences mSharedPreferences = getSharedPreferences("Land",
				Context.MODE_PRIVATE);
		// This value is only logged. The id that is returned comes from the stored Student
		// instead.
		String user = mSharedPreferences.getString("author_id", null);
		Log.i("TAG", "author_id = " + user);
		MySharedPreferences mPreferences = new MySharedPreferences(this);
		Student mStudent = mPreferences.getStudent();
		String u_id = null;
		if (mStudent != null) {
			// Converts the numeric student id to a string. The result stays null when no student
			// has been saved.
			u_id = mStudent.getId() + "";
		}
		return u_id;
	}

	private class MyGestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LayoutParams params = (LayoutParams) player_ll.getLayoutParams();
			// In portrait, the current sizes are saved first, then the player is stretched to fill
			// the parent, the other panels are hidden, and landscape is requested.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mVideoView.resume();
				else_ll.setVisibility(View.GONE);
				title_ll.setVisibility(View.GONE);
				player_height = params.height;
				player_width = params.width;
				player_layout_height = layoutVideo_ll.getLayoutParams().height;
				player_layout_width = layoutVideo_ll.getLayoutParams().width;
				// Only the FILL_PARENT constant is written here, so an already filled side is left
				// unchanged.
				if (params.height != LayoutParams.FILL_PARENT) {
					params.height = LayoutParams.FILL_PARENT;
				}
				if (params.width != LayoutParams.FILL_PARENT) {
					params.width = LayoutParams.FILL_PARENT;
				}
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);
				params.topMargin = 0;
				params.bottomMargin = 0;
				player_ll.setLayoutParams(params);
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) layoutVideo_ll
						.getLayoutParams();
				// The inner video container takes the same FILL_PARENT values as the outer frame.
				p.height = params.height;
				p.width = params.width;
				layoutVideo_ll.setLayoutParams(p);
				mVideoView.setVideoLayout(1, 0);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mVideoView.pause();
				// The position is read after pause, so playLength keeps where playback stopped at
				// this toggle.
				playLength = mVideoView.getCurrentPosition();
				Log.i(TAG, "length1 = " + playLength);
			} else {
				// In landscape, the panels are shown again and the sizes and top margin from
				// before full screen are restored, then portrait is requested.
				else_ll.setVisibility(View.VISIBLE);
				title_ll.setVisibility(View.VISIBLE);
				mVideoView.resume();
				// This restores the sizes saved by the portrait branch, or those of the layout
				// until that branch has run once.
				params.height = player_height;
				params.width = player_width;
				params.topMargin = 10;
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) layoutVideo_ll
						.getLayoutParams();
				p.height = player_layout_height;
				p.width = player_layout_width;
				layoutVideo_ll.setLayoutParams(p);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				player_ll.setLayoutParams(params);
				mVideoView.pause();
				playLength = mVideoView.getCurrentPosition();
				Log.i(TAG, "length2 = " + playLength);
			}
			return true;
		}

	}

	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * The page index this tab selects in mViewPager.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			super();
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * These are computed once, when InitViewPager creates the listener. With the example
		 * above, one = 105 * 2 + 60 = 270 (one tab width), two = 540 and three = 810.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three = one * 3;

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Each case animates the cursor from the x offset of the previous page, currIndex, to
			// the x offset of the new page.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			}
			// This is updated before the animation starts, so the next selection animates from
			// this page.
			currIndex = position;
			// The animation moves the view without changing its layout position, so fill-after is
			// what keeps the cursor under the selected tab.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Runs on the main thread once the background fetch returns. Its result argument is always
		 * null, so it works only from the path field.
		 */
		@Override
		protected void onPostExecute(String result) {
			// 未取到地址时不播放
			if (path != null && !path.equals("")) {
				// Any exception from setting the path or quality is caught here, so a bad address
				// leaves the player empty.
				try {
					mVideoView.setVideoPath(path);
					mVideoView
							.setVideoQuality(16);
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Asks the service for the video URL by the numeric id parsed in initView. The
				// reply is parsed as a JSON object with a vURL string.
				ConnectInternet mInternet = new ConnectInternet(
						"getVideoUrlById", id);
				String mSoapObjectString = mInternet.getObjectString();
				JSONObject mJsonObject = new JSONObject(mSoapObjectString);
				// Next the value loses its first character. replaceFirst treats "." as a regular
				// expression matching any character, so whatever comes first is dropped before the
				// server prefix is added.
				String url = (String) mJsonObject.get("vURL");
				// 去除最前面的一个字符（“.”）
				url = url.replaceFirst(".", "");
				url = "http://course-server.example/" + url;
				// path is assigned only when every step above succeeds. Any exception leaves it
				// null, so onPostExecute skips playback.
				path = url;
			} catch (Exception e) {
			}
			return null;
		}

	}

}

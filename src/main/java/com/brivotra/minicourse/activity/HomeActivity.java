/*
 * Hosts the app's main screen: a left slider menu beside a right-hand frame. The frame shows one
 * embedded activity at a time, started through the ActivityGroup's LocalActivityManager and
 * swapped whenever a menu row is clicked. onCreate binds views and listeners, then opens the
 * course list page. onStart re-reads the stored Student each time the screen returns and switches
 * between a login row and a profile row with head image, name and number. Tapping the head image
 * opens a gallery picker whose result arrives in onActivityResult, and a second back press within
 * two seconds ends the process.
 */
package com.brivotra.minicourse.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.minicourse.R;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.util.ImgUtil;
import com.brivotra.minicourse.util.LoadHeadPPW;
import com.brivotra.minicourse.util.MySharedPreferences;
import com.brivotra.minicourse.util.PathUtil;
import com.brivotra.minicourse.util.ShowImgUtil;
import com.brivotra.minicourse.view.LeftSliderLayout;

import java.io.FileInputStream;
import java.io.IOException;

//主页
public class HomeActivity extends ActivityGroup implements View.OnClickListener {
	private LeftSliderLayout leftSliderLayout;

	private RelativeLayout btn_class_allclass, btn_myself_aboutme, btn_set,
			btn_exit, btn_question, btn_myself_notice, btn_land, btn_info;

	private TextView rightbody_top_title, nameTv, snoTv;

	private FrameLayout right_body;

	private ImageView headIv;

	/**
	 * Time in milliseconds of the last back press that showed the exit prompt; starting at zero
	 * means the first press is always more than 2000 ms later.
	 */
	private long exitTime = 0;

	private Boolean menu_isOpen = false;

	/**
	 * Request code that ties the gallery picker started from headIv to the branch handled in
	 * onActivityResult.
	 */
	protected static final int IMAGE_REQUEST_CODE = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because once the content is set
		// the window is already built and the call is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);

		// initView must come before setListener and startAllClass, since both use the fields it
		// assigns from the layout.
		initView();
		setListener();

		// 启动所有课程的activity
		startAllClass();

	}

	// 启动所有课程的activity
	private void startAllClass() {
		rightbody_top_title.setText("All Classes");
		Intent intent_allclass = new Intent(getApplicationContext(),
				AllClassListActivity.class);
		// Clearing the frame first keeps only the newly started page's decor view inside
		// right_body. Every page in this class is started under the same id "1", so the latest one
		// takes that id's place in the local activity manager.
		right_body.removeAllViews();
		right_body.addView(getLocalActivityManager()
				.startActivity("1", intent_allclass).getDecorView());
	}

	private void initView() {

		right_body = (FrameLayout) findViewById(R.id.miniCourse_right_body);

		leftSliderLayout = (LeftSliderLayout) findViewById(R.id.main_slider_layout);
		leftSliderLayout.enableSlide(true);
		rightbody_top_title = (TextView) findViewById(R.id.miniCourse_righttop_title);

		btn_class_allclass = (RelativeLayout) findViewById(R.id.minicourse_class_allclass);
		btn_myself_aboutme = (RelativeLayout) findViewById(R.id.minicourse_myself_aboutme);
		btn_myself_notice = (RelativeLayout) findViewById(R.id.minicourse_myself_notice);
		btn_exit = (RelativeLayout) findViewById(R.id.minicourse_tool_exit);
		btn_set = (RelativeLayout) findViewById(R.id.minicourse_tool_set);
		btn_question = (RelativeLayout) findViewById(R.id.minicourse_class_locality);
		btn_land = (RelativeLayout) findViewById(R.id.minicourse_land);

		btn_info = (RelativeLayout) findViewById(R.id.my_info_rly);
		headIv = (ImageView) findViewById(R.id.my_info_head_iv);
		nameTv = (TextView) findViewById(R.id.my_info_name_tv);
		snoTv = (TextView) findViewById(R.id.user_num_tv);
		// The profile row opens StudentInfoActivity as a normal full-screen activity, not inside
		// right_body.
		btn_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, StudentInfoActivity.class));

			}
		});
		headIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery,
						IMAGE_REQUEST_CODE);
			}
		});

	}

	/**
	 * Runs each time the screen becomes visible again, including after LoginActivity finishes, so
	 * a fresh login shows without restarting this activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!getIsLanded()) {
			btn_land.setVisibility(View.VISIBLE);
			btn_info.setVisibility(View.GONE);
		} else {
			btn_land.setVisibility(View.GONE);
			btn_info.setVisibility(View.VISIBLE);
			// Only reached when getIsLanded found a stored Student. The head path is appended to
			// the server base address before ShowImgUtil loads it into headIv, and appending ""
			// turns name and number into text, so a null name shows as null.
			Student student = new MySharedPreferences(HomeActivity.this).getStudent();

			new ShowImgUtil(HomeActivity.this, headIv, "http://course.example/" + student.getHead(),
					true);
			nameTv.setText(student.getName() + "");
			snoTv.setText(student.getSno() + "");
		}
	}

	/**
	 * Logged-in state is not kept in a field; it is the presence of a Student saved by
	 * LoginActivity through MySharedPreferences, read fresh on each call.
	 */
	private Boolean getIsLanded() {
		return new MySharedPreferences(HomeActivity.this).getStudent() != null;
	}

	private void setListener() {

		btn_class_allclass.setOnClickListener(this);
		btn_myself_aboutme.setOnClickListener(this);
		btn_myself_notice.setOnClickListener(this);
		btn_exit.setOnClickListener(this);

		btn_set.setOnClickListener(this);
		btn_question.setOnClickListener(this);
		btn_land.setOnClickListener(this);

	}

	/**
	 * Each page case sets the title and starts its page with FLAG_ACTIVITY_CLEAR_TOP under id "1".
	 * It then puts the decor view into right_body and closes the slider. The login row instead
	 * launches LoginActivity on top, the exit row ends the process, and unlisted ids do nothing.
	 */
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.minicourse_land:
			Intent intent_land = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent_land);
			break;
		case R.id.minicourse_class_allclass:
			rightbody_top_title.setText("所有课程");
			Intent intent_allclass = new Intent(getApplicationContext(),
					AllClassListActivity.class);
			intent_allclass.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			right_body.removeAllViews();
			right_body.addView(getLocalActivityManager()
					.startActivity("1", intent_allclass).getDecorView());
			leftSliderLayout.close();
			break;
		case R.id.minicourse_class_locality:
			rightbody_top_title.setText("所有习题");
			Intent intent_question = new Intent(getApplicationContext(),
					AboutQuestionActivity.class);
			intent_question.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			right_body.removeAllViews();
			right_body.addView(getLocalActivityManager().startActivity("1",
					intent_question).getDecorView());
			leftSliderLayout.close();
			break;
		case R.id.minicourse_myself_aboutme:
			rightbody_top_title.setText("与我相关");
			Intent intent_myself_message = new Intent(getApplicationContext(),
					AdoutMeActivity.class);
			intent_myself_message.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			right_body.removeAllViews();
			right_body.addView(getLocalActivityManager()
					.startActivity("1", intent_myself_message).getDecorView());
			leftSliderLayout.close();
			break;
		case R.id.minicourse_myself_notice:
			rightbody_top_title.setText("消息通知");
			Intent intent_myself_notice = new Intent(getApplicationContext(),
					NoticeActivity.class);
			intent_myself_notice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			right_body.removeAllViews();
			right_body.addView(getLocalActivityManager()
					.startActivity("1", intent_myself_notice).getDecorView());
			leftSliderLayout.close();
			break;
		case R.id.minicourse_tool_set:

			rightbody_top_title.setText("设置");
			Intent intent_set = new Intent(getApplicationContext(), SetActivity.class);
			intent_set.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			right_body.removeAllViews();
			right_body.addView(getLocalActivityManager().startActivity("1", intent_set)
					.getDecorView());
			leftSliderLayout.close();
			break;

		case R.id.minicourse_tool_exit:
			// finish followed by System.exit(0) closes this screen and then ends the whole
			// process, including the embedded pages.
			finish();
			System.exit(0);
			break;
		}
	}

	/**
	 * Example: with exitTime 0, a back press at 10000 ms is 10000 ms later, so the toast shows,
	 * exitTime becomes 10000 and the slider opens if closed. A second press at 11500 ms is only
	 * 1500 ms later, so the app exits. Back-key ACTION_UP and every other event go to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) // 如果两次按键时间间隔大于2秒，则不退出
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis(); // 更新exitTime的值
				menu_isOpen = leftSliderLayout.isOpened();
				if (!menu_isOpen) {
					leftSliderLayout.open();
					menu_isOpen = true;
				}
			} else {
				finish();
				System.exit(0);
			}
		} else {
			handled = super.dispatchKeyEvent(event);// 其余事件交给父类处理
		}

		return handled;
	}

	/**
	 * Only IMAGE_REQUEST_CODE with non-null data is handled. The picked Uri is turned into a
	 * Bitmap and handed to LoadHeadPPW together with a listener it can call later.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (data != null) {
				new LoadHeadPPW(HomeActivity.this, new ImgUtil().uri2Bitmap(HomeActivity.this,
						data.getData()), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The listener reads back chche_head_img.png from PathUtil's image
							// cache path, so that file has to exist there before the listener
							// runs. The image is decoded, cut to a circle at size 250 and shown in
							// headIv. If opening fails, the IOException is only printed and headIv
							// keeps its old image.
							FileInputStream fis = new FileInputStream(new PathUtil()
									.getImgCachePath()
									+ "/chche_head_img.png");
							Bitmap bitmap = BitmapFactory.decodeStream(fis);
							headIv.setImageBitmap(new ImgUtil().createCircleImage(bitmap, 250));
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;
		}
	}

}

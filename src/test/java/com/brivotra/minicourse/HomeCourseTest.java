/*
 * Robolectric tests for the home screen, the course list and a course page. They check the
 * slide-out menu, the body activity hosted through the LocalActivityManager, the stored-student
 * header and exiting. They also check that courses are shown and saved to the Spinner preferences
 * and that the extras reach ClassActivity and VideoActivity. expectExit turns System.exit into an
 * exception, so exit paths can be tested without stopping the JVM.
 */
package com.brivotra.minicourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.minicourse.activity.AboutQuestionActivity;
import com.brivotra.minicourse.activity.AdoutMeActivity;
import com.brivotra.minicourse.activity.AllClassListActivity;
import com.brivotra.minicourse.activity.ClassActivity;
import com.brivotra.minicourse.activity.HomeActivity;
import com.brivotra.minicourse.activity.NoticeActivity;
import com.brivotra.minicourse.activity.SetActivity;
import com.brivotra.minicourse.activity.VideoActivity;
import com.brivotra.minicourse.util.MySharedPreferences;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Home screen, course list and course page against the server stand-in. */
public class HomeCourseTest extends AppTestBase {

    /** Runs action and expects it to end in System.exit(0), which is caught here. */
    private static void expectExit(Runnable action) {
        // Every permission is allowed except exit, which throws with the status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only when the action returned without calling exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests run without the manager, even when the assertion
            // fails.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void homeMenuSwitchesTheBodyAndShowsTheLoggedInStudent() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The menu is the first child of the slider layout and starts INVISIBLE.
        View menu = ((ViewGroup) home.findViewById(R.id.main_slider_layout)).getChildAt(0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.minicourse_land).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.my_info_rly).getVisibility());
        assertEquals("All Classes", text(home.getWindow().getDecorView(), R.id.miniCourse_righttop_title));
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof AllClassListActivity);
        // A letter key is not consumed and produces no toast.
        assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        assertEquals(View.INVISIBLE, menu.getVisibility());

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The three arrays are paired by index: clicking a row must set that title and host that
        // activity in the body.
        int[] rows = {R.id.minicourse_class_locality, R.id.minicourse_myself_aboutme, R.id.minicourse_myself_notice,
                R.id.minicourse_tool_set, R.id.minicourse_class_allclass};
        String[] titles = {"所有习题", "与我相关", "消息通知", "设置", "所有课程"};
        Class<?>[] bodies = {AboutQuestionActivity.class, AdoutMeActivity.class, NoticeActivity.class,
                SetActivity.class, AllClassListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(home.findViewById(rows[i]));
            assertEquals(titles[i], text(home.getWindow().getDecorView(), R.id.miniCourse_righttop_title));
            Activity body = home.getLocalActivityManager().getCurrentActivity();
            assertEquals(bodies[i], body.getClass());
            ViewGroup frame = home.findViewById(R.id.miniCourse_right_body);
            // The hosted activity's decor view must be the body frame's first child.
            assertEquals(body.getWindow().getDecorView(), frame.getChildAt(0));
        }
        // After 400 ms of main-looper time the menu must be hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, menu.getVisibility());

        new MySharedPreferences(home).setStudent(new com.google.gson.Gson().fromJson(
                post("http://course.example/student_login.action", "sno=2012001&password=123456"),
                com.brivotra.minicourse.bean.Student.class));
        HomeActivity loggedIn = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, loggedIn.findViewById(R.id.minicourse_land).getVisibility());
        assertEquals("张三", text(loggedIn.getWindow().getDecorView(), R.id.my_info_name_tv));
        assertEquals("2012001", text(loggedIn.getWindow().getDecorView(), R.id.user_num_tv));
        ImageView head = loggedIn.findViewById(R.id.my_info_head_iv);
        // Waits until the head image has been loaded and is 250 px wide.
        waitFor("the round head", () -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 250);
        // Clears the stored student so later tests start logged out.
        new MySharedPreferences(home).setStudent(null);
    }

    @Test
    public void backTwiceAndTheExitRowCloseTheApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first Back only shows a toast; the second must exit with status 0 and finish the
        // activity.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        expectExit(() -> home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(home.isFinishing());

        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The exit row in the menu leads to the same exit without the toast step.
        expectExit(() -> other.findViewById(R.id.minicourse_tool_exit).performClick());
        assertTrue(other.isFinishing());
    }

    @Test
    public void courseListShowsTheCoursesSavesThemAndOpensOne() {
        // Destroying a list screen that was only created must leave its dialog not showing.
        Robolectric.buildActivity(AllClassListActivity.class).create().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AllClassListActivity list = Robolectric.buildActivity(AllClassListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.allClassList_listView);
        // Waits until the adapter is set and holds the three courses from the server.
        waitFor("the courses", () -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("课程名称: Android开发基础", text(row, R.id.allClassList_item_classNametv));
        assertEquals("课程编号： 2", text(row, R.id.allClassList_item_classNumbertv));
        assertEquals("授课教师: 李老师", text(row, R.id.allClassList_item_teacherNametv));
        assertEquals("更新时间: 2015-03-05 10:30:00", text(row, R.id.allClassList_item_classTimetv));
        // The list saves each course's number and name to the Spinner preferences under
        // index-suffixed keys, with the total under size.
        SharedPreferences spinner = list.getSharedPreferences("Spinner", 0);
        assertEquals(3, spinner.getInt("size", 0));
        assertEquals("3", spinner.getString("argNum2", null));
        assertEquals("数据结构", spinner.getString("argName2", null));

        // Opening the second course passes its fields as string extras to ClassActivity.
        listView.performItemClick(row, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ClassActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("classID"));
        assertEquals("Android开发基础", intent.getStringExtra("className"));
        assertEquals("李老师", intent.getStringExtra("teacherName"));
        assertEquals("2015-03-05 10:30:00", intent.getStringExtra("updataTime"));
        assertEquals("./course2.png", intent.getStringExtra("link"));
    }

    @Test
    public void coursePageListsChaptersWithVideosAndMarksTheOpenedPart() {
        Intent intent = new Intent().putExtra("classID", "1").putExtra("className", "Java程序设计")
                .putExtra("teacherName", "王老师").putExtra("updataTime", "2015-03-01 09:00:00")
                .putExtra("link", "./course1.png");
        ClassActivity course = Robolectric.buildActivity(ClassActivity.class, intent).setup().get();
        assertEquals("Java程序设计", text(course.getWindow().getDecorView(), R.id.class_name_tv));
        assertEquals("王老师", text(course.getWindow().getDecorView(), R.id.class_teachername_tv));
        ExpandableListView chapters = course.findViewById(R.id.class_exlist);
        waitFor("the chapters", () -> chapters.getExpandableListAdapter() != null);
        assertEquals(2, chapters.getExpandableListAdapter().getGroupCount());
        // Both chapters must start expanded.
        assertTrue(chapters.isGroupExpanded(0) && chapters.isGroupExpanded(1));
        View group = chapters.getExpandableListAdapter().getGroupView(1, true, null, chapters);
        assertEquals("第二章 基本语法", text(group, R.id.class_group_name_tv));
        View part = chapters.getExpandableListAdapter().getChildView(0, 1, false, null, chapters);
        assertEquals("1.2 第一个程序", text(part, R.id.class_child_name_tv));
        // The watched marker starts hidden.
        assertEquals(View.GONE, part.findViewById(R.id.class_child_watched_tv).getVisibility());

        // Flat positions: chapter 1, its parts 1.1 and 1.2, chapter 2, ...
        chapters.performItemClick(part, 2, 0);
        Intent video = shadowOf(course).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("2", video.getStringExtra("videoID"));
        assertEquals("1.2 第一个程序", video.getStringExtra("videoName"));
        // classID arrives as the string "1" but is passed on as an int; the part has an empty
        // introduction.
        assertEquals(1, video.getIntExtra("classID", 0));
        assertEquals("", video.getStringExtra("introduce"));
        part = chapters.getExpandableListAdapter().getChildView(0, 1, false, null, chapters);
        // After opening, the same part is drawn with its watched marker visible.
        assertEquals(View.VISIBLE, part.findViewById(R.id.class_child_watched_tv).getVisibility());
    }
}

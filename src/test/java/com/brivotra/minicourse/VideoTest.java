/*
 * Checks VideoActivity as reached from a course's part list. It covers the video path the player
 * gets, the four ViewPager tabs, the double-tap full-screen toggle, the introduction page, the
 * practice quiz and the related-links page. open builds ClassActivity for a course id, waits for
 * the expandable list to load, clicks a flat position and returns the VideoActivity it starts. tab
 * clicks a tab label, asserts the pager page and waits for that fragment's view. Practice answers
 * are submitted to the server, and the wrong question ids are read back from it.
 */
package com.brivotra.minicourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivotra.minicourse.activity.ClassActivity;
import com.brivotra.minicourse.activity.VideoActivity;
import com.brivotra.minicourse.bean.Student;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The video screen: player, tabs, introduction, practice and related links. */
public class VideoTest extends AppTestBase {

    /** Opens course c and taps the part at flat position pos (chapter row 0, its parts 1 and 2). */
    private static VideoActivity open(int c, int pos) {
        ClassActivity course = Robolectric.buildActivity(ClassActivity.class,
                new Intent().putExtra("classID", "" + c)).setup().get();
        ExpandableListView parts = course.findViewById(R.id.class_exlist);
        // More than five flat rows means chapters and parts have loaded, so the click lands on a
        // loaded part row.
        waitFor("parts", () -> parts.getCount() > 5);
        parts.performItemClick(null, pos, 0);
        return startNext(course, VideoActivity.class).get();
    }

    /** Taps a tab text, checks the pager moved and returns that page's view. */
    private static View tab(VideoActivity video, int tabId, int page) {
        click(video.findViewById(tabId));
        ViewPager pager = video.findViewById(R.id.video_vPager);
        assertEquals(page, pager.getCurrentItem());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // The page's view exists only after its fragment is created, so the test waits for a
        // non-null view before returning it.
        waitFor("page " + page, () -> pages.getItem(page).getView() != null);
        return pages.getItem(page).getView();
    }

    private static void doubleTap(VideoActivity video) {
        // Events at t, t+60, t+120 and t+180 alternate DOWN (even i) and UP at one point (50, 50),
        // forming two taps 60 ms apart.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++)
            video.onTouchEvent(MotionEvent.obtain(t, t + 60 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void partPlaysItsUrlTabsShowPagesAndDoubleTapTogglesFullScreen() {
        VideoActivity video = open(1, 1);
        android.widget.VideoView player = video.findViewById(R.id.surface_view);
        // The path is set only once the part's data arrives, so the test waits before comparing
        // it.
        waitFor("video path", () -> shadowOf(player).getVideoPath() != null);
        assertEquals("http://course-server.example//video1.mp4", shadowOf(player).getVideoPath());
        assertEquals("1.1 Java简介", text(video.findViewById(R.id.video_title_ll), R.id.video_title));

        // Each label must move the pager to its own index: practice 1, discuss 2, about 3,
        // introduction 0.
        tab(video, R.id.video_title_practice_text, 1);
        tab(video, R.id.video_title_discuss_text, 2);
        tab(video, R.id.video_title_about_text, 3);
        tab(video, R.id.video_tilte_introduction_text, 0);

        View panel = video.findViewById(R.id.video_else_ll), title = video.findViewById(R.id.video_title_ll);
        View frame = video.findViewById(R.id.video_player_ll);
        // The portrait height of the player frame is kept to check that it is restored after
        // leaving full screen.
        int height = frame.getLayoutParams().height;
        // The first double tap hides the title and the lower panel, sets the frame height to -1
        // (MATCH_PARENT) and requests landscape.
        doubleTap(video);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(-1, frame.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        // The requested orientation does not change the configuration here, so the test switches
        // to landscape qualifiers itself before the second tap.
        RuntimeEnvironment.setQualifiers("+land");
        doubleTap(video);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(height, frame.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());

        VideoActivity turned = open(1, 1); // first double tap already in landscape
        doubleTap(turned);
        assertEquals(height, turned.findViewById(R.id.video_player_ll).getLayoutParams().height);
    }

    @Test
    public void introductionShowsThePartsTextOrNone() {
        // Part 1.1 has an introduction text, while 1.2 has none and shows the placeholder. Both
        // show the part title after the prefix.
        View page = tab(open(1, 1), R.id.video_tilte_introduction_text, 0);
        assertEquals("Java语言的历史、特点与开发环境。", text(page, R.id.introduce_detail_tv));
        assertEquals("课程名称：1.1 Java简介", text(page, R.id.introduce_title_tv));
        page = tab(open(1, 2), R.id.video_tilte_introduction_text, 0);
        assertEquals("暂无介绍", text(page, R.id.introduce_detail_tv));
        assertEquals("课程名称：1.2 第一个程序", text(page, R.id.introduce_title_tv));
    }

    @Test
    public void practiceNeedsLoginAllAnswersAndMarksTheWrongOnes() {
        VideoActivity out = open(1, 1);
        View page = tab(out, R.id.video_title_practice_text, 1);
        // Logged out, the practice page shows the login-or-teacher notice instead of questions.
        assertEquals("未登录或教师不可以做习题的哦！", text(page, R.id.practice_title_tv));

        Student student = login();
        offline(true, () -> { // submit while the questions are still loading does nothing
            Intent intent = new Intent().putExtra("videoID", "1").putExtra("classID", 1);
            VideoActivity loading = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
            click(tab(loading, R.id.video_title_practice_text, 1).findViewById(R.id.practice_submit_btn));
        });
        View practice = tab(open(1, 1), R.id.video_title_practice_text, 1);
        ListView list = practice.findViewById(R.id.practice_listView);
        waitFor("questions", () -> list.getAdapter() != null);
        View[] rows = new View[3];
        // Three rows are bound with fresh views so their radio buttons can be checked directly.
        // The adapter is expected to keep picks by position.
        for (int i = 0; i < 3; i++) rows[i] = list.getAdapter().getView(i, null, list);
        assertEquals("运行Java字节码的是？", text(rows[1], R.id.praitem_question_tv));
        assertEquals("A.编译器", text(rows[1], R.id.praitem_answerA_rbtn));
        assertEquals("B.JVM", text(rows[1], R.id.praitem_answerB_rbtn));
        assertEquals("C.操作系统", text(rows[1], R.id.praitem_answerC_rbtn));
        assertEquals("D.浏览器", text(rows[1], R.id.praitem_answerD_rbtn));

        ((RadioButton) rows[0].findViewById(R.id.praitem_answerA_rbtn)).setChecked(true);
        ((RadioButton) rows[1].findViewById(R.id.praitem_answerA_rbtn)).setChecked(true);
        // A recycled row shows no pick for the unanswered question, and binding it to question 1 writes nothing into 2.
        RadioGroup group = list.getAdapter().getView(2, rows[0], list).findViewById(R.id.praitem_select_rg);
        assertEquals(-1, group.getCheckedRadioButtonId());
        list.getAdapter().getView(1, rows[0], list);
        // Question 3 is still unanswered, so the submit is refused with the unfinished toast.
        click(practice.findViewById(R.id.practice_submit_btn));
        assertEquals("亲，题目没有做完哦！", ShadowToast.getTextOfLatestToast());
        ((RadioButton) rows[2].findViewById(R.id.praitem_answerC_rbtn)).setChecked(true);
        // The first complete submission runs offline and must end in the network-error toast. The
        // next one, online, succeeds.
        offline(false, () -> {
            click(practice.findViewById(R.id.practice_submit_btn));
            waitForToast("提交失败，网络错误");
        });
        click(practice.findViewById(R.id.practice_submit_btn));
        waitForToast("提交成功!");
        // Question 2 was answered A while its answer is B, so its row shows the correct answer and
        // only id 2 is stored as wrong. Rows 1 and 3 show that they were answered correctly.
        String[] shown = {"回答正确", "正确答案： B", "回答正确"};
        for (int i = 0; i < 3; i++)
            assertEquals(shown[i], text(list.getAdapter().getView(i, null, list), R.id.praitem_result_tv));
        assertEquals(List.of(2), server.wrongQuestionIds(student.getId()));

        ((ViewPager) out.findViewById(R.id.video_vPager)).setCurrentItem(3, false); // the logged-out page's view is made anew
        // Idling lets the page switch finish before going back to the practice tab.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("未登录或教师不可以做习题的哦！", text(tab(out, R.id.video_title_practice_text, 1), R.id.practice_title_tv));
        // As a teacher the questions still load, but the submit button stays hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("Land", 0).edit().putBoolean("isTeacher", true).commit();
        View teacher = tab(open(1, 1), R.id.video_title_practice_text, 1);
        ListView questions = teacher.findViewById(R.id.practice_listView);
        waitFor("questions", () -> questions.getAdapter() != null);
        assertEquals(View.GONE, teacher.findViewById(R.id.practice_submit_btn).getVisibility());
    }

    @Test
    public void relatedListsTheCourseLinksAndOpensThemOrSaysNone() {
        VideoActivity video = open(1, 1);
        ListView list = tab(video, R.id.video_title_about_text, 3).findViewById(R.id.pabout_listView);
        waitFor("links", () -> list.getAdapter() != null);
        // Course 1 has two links. Row 1 shows its name and recommender, and clicking it starts an
        // ACTION_VIEW intent for its URL.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Java 菜鸟教程", text(row, R.id.about_item_name_tv));
        assertEquals("推荐人：王老师", text(row, R.id.about_item_author_tv));
        list.performItemClick(row, 1, 1);
        Intent intent = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.runoob.com/java", intent.getDataString());

        // Course 3 has no links, so the page waits for the no-links text and shows it.
        View page = tab(open(3, 1), R.id.video_title_about_text, 3);
        waitFor("no links", () -> "暂无推荐...".equals(text(page, R.id.pabout_inf_tv)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pabout_inf_tv).getVisibility());
    }
}

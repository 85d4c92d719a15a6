/*
 * Drives HomeActivity through Robolectric to check three screens: the wrong-answer set, the notice
 * list and the notice-sending screen. Each test asserts both what the views show and what the
 * server object records. Each test builds a fresh HomeActivity. open taps a Home row and returns
 * the child activity from the ActivityGroup's LocalActivityManager, so every reopen gives a new
 * screen that reads the current login and teacher flag. The teacher helper must therefore run
 * before open for the flag to take effect. waitForDialog waits for the newest AlertDialog to show
 * a given message and returns it so its buttons can be pressed.
 */
package com.brivotra.minicourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivotra.minicourse.activity.HomeActivity;
import com.brivotra.minicourse.activity.SendNoticeActivity;
import com.brivotra.minicourse.tool.ConnectInternet;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Wrong-answer set, notices and sending a notice, from Home against the server stand-in. */
public class QuestionNoticeTest extends AppTestBase {

    /** Taps a Home row and returns the child activity it hosts. */
    private static Activity open(HomeActivity home, int row) {
        // The click swaps the hosted child activity, so getCurrentActivity must be read after it
        // to get the new screen and not the previous one.
        click(home.findViewById(row));
        return home.getLocalActivityManager().getCurrentActivity();
    }

    private static void teacher(boolean on) {
        // commit writes synchronously, unlike apply, so the next screen opened already sees the
        // flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("Land", 0).edit()
                .putBoolean("isTeacher", on).commit();
    }

    private static AlertDialog waitForDialog(String message) {
        // The wait matches the exact message text and not just any showing dialog, so an earlier
        // dialog that is still the latest one cannot satisfy it.
        waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void wrongAnswerSetRemovesRightlyAnsweredQuestions() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity q = open(home, R.id.minicourse_class_locality);
        // Logged out, the wrong-answer screen shows its login prompt as the title and keeps the
        // aquestion_else_ll area hidden.
        assertEquals("未登录，请先登录！", text(q.getWindow().getDecorView(), R.id.aquestion_title_tv));
        assertEquals(View.GONE, q.findViewById(R.id.aquestion_else_ll).getVisibility());

        int id = login().getId();
        // A teacher gets a different title even when logged in. The flag is cleared again so the
        // later opens show the student's list.
        teacher(true);
        assertEquals("老师，别和我们抢服务器啦！", text(open(home, R.id.minicourse_class_locality).getWindow().getDecorView(), R.id.aquestion_title_tv));
        teacher(false);

        // Builds three wrong answers, qid 1 to 3, each with errOpt D for this user. For i = 1 no
        // comma is added, so the result is [{..},{..},{..}] once the closing bracket is appended
        // in the thread below.
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 3; i++) {
            json.append(i > 1 ? "," : "").append("{\"qid\":").append(i)
                    .append(",\"vid\":1,\"errOpt\":\"D\",\"uid\":\"").append(id).append("\"}");
        }
        // The upload runs on its own thread and is joined, so the server holds ids 1, 2, 3 before
        // the screen opens, and the network call stays off the main thread.
        Thread save = new Thread(() -> new ConnectInternet("saveAllErrQus", json + "]").getObjectString());
        save.start();
        save.join();
        assertEquals(List.of(1, 2, 3), server.wrongQuestionIds(id));

        Activity a = open(home, R.id.minicourse_class_locality);
        ListView list = a.findViewById(R.id.aquestion_list);
        // The adapter is filled asynchronously, so the test waits for all three rows before
        // touching them.
        waitFor("wrong answers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ((RadioButton) list.getAdapter().getView(0, null, list).findViewById(R.id.aqitem_answerA_rbtn)).setChecked(true);
        ((RadioButton) list.getAdapter().getView(1, null, list).findViewById(R.id.aqitem_answerB_rbtn)).setChecked(true);
        // Row 2 is question 3. After submission only question 3 remains, so the A and B picks on
        // rows 0 and 1 count as right and the A pick here as wrong.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("编译Java源文件的命令是？", ((TextView) row.findViewById(R.id.aqitem_question_tv)).getText().toString());
        assertEquals("C.javac", ((TextView) row.findViewById(R.id.aqitem_answerC_rbtn)).getText().toString());
        ((RadioButton) row.findViewById(R.id.aqitem_answerA_rbtn)).setChecked(true);
        // Rebinding row 2's view to position 1 must bring back question 2's B pick, so the adapter
        // keeps choices per position and not in the recycled view.
        View reused = list.getAdapter().getView(1, row, list);
        assertTrue(((RadioButton) reused.findViewById(R.id.aqitem_answerB_rbtn)).isChecked());
        click(a.findViewById(R.id.aquestion_sub_btn));
        AlertDialog done = waitForDialog("提交成功！");
        // The server has already dropped the rightly answered questions when the dialog appears,
        // before it is dismissed.
        assertEquals(List.of(3), server.wrongQuestionIds(id));
        click(done.getButton(DialogInterface.BUTTON_POSITIVE));
        // Pressing OK reloads the list, which now holds only question 3.
        waitFor("reload", () -> list.getAdapter().getCount() == 1);
        // After the reload the submit button stays hidden until restart shows it again, so the
        // second round needs the restart click.
        assertEquals(View.GONE, a.findViewById(R.id.aquestion_sub_btn).getVisibility());
        click(a.findViewById(R.id.aquestion_restart_btn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.aquestion_sub_btn).getVisibility());

        ((RadioButton) list.getAdapter().getView(0, null, list).findViewById(R.id.aqitem_answerC_rbtn)).setChecked(true);
        click(a.findViewById(R.id.aquestion_sub_btn));
        click(waitForDialog("提交成功！").getButton(DialogInterface.BUTTON_POSITIVE));
        // With the last question answered rightly the set is empty, and the title shows the
        // empty-set text instead of a list.
        waitFor("empty set", () -> "还没有错题集，快去做练习吧！".equals(text(a.getWindow().getDecorView(), R.id.aquestion_title_tv)));
        assertEquals(List.of(), server.wrongQuestionIds(id));
    }

    @Test
    public void noticesNewestFirstAndEditOnlyForTeachers() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity n = open(home, R.id.minicourse_myself_notice);
        // Logged out and not a teacher, the edit button is hidden.
        assertEquals(View.GONE, n.findViewById(R.id.notice_edit_btn).getVisibility());
        ListView list = n.findViewById(R.id.notice_listView);
        // The expected row count comes from the server's notice list, so the check holds however
        // many notices are stored.
        int count = server.notices().size();
        waitFor("notices", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // The three seeded notices are expected as the last three rows, newest first: 03-20, then
        // 03-10, then 03-02. With count 3 these are rows 0, 1 and 2.
        String[][] seed = {{"下周三Android实验课改到机房305。", "李老师", "03-20 19:00"},
                {"Java程序设计第二章已更新。", "王老师", "03-10 14:30"}, {"欢迎使用微课学习平台！", "王老师", "03-02 08:00"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(count - 3 + i, null, list);
            assertEquals(seed[i][0], ((TextView) row.findViewById(R.id.notice_list_noticetv)).getText().toString());
            assertEquals(seed[i][1], ((TextView) row.findViewById(R.id.notice_list_nametv)).getText().toString());
            assertEquals(seed[i][2], ((TextView) row.findViewById(R.id.notice_list_timetv)).getText().toString());
        }

        teacher(true);
        // With the teacher flag set, the reopened notice screen shows the edit button, and its
        // click starts SendNoticeActivity.
        Activity t = open(home, R.id.minicourse_myself_notice);
        assertEquals(View.VISIBLE, t.findViewById(R.id.notice_edit_btn).getVisibility());
        click(t.findViewById(R.id.notice_edit_btn));
        startNext(t, SendNoticeActivity.class);
    }

    @Test
    public void sendNoticeToAChosenCourseAndNoticesReload() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home saves its course list under the Spinner preferences. The test waits for size 3
        // before opening the send screen, whose spinner is then expected to hold three courses.
        waitFor("course list saved", () -> home.getSharedPreferences("Spinner", 0).getInt("size", 0) == 3);
        teacher(true);
        Activity n = open(home, R.id.minicourse_myself_notice);
        ListView list = n.findViewById(R.id.notice_listView);
        waitFor("notices", () -> list.getAdapter() != null);
        click(n.findViewById(R.id.notice_edit_btn));
        SendNoticeActivity send = startNext(n, SendNoticeActivity.class).get();
        Spinner spinner = send.findViewById(R.id.snotice_number_spn);
        assertEquals(3, spinner.getCount());
        // Position 1 ends with 2, matching the course value 2 that the server records after the
        // send below.
        assertTrue(spinner.getItemAtPosition(1).toString().endsWith("2"));

        click(send.findViewById(R.id.snotice_send_btn));
        // Sending with all fields empty only shows the empty-input dialog, which is dismissed
        // before the fields are filled.
        click(waitForDialog("信息不能为空！").getButton(DialogInterface.BUTTON_POSITIVE));

        spinner.setSelection(1);
        // Idling the main looper for 100 ms lets the new spinner selection be delivered before the
        // send.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ((TextView) send.findViewById(R.id.snotice_jno_edt)).setText("T01");
        ((TextView) send.findViewById(R.id.snotice_title_edt)).setText("停课");
        ((TextView) send.findViewById(R.id.snotice_content_edt)).setText("周五停课一次");
        click(send.findViewById(R.id.snotice_send_btn));
        click(waitForDialog("发送成功！").getButton(DialogInterface.BUTTON_POSITIVE));
        // A successful send finishes the screen with result code 1.
        assertTrue(send.isFinishing());
        assertEquals(1, shadowOf(send).getResultCode());
        // The newest notice is the last element. Its content joins title and body with a
        // full-width colon, uploader holds the jno field, and course holds the value picked at
        // position 1.
        Map<String, String> sent = server.notices().get(server.notices().size() - 1);
        assertEquals("停课：周五停课一次", sent.get("content"));
        assertEquals("T01", sent.get("uploader"));
        assertEquals("2", sent.get("course"));

        int before = list.getAdapter().getCount();
        // Robolectric does not route the result back by itself, so the test hands the started
        // intent, code 1 and the result intent to the notice screen, which must then reload.
        shadowOf(n).receiveResult(shadowOf(n).peekNextStartedActivityForResult().intent, 1, shadowOf(send).getResultIntent());
        // The reload adds exactly one row, and the new notice sits at position 0, newest first.
        waitFor("reload", () -> list.getAdapter().getCount() == before + 1);
        assertEquals("停课：周五停课一次", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.notice_list_noticetv)).getText().toString());
    }
}

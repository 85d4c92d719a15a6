/*
 * Robolectric tests for the discussion tab of VideoActivity, the about-me list and the reply
 * screen. Helpers seed comments by posting straight to the server, open the tab, unwrap
 * MyListView's adapter, detect a reload by the data adapter changing identity, and read comment
 * records back to check sender, recipient and thread position. List counts include the header and
 * footer rows, so n comments give a count of n+2.
 */
package com.brivotra.minicourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivotra.minicourse.activity.AdoutMeActivity;
import com.brivotra.minicourse.activity.HomeActivity;
import com.brivotra.minicourse.activity.ReplyCommentActivity;
import com.brivotra.minicourse.activity.VideoActivity;
import com.brivotra.minicourse.bean.NewComment;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.view.MyListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {

    /** VideoActivity with its discussion tab (index 2) clicked. */
    private static Activity discussion(int video) {
        // classID is (video+3)/4 in integer division, for example video 9 gives 3 and video 1
        // gives 1. It is an int extra while videoID is a string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("videoID", "" + video).putExtra("videoName", "v").putExtra("classID", (video + 3) / 4)
                .putExtra("introduce", "i");
        Activity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        click(activity.findViewById(R.id.video_title_discuss_text));
        return activity;
    }

    private static ListAdapter items(MyListView list) {
        // The list has a header and footer, so its adapter is a HeaderViewListAdapter. The wrapped
        // adapter indexes data rows from 0.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Runs action, waits for the list's next load. */
    private static void reloads(MyListView list, Runnable action) {
        ListAdapter before = items(list);
        action.run();
        // Each load is expected to install a new adapter, so a change of identity marks the
        // reload. An update in place would time out.
        waitFor("list reload", () -> items(list) != before);
    }

    private static View row(MyListView list, int i) {
        // A null convertView makes the adapter build a fresh row, so the texts read are current.
        return items(list).getView(i, null, list);
    }

    /** Clicks the footer, waits for n items. */
    private static void loadMore(MyListView list, int n) {
        // The last position is the footer's FrameLayout wrapper, and its child 0 is the bar
        // carrying the click listener.
        View footer = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        click(footer);
        // The count is n comments plus the header and footer rows.
        waitFor("next page", () -> list.getCount() == n + 2);
        assertEquals(View.GONE, footer.getVisibility());
    }

    private static JSONObject comment(int course, String content) throws Exception {
        JSONArray all = new JSONArray(post("http://courses.example/comment_select.action", "course=" + course));
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("content").equals(content)) return all.getJSONObject(i);
        // Fails when no comment on the course has exactly that content.
        throw new AssertionError("no comment " + content);
    }

    /** text is the reply from → to in the thread of head. */
    private static void replied(int course, String head, String text, int from, int to) throws Exception {
        JSONObject c = comment(course, text);
        assertEquals(from + ">" + to + "@" + comment(course, head).getInt("floorOne") + ".2",
                c.getInt("sendUser") + ">" + c.getInt("toUser") + "@" + c.getInt("floorOne") + "." + c.getInt("floorTwo"));
    }

    private static void say(int course, int from, int to, String content) {
        // one=0 starts a new thread. The content goes into the form unencoded, so seeded texts are
        // plain.
        post("http://courses.example/comment_insert.action", "course=" + course + "&send=" + from + "&to=" + to
                + "&one=0&content=" + content);
    }

    @Test
    public void discussionTabNeedsLoginThenShowsThreads() {
        // While logged out the tab shows its prompt and hides both the list and the input bar.
        Activity out = discussion(1);
        assertEquals(View.VISIBLE, out.findViewById(R.id.discuss_title_tv).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.discuss_listView).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.comment_lly).getVisibility());

        login();
        Activity in = discussion(1);
        MyListView list = in.findViewById(R.id.discuss_listView);
        // Seven rows are the seeded comments of course 1 plus the header and footer.
        waitFor("comments", () -> list.getCount() == 7);
        // Row 1 is a reply; it is drawn with the second name and content fields.
        View head = row(list, 0), reply = row(list, 1);
        assertEquals("李四", text(head, R.id.my_name_tv));
        assertEquals("这节课讲得很清楚！", text(head, R.id.content_tv));
        assertTrue(((NewComment) items(list).getItem(1)).getFloorTwo() > 1);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.my_name_tv1).getVisibility());
        assertEquals(View.VISIBLE, reply.findViewById(R.id.content_tv1).getVisibility());
        assertEquals("张三:", text(reply, R.id.my_name_tv1));
        assertEquals("同感。", text(reply, R.id.content_tv1));
        assertEquals("Java的环境变量怎么配置？", text(row(list, 2), R.id.content_tv));

        ((ViewPager) out.findViewById(R.id.video_vPager)).setCurrentItem(0, false); // its view is made anew
        click(out.findViewById(R.id.video_title_discuss_text));
        assertEquals(View.VISIBLE, out.findViewById(R.id.discuss_title_tv).getVisibility());
    }

    @Test
    public void discussionSendsThreadsRepliesAndFaces() throws Exception {
        // Seeded before login, so the thread belongs to student 2.
        say(9, 2, 2, "hi");
        Student me = login();
        Activity video = discussion(9);
        MyListView list = video.findViewById(R.id.discuss_listView);
        EditText edit = video.findViewById(R.id.comment_content_et);
        View send = video.findViewById(R.id.comment_send_btn);
        // Three rows are the one seeded thread plus the header and footer.
        waitFor("comments", () -> list.getCount() == 3);

        click(send);
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());

        edit.setText("新话题");
        // The newest thread is expected in row 0.
        reloads(list, () -> click(send));
        assertEquals("新话题", text(row(list, 0), R.id.content_tv));

        // Row 1 is now the seeded thread. Clicking it targets a reply at its author, shown in the
        // hint.
        click(row(list, 1));
        assertEquals("回复李四", edit.getHint().toString());
        edit.setText("我在");
        reloads(list, () -> click(send));
        // Five rows are two threads, one reply, the header and the footer.
        assertEquals(5, list.getCount());
        assertEquals("我在", text(row(list, 2), R.id.content_tv1));
        replied(9, "hi", "我在", me.getId(), 2);

        ViewGroup faces = video.findViewById(R.id.trip_made_face_rly);
        click(video.findViewById(R.id.comment_brow_iv));
        assertEquals(View.VISIBLE, faces.getVisibility());
        ((GridView) faces.getChildAt(0)).performItemClick(null, 2, 2);
        assertEquals("[face3]", edit.getText().toString());
        reloads(list, () -> click(send));
        Spanned shown = (Spanned) ((TextView) row(list, 0).findViewById(R.id.content_tv)).getText();
        // The sent text stays as its code but carries exactly one ImageSpan over its first 7
        // characters, the length of that code.
        assertEquals("[face3]1", shown + "" + shown.getSpans(0, 7, ImageSpan.class).length);
    }

    @Test
    public void discussionFooterLoadsThePageAfter25Threads() {
        // 26 threads are seeded so the first page, which holds 25, leaves exactly one for the
        // footer to load.
        for (int i = 1; i <= 26; i++) say(10, 2, 2, "p" + i);
        login();
        MyListView list = discussion(10).findViewById(R.id.discuss_listView);
        // 27 is 25 threads plus the header and footer, with the newest first.
        waitFor("first page", () -> list.getCount() == 27);
        assertEquals("p26", text(row(list, 0), R.id.content_tv));
        // After the footer load, the count reaches 28 and the oldest thread sits at index 25.
        loadMore(list, 26);
        assertEquals("p1", text(row(list, 25), R.id.content_tv));
    }

    @Test
    public void aboutMeListsCommentsToMeAndReplies() throws Exception {
        // The first login creates the other student, who is renamed on the server with a
        // URL-encoded name. The second login replaces the stored student with a new one.
        Student other = login();
        post("http://course.example/student_update.action", "id=" + other.getId() + "&name=%E7%8E%8B%E4%BA%94");
        Student me = login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home.findViewById(R.id.minicourse_myself_aboutme));
        MyListView none = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.discuss_listView);
        // Position 0 is the header wrapper. Its bar turning GONE means the first refresh ended,
        // and with no comments only the header and footer remain.
        waitFor("an empty refresh to end", () -> ((ViewGroup) none.getAdapter().getView(0, null, none))
                .getChildAt(0).getVisibility() == View.GONE);
        assertEquals(2, none.getCount());
        for (int i = 1; i <= 26; i++) say(11, other.getId(), me.getId(), "m" + i);
        // Clicking the menu row again is expected to load the list afresh, now including the 26
        // seeded comments addressed to this student.
        click(home.findViewById(R.id.minicourse_myself_aboutme));
        Activity about = (AdoutMeActivity) home.getLocalActivityManager().getCurrentActivity();
        MyListView list = about.findViewById(R.id.discuss_listView);
        waitFor("comments to me", () -> list.getCount() == 27);
        assertEquals("王五 回复了我", text(row(list, 0), R.id.my_name_tv));
        assertEquals("m26", text(row(list, 0), R.id.content_tv));
        loadMore(list, 26);
        assertEquals("m1", text(row(list, 25), R.id.content_tv));

        View bar = about.findViewById(R.id.comment_lly);
        assertEquals(View.GONE, bar.getVisibility());
        // The reply bar stays hidden until a row is clicked. Row 1 is the comment m25, since the
        // newest is first.
        click(row(list, 1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        EditText edit = about.findViewById(R.id.comment_content_et);
        assertEquals("回复王五", edit.getHint().toString());
        edit.setText("收到");
        // With hang false the port is already closed, so the request is refused and a failure
        // toast follows.
        offline(false, () -> {
            click(about.findViewById(R.id.comment_send_btn));
            waitForToast("请求失败！");
        });
        // A failed send keeps the typed text so it can be sent again, as the next step does.
        assertEquals("收到", edit.getText().toString());
        reloads(list, () -> click(about.findViewById(R.id.comment_send_btn)));
        // The reply must sit in the thread of m25, going from this student to the other.
        replied(11, "m25", "收到", me.getId(), other.getId());
    }

    @Test
    public void replyScreenSendsInsertCommentAndReturns2() throws Exception {
        say(12, 2, 2, "help");
        Student me = login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyCommentActivity.class)
                .putExtra("author_id", "李四").putExtra("v_id", 12).putExtra("p_id", comment(12, "help").getInt("id"));
        Activity reply = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();
        View send = reply.findViewById(R.id.replay_send_btn);
        click(send);
        // An empty reply is refused with a dialog rather than a toast.
        assertEquals("回复内容不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) reply.findViewById(R.id.replay_rep_edt)).setText("已解决");
        click(send);
        waitFor("回复成功！", () -> "回复成功！".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the success dialog ends the screen with result code 2.
        assertEquals(2, shadowOf(reply).getResultCode());
        assertTrue(reply.isFinishing());
        replied(12, "help", "已解决", me.getId(), 2);
    }
}

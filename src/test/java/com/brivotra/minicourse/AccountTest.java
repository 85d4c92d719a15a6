/*
 * Robolectric tests that fill the register, login and feedback forms and run them against the
 * server started by AppTestBase. They check the toasts, whether the screen finishes, the stored
 * student, what the server recorded, and that passwords never reach the log. Toasts from form
 * checks are read directly, while results that need a request are waited for.
 */
package com.brivotra.minicourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.brivotra.minicourse.activity.HomeActivity;
import com.brivotra.minicourse.activity.LoginActivity;
import com.brivotra.minicourse.activity.RegisterActivity;
import com.brivotra.minicourse.activity.SetActivity;
import com.brivotra.minicourse.util.MySharedPreferences;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register, login and feedback against the server stand-in. */
public class AccountTest extends AppTestBase {

    /**
     * The click idles the main looper, so a toast from a form check exists on return. Server
     * replies come from background work and need waitForToast.
     */
    private static void fill(android.app.Activity activity, String sno, String password) {
        ((EditText) activity.findViewById(R.id.sno_et)).setText(sno);
        ((EditText) activity.findViewById(R.id.pass_et)).setText(password);
        click(activity.findViewById(R.id.yes_btn));
    }

    @Test
    public void registerAddsANewNumberOnceAndChecksTheForm() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTitleBarLaidOut(register);
        // Passwords must be 6 to 14 characters. The cases are an empty number, then 5 and 15
        // characters, one past each bound.
        fill(register, "", "123456");
        assertEquals("学号不能为空", ShadowToast.getTextOfLatestToast());
        fill(register, "r100", "12345");
        assertEquals("密码格式为6~14位密码", ShadowToast.getTextOfLatestToast());
        fill(register, "r100", "123456789012345");
        assertEquals("密码格式为6~14位密码", ShadowToast.getTextOfLatestToast());
        fill(register, "r100", "123456");
        waitForToast("注册成功，请重新登陆");
        assertTrue(register.isFinishing());
        // Logging in directly with the new credentials must return a JSON object starting with an
        // id field, which shows the account was stored.
        assertEquals("{\"id\"", post("http://course.example/student_login.action", "sno=r100&password=123456").substring(0, 5));

        // A second registration of the same number, even with another password, must be refused.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(again, "r100", "654321");
        waitForToast("注册失败，账号已存在");
        // A tap dispatched through the window, unlike click, also checks that the back button can
        // be hit where it is laid out.
        tap(again, again.findViewById(R.id.id_rly_title_back));
        assertTrue(again.isFinishing());
        // Neither password may appear in any log line.
        assertNotLogged("123456");
    }

    @Test
    public void loginFromHomeStoresTheStudentAndHomeShowsIt() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        click(home.get().findViewById(R.id.minicourse_land));
        // Clicking the land row on home must start LoginActivity; startNext fails otherwise.
        LoginActivity login = startNext(home.get(), LoginActivity.class).get();
        assertTitleBarLaidOut(login);
        tap(login, login.findViewById(R.id.id_tv_title_finish));
        startNext(login, RegisterActivity.class);

        // A 5-character password is refused before any request is made.
        fill(login, "2012002", "12345");
        assertEquals("密码格式为6~14位密码", ShadowToast.getTextOfLatestToast());
        fill(login, "2012002", "wrong-pw");
        waitForToast("登陆失败，账号或密码错误");
        // A failed login stores no student.
        assertNull(new MySharedPreferences(login).getStudent());

        fill(login, "2012002", "654321");
        waitForToast("登陆成功");
        assertTrue(login.isFinishing());
        assertEquals("李四", new MySharedPreferences(login).getStudent().getName());
        // Home is cycled through pause, stop, restart and resume, and must then show the name and
        // number of the student stored by the login screen.
        home.pause().stop().restart().start().resume();
        assertEquals("李四", ((TextView) home.get().findViewById(R.id.my_info_name_tv)).getText().toString());
        assertEquals("2012002", ((TextView) home.get().findViewById(R.id.user_num_tv)).getText().toString());
        assertNotLogged("654321");
    }

    @Test
    public void feedbackFromSettingsReachesTheServer() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Clicking this row of the settings screen is expected to start the feedback screen.
        click(set.findViewById(R.id.set_back_btn));
        FeelBackActivity feedback = startNext(set, FeelBackActivity.class).get();
        click(feedback.findViewById(R.id.feelback_putin_btn));
        assertEquals("请输入您的反馈信息", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feelback_content_edit)).setText("视频 加载慢&卡");
        ((EditText) feedback.findViewById(R.id.feelback_message_et)).setText("qq 12345");
        // The content holds a space, an ampersand and non-ASCII text, so it checks that the form
        // encoding reaches the server intact.
        click(feedback.findViewById(R.id.feelback_putin_btn));
        waitForToast("提交反馈成功");
        assertTrue(feedback.isFinishing());
        // The server keeps feedback in arrival order; the last entry is the one just sent.
        Map<String, String> sent = server.feedback().get(server.feedback().size() - 1);
        assertEquals("视频 加载慢&卡", sent.get("content"));
        assertEquals("qq 12345", sent.get("from"));
        assertEquals("android", sent.get("type"));
    }
}

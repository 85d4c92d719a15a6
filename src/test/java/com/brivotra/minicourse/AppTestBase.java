package com.brivotra.minicourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.util.MySharedPreferences;
import com.google.gson.Gson;

import courseserver.CourseServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the course server stand-in, points the JVM at it and helps the tests wait and log in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static CourseServer server;
    private static int seq = (int) (System.nanoTime() % 100000);

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = CourseServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (tries > 750) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs action while the app's requests go to a local port that refuses them (the network is down) or,
     * with hang, takes them and answers only with a reset when action ends.
     */
    protected static void offline(boolean hang, Runnable action) {
        try (ServerSocket port = new ServerSocket(0)) {
            if (!hang) port.close();
            System.setProperty("http.proxyPort", String.valueOf(port.getLocalPort()));
            action.run();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** No log line holds the secret. */
    protected static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, String.valueOf(item.msg).contains(secret));
    }

    /** Waits until the latest toast says text. */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the activity that from last asked for, as the system would. */
    protected static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** The title bar spans its slot, its title is centred and clear of 返回 and the right-hand button. */
    protected static void assertTitleBarLaidOut(Activity activity) {
        android.view.ViewGroup slot = activity.findViewById(R.id.title_rly);
        View bar = slot.getChildAt(0);
        View title = bar.findViewById(R.id.id_tv_title_name);
        View finish = bar.findViewById(R.id.id_tv_title_finish);
        assertEquals(slot.getWidth(), bar.getWidth());
        assertEquals(bar.getWidth() / 2, (title.getLeft() + title.getRight()) / 2);
        assertTrue(title.getLeft() >= bar.findViewById(R.id.id_rly_title_back).getRight());
        assertTrue(finish.getVisibility() == View.GONE || title.getRight() <= finish.getLeft());
    }

    /** A finger's tap at the middle of the view, dispatched from the window as a touch screen would. */
    protected static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new student registered on the server and stored as logged in. */
    protected static Student login() {
        String sno = "t" + (seq++);
        Student student = new Gson().fromJson(
                post("http://course.example/student_insert.action", "sno=" + sno + "&password=secret1"), Student.class);
        new MySharedPreferences(RuntimeEnvironment.getApplication()).setStudent(student);
        return student;
    }

    /** A form post straight to the server stand-in, for checking what it holds. */
    protected static String post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                in.transferTo(buffer);
                return buffer.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

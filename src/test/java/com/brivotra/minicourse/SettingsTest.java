/*
 * Exercises the settings screen hosted in HomeActivity, ChangePasswordActivity,
 * StudentInfoActivity and the head-image crop popup. Each is checked against the Student stored in
 * MySharedPreferences and against what the server answers at the login URL. Most tests start with
 * login(), and later LOGIN posts prove that a change reached the server. A rejected password
 * returns -1, and an accepted one returns the student's JSON. Attempts inside offline(false, ...)
 * must end in a network-error toast and leave the stored student unchanged. The retry outside that
 * block then succeeds.
 */
package com.brivotra.minicourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivotra.minicourse.activity.ChangePasswordActivity;
import com.brivotra.minicourse.activity.HomeActivity;
import com.brivotra.minicourse.activity.LoginActivity;
import com.brivotra.minicourse.activity.StudentInfoActivity;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.tool.ClipImageLayout;
import com.brivotra.minicourse.util.MySharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, change password, student info and head image against the server stand-in. */
public class SettingsTest extends AppTestBase {
    /**
     * Form-posted with sno and password. The assertions below rely on it returning -1 for a
     * rejected password and the student JSON, starting with its id, otherwise.
     */
    private static final String LOGIN = "http://course.example/student_login.action";

    @Test
    public void settingsSwitchesAccountChangesPasswordShowsAboutAndPicksWallpaper() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home.findViewById(R.id.minicourse_tool_set));
        // The set row hosts a child of the ActivityGroup, so its activity is read from the
        // LocalActivityManager after the click.
        Activity set = home.getLocalActivityManager().getCurrentActivity();
        // Each account row only starts another activity, and each click is paired with the
        // activity class it should start.
        click(set.findViewById(R.id.set_changeland_btn));
        startNext(set, LoginActivity.class);
        click(set.findViewById(R.id.set_changecode_btn));
        startNext(set, ChangePasswordActivity.class);
        click(set.findViewById(R.id.set_about_btn));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("关于", shadowOf(about).getTitle().toString());

        GridView grid = set.findViewById(R.id.set_gridview);
        // The wallpaper grid has six cells. Picking 2 and then 4 checks that choosing a second
        // cell unchecks the first.
        assertEquals(6, grid.getChildCount());
        for (int pick : new int[] {2, 4}) {
            grid.performItemClick(grid.getChildAt(pick), pick, pick);
            // Idling the main looper after the item click lets the grid settle before its checked
            // state is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(pick, grid.getCheckedItemPosition());
            for (int i = 0; i < grid.getChildCount(); i++)
                assertEquals(i == pick, ((CheckedTextView) grid.getChildAt(i)).isChecked());
            // The pick is stored under key id in the id preferences. A broadcast with action
            // backgroud carries the same index, so the most recent broadcast must hold it.
            assertEquals(pick, set.getSharedPreferences("id", 0).getInt("id", -1));
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            Intent last = sent.get(sent.size() - 1);
            assertEquals("backgroud", last.getAction());
            assertEquals(pick, last.getIntExtra("id", -1));
        }
    }

    @Test
    public void changePasswordChecksOldAndRepeatAndTheNewOneLogsIn() {
        Student student = login();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds the old password, the new one, its repeat and the toast expected at once.
        // A null toast means the row is not checked right away.
        String[][] tries = {{"secret1", "newpass1", "newpass1", null},{"wrong1", "newpass1", "newpass1", "原始密码错误！"},
                {"secret1", "newpass1", "newpass2", "两次密码不一致！"}, {"secret1", "newpass1", "newpass1", null}};
        for (String[] t : tries) {
            ((EditText) change.findViewById(R.id.change_oldcode_edt)).setText(t[0]);
            ((EditText) change.findViewById(R.id.change_newcode_edt)).setText(t[1]);
            ((EditText) change.findViewById(R.id.change_codeagain_edt)).setText(t[2]);
            // The comparison is by reference, so only the first row is singled out. The last row
            // has equal contents but is a separate array, so it runs online and succeeds.
            if (t == tries[0]) {
                offline(false, () -> {
                    click(change.findViewById(R.id.change_ok_btn));
                    waitForToast("修改失败，网络错误");
                });
                // A failed change must keep the user logged in with the same stored student.
                assertEquals(student.getId(), new MySharedPreferences(change).getStudent().getId());
                continue;
            }
            click(change.findViewById(R.id.change_ok_btn));
            // A wrong old password and a mismatched repeat are expected to show their toasts at
            // once, without waiting.
            if (t[3] != null) assertEquals(t[3], ShadowToast.getTextOfLatestToast());
        }
        // The last row succeeds: the screen finishes and the stored student is cleared, so the
        // user has to log in again.
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        assertNull(new MySharedPreferences(change).getStudent());
        assertNotLogged("secret1");
        assertNotLogged("newpass1");
        // The server now rejects the old password with -1 and accepts the new one, replying with
        // JSON for the same id.
        assertEquals("-1", post(LOGIN, "sno=" + student.getSno() + "&password=secret1"));
        assertTrue(post(LOGIN, "sno=" + student.getSno() + "&password=newpass1").startsWith("{\"id\":" + student.getId()));
    }

    @Test
    public void studentInfoShowsAndSavesTheStudentAndNeedsLogin() {
        Student student = login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The info row opens StudentInfoActivity filled from the stored student. The sno appears
        // both in the first field and in the user_num_tv title text.
        click(home.findViewById(R.id.my_info_rly));
        StudentInfoActivity info = startNext(home, StudentInfoActivity.class).get();
        assertEquals(student.getSno(), ((EditText) info.findViewById(R.id.info_et1)).getText().toString());
        assertEquals(student.getSno(), ((TextView) info.findViewById(R.id.user_num_tv)).getText().toString());
        ((EditText) info.findViewById(R.id.info_et2)).setText("王五");
        ((EditText) info.findViewById(R.id.info_et3)).setText("w5@example.com");
        ((EditText) info.findViewById(R.id.info_et7)).setText("13800000000");
        assertTitleBarLaidOut(info);
        offline(false, () -> {
            tap(info, info.findViewById(R.id.id_tv_title_finish));
            waitForToast("修改失败，网络错误");
        });
        // The offline save left the stored student untouched, so the second tap saves over the
        // same record.
        assertEquals(student.getId(), new MySharedPreferences(info).getStudent().getId());
        tap(info, info.findViewById(R.id.id_tv_title_finish));
        waitForToast("修改成功");
        assertTrue(info.isFinishing());
        // Name, mail and phone must match both in the local copy and in the server's reply to a
        // fresh login with the unchanged password.
        for (Student s : new Student[] {new MySharedPreferences(info).getStudent(), new com.google.gson.Gson()
                .fromJson(post(LOGIN, "sno=" + student.getSno() + "&password=secret1"), Student.class)}) {
            assertEquals("王五", s.getName());
            assertEquals("w5@example.com", s.getMail());
            assertEquals("13800000000", s.getPhone());
        }
        assertNotLogged("secret1");

        // With no stored student, opening the info screen shows the not-logged-in toast and
        // finishes at once.
        new MySharedPreferences(info).setStudent(null);
        StudentInfoActivity out = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
        assertEquals("您尚未登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(out.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xhdpi")
    public void headFromHomeIsCroppedUploadedStoredAndShown() throws Exception {
        // NATIVE graphics mode gives real bitmap encoding, decoding and pixels, which the
        // compress, decodeStream and getPixel checks need. xhdpi fixes the density that the crop
        // margin is measured in.
        Student student = login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home.findViewById(R.id.my_info_head_iv));
        // Tapping the head image starts a GET_CONTENT picker for a result. The test plays the
        // picker by returning the Uri of a PNG file.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = File.createTempFile("head", ".png");
        // A 400x300 opaque bitmap is written to a temporary PNG so the app decodes a real image
        // from the Uri.
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picker result opens a PopupWindow that holds the ClipImageLayout.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ClipImageLayout crop = popup.getContentView().findViewById(R.id.id_clipImageLayout);
        // Idling lays the popup out so the crop view has a width to compare with the clip.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(crop.getWidth() - 2 * 14, crop.clip().getWidth()); // 7dp each side at xhdpi
        // Clip uploads the cropped image. Success shows its toast and closes the popup.
        click(popup.getContentView().findViewById(R.id.clip_btn));
        waitForToast("修改成功");
        assertFalse(popup.isShowing());
        // The stored head path starts with upload/, and the server's login reply holds the same
        // path, so both the upload and the profile update took place.
        String head = new MySharedPreferences(home).getStudent().getHead();
        assertTrue(head, head.startsWith("upload/"));
        assertTrue(post(LOGIN, "sno=" + student.getSno() + "&password=secret1").contains("\"head\":\"" + head + "\""));
        // Fetching that path from the server decodes to a 250-pixel-wide image, the same width as
        // the one shown on Home.
        assertEquals(250, BitmapFactory.decodeStream(new URL("http://course.example/" + head).openStream()).getWidth());
        Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.my_info_head_iv)).getDrawable()).getBitmap();
        assertEquals(250, shown.getWidth());
        assertEquals(250, shown.getHeight());
        // >>> 24 keeps only the alpha byte. For example, the picked colour 0xFF3366CC gives 0xFF.
        // A 0 at the corner and 0xFF at the centre mean the shown image is masked so its corners
        // are transparent.
        assertEquals(0, shown.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, shown.getPixel(125, 125) >>> 24);
        assertNotLogged("secret1");

        // With a stored student of id 999999 and an empty head, the second clip must end in the
        // unknown-error toast instead of success.
        new MySharedPreferences(home).setStudent(new com.google.gson.Gson().fromJson("{\"id\":999999,\"head\":\"\"}", Student.class));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.clip_btn));
        waitForToast("修改失败，未知错误");
    }
}

/*
 * Launches whatever activity the manifest names as launcher and waits until the home screen shows
 * its course list. It opens the side menu with a back key, then prints every visible text and
 * renders the window into target/home.png. texts walks the view tree depth-first, so the printed
 * order follows each layout's child order. The fixed 480x800dp window and native graphics mode
 * give the drawn bitmap real pixels at a known size.
 */
package com.brivotra.minicourse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): launches the manifest's launcher activity against the
 * server stand-in, prints the texts the home screen shows and saves target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is looked up through the package manager rather than named here. If its
        // class does not extend Activity, asSubclass throws ClassCastException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        View decor = home.getWindow().getDecorView();
        waitFor("the course list", () -> texts(decor).stream().anyMatch(text -> text.startsWith("课程名称")));
        // The back key opens the slider menu, so the screenshot shows the menu rows beside the body.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Fifty rounds of waitFor on an always-true condition, each followed by a 20 ms sleep,
        // give background image loads about one second (50 x 20 ms) to finish.
        for (int i = 0; i < 50; i++) {
            waitFor("the images", () -> true);
            Thread.sleep(20);
        }
        System.out.println("Home screen texts:");
        texts(decor).forEach(text -> System.out.println("  " + text));
        // Measuring and laying out at the decor's own size before drawing places the views that
        // the opened menu changed.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // INVISIBLE and GONE views are skipped together with all their children, so only shown
        // text is listed. Empty texts are dropped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

/*
 * Walks one sign-up path through StartActivity, the sign-up form in FragmentHostActivity and
 * MainActivity, saving a PNG after each visible step through shot(). The count field numbers the
 * files in call order with a two-digit prefix, so a directory listing sorts them as taken. Native
 * graphics mode makes the views really draw into the bitmap, and the qualifiers fix the screen
 * size every shot uses.
 */
package com.prirato.baseball;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, against the stand-in servers, and writes a PNG of each screen it
 * shows to the build folder's screens/ (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class RunApp {

    /**
     * The build.dir system property picks the folder, with "target" as the fallback.
     */
    private final File screens = new File(System.getProperty("build.dir", "target"), "screens");
    private int count;

    @Test
    public void run() throws Exception {
        TestHost.start();
        screens.mkdirs();

        // The splash shows until the start screen resumes and finds no saved sign-in.
        ActivityController<StartActivity> launch = Robolectric.buildActivity(StartActivity.class).create().start().visible();
        StartActivity start = launch.get();
        shot(start, "splash");
        launch.resume();
        shot(start, "how-to-play-1");
        ((ViewPager) start.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        shot(start, "how-to-play-4");

        StartTest.click(start, R.id.start_btn_sign_up);
        FragmentHostActivity signUp = TestHost.nextActivity(FragmentHostActivity.class);
        StartTest.type(signUp, R.id.login_email, "rookie@prirato.example");
        StartTest.type(signUp, R.id.login_password, "rookie-pass");
        shot(signUp, "sign-up");
        StartTest.click(signUp, R.id.login_btn_continue);
        // Running the services lets the sign-up request finish before MainActivity is expected.
        TestHost.runServices();

        MainActivity main = TestHost.nextActivity(MainActivity.class);
        TestHost.runServices();
        shot(main, "main");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shot(main, "drawer");
    }

    /** Lays the window out at the screen size and writes what it draws. */
    private void shot(Activity activity, String name) throws IOException {
        // Idling the main looper for 1.5 seconds lets posted and delayed work run before anything
        // is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View root = activity.getWindow().getDecorView();
        // Worked example: w360dp-h640dp at hdpi (1.5x) gives a 540 by 960 pixel window.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // The decor view is measured and laid out explicitly at exactly the screen size, then
        // drawn into a bitmap of the same size.
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The count is incremented before formatting, so the first file is 01-splash.png.
        try (OutputStream out = new FileOutputStream(new File(screens, String.format("%02d-%s.png", ++count, name)))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

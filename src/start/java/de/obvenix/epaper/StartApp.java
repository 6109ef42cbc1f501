/*
 * Drives the app screen by screen under Robolectric. Each activity is built with the previous
 * intent, its main looper runs, the decor view is captured as a PNG, and the activity and the
 * fragment in R.id.container are printed. The next activity comes from whatever intent the current
 * one started, so the walk follows the app's own navigation and stops at the first screen that
 * starts none. settle runs before save so that posted work and layout are done when the view is
 * drawn.
 */
package de.obvenix.epaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric as a phone would: the Application of the manifest, the launcher
 * activity, then each activity that the one before starts. Each screen is saved as
 * target/screen-<n>-<activity>.png. Run: stubs/with-backend.sh mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException, ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> next = SplashScreen.class;
        for (int n = 1; next != null; n++) {
            // setup takes the activity through create, start, resume and visible. The intent from
            // the previous screen is passed in, so its extras reach the next activity.
            Activity activity = Robolectric.buildActivity(next, intent).setup().get();
            settle(activity);
            String line = "Screen " + n + ": " + activity.getClass().getSimpleName();
            if (activity instanceof FragmentActivity) {
                Fragment shown = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
                line += shown == null ? "" : ", container: " + shown.getClass().getSimpleName();
            }
            File png = new File("target/screen-" + n + "-" + activity.getClass().getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println(line + " (" + png + ")");
            // getNextStartedActivity hands back the intent this activity started, or null, which
            // ends the loop at the next check.
            intent = shadowOf(activity).getNextStartedActivity();
            next = null;
            if (intent != null) {
                // The component's class name is loaded with the test's class loader and narrowed
                // to Activity; a class that is not an Activity throws ClassCastException here.
                next = Class.forName(intent.getComponent().getClassName(), true, getClass().getClassLoader())
                        .asSubclass(Activity.class);
            }
        }
    }

    /** Runs the main looper with the real clock until the activity finishes, or 3 s have passed. */
    private static void settle(Activity activity) {
        // Each round advances the looper by 20 ms and then sleeps 20 ms of real time, so both
        // delayed messages and work on other threads get a chance. About 150 rounds fit into the 3
        // s.
        long end = System.currentTimeMillis() + 3000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        // A last idle runs whatever is already due, so messages posted in the final round are
        // handled before the screenshot.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(View view, File file) throws IOException {
        // The bitmap takes the view's laid-out size; at the configured xhdpi (density 2), 360 x
        // 640 dp becomes 720 x 1280 px. A view with zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

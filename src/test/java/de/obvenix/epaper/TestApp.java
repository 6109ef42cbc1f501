package de.obvenix.epaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import de.obvenix.epaper.Models.IssuePagesModel;
import de.obvenix.epaper.Models.IssuesModel;
import de.obvenix.epaper.util.DBAsyncTasks;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the app's prefs, and running the main looper while background work
 * (AsyncTasks, Volley) goes on.
 */
public final class TestApp {

    private TestApp() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("appconfig", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for that many milliseconds. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity and runs it until it starts another; gives that one's intent. */
    public static Intent runUntilNextActivity(Class<? extends Activity> activityClass) {
        Activity activity = launch(activityClass, null);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** An issue as the server sends it: name "Zeitung- <edition>_<id>", with that many pages. */
    public static IssuesModel issue(int id, String edition, String pubdate, String valid, int pages) {
        IssuesModel issue = new IssuesModel();
        issue.id = id;
        issue.name = "Zeitung- " + edition + "_" + id;
        issue.pubdate = pubdate;
        issue.valid = valid;
        for (int i = 1; i <= pages; i++) {
            IssuePagesModel page = new IssuePagesModel();
            page.pageno = i;
            page.pdfFile = id + "_" + i + ".pdf";
            issue.pages.add(page);
        }
        return issue;
    }

    /** Saves the issues through the app's DBSavetask and waits until it is done. */
    public static void save(IssuesModel... issues) {
        boolean[] saved = {false};
        new DBAsyncTasks.DBSavetask(context(), new DBAsyncTasks.DBTaskDelegate() {
            public void didGetFromDB(LinkedList<IssuesModel> list) {
            }

            public void didSaveToDB() {
                saved[0] = true;
            }

            public void didDeleteFromDB() {
            }
        }, new LinkedList<>(Arrays.asList(issues))).execute();
        idleUntil(() -> saved[0]);
    }

    /** Makes files/<folder>/<issue id>/<name> in the app's files. */
    public static File file(String folder, int issueId, String name) throws IOException {
        File file = new File(context().getFilesDir(), folder + "/" + issueId + "/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }
}

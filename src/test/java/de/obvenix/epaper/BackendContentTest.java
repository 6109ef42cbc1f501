/*
 * Tests content the app fetches from the backend by comparing what the app holds or shows with the
 * files under stubs/backend. It covers the ad configuration loaded at start, the start when every
 * request fails, the info pages opened from the settings menu, and the picture download task. All
 * but the failing-start test use real requests against the running backend.
 */
package de.obvenix.epaper;

import static de.obvenix.epaper.TestApp.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import de.obvenix.epaper.util.AdSingleton;
import de.obvenix.epaper.util.AppController;
import de.obvenix.epaper.util.DBAsyncTasks;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's content from the backend stand-in (stubs/backend), which must be up. */
@RunWith(RobolectricTestRunner.class)
public class BackendContentTest {

    /**
     * Root of the served files: data/ holds the JSON and HTML answers, and www/ holds the static
     * pictures.
     */
    private static final Path DATA = Path.of("stubs/backend");

    @Test
    public void startFetchesTheAdConfigurationThenGoesOn() throws Exception {
        TestApp.prefs().edit().putBoolean("firststartapp3.0", false).apply();
        assertEquals(MainActivity.class.getName(),
                TestApp.runUntilNextActivity(SplashScreen.class).getComponent().getClassName());
        JSONObject served = new JSONObject(Files.readString(DATA.resolve("data/getADData.json")));
        AdSingleton ads = AdSingleton.getInstance();
        // Each ad section is compared through JSONObject.toString on both sides, so whitespace in
        // the served file does not matter.
        assertEquals(served.getJSONObject("IssueBannerAd").toString(), ads.getIssueBannerAd().data.toString());
        assertEquals(served.getJSONObject("ArticleBannerAd").toString(), ads.getArticleBannerAd().data.toString());
        assertEquals(served.getJSONObject("htmlAdData").toString(), ads.gethtmlAdData().data.toString());
    }

    @Test
    public void startGoesOnAfter200msWhenTheBackendIsDown() throws Exception {
        // The network of this queue throws NoConnectionError for every request, so each request
        // fails at once without reaching the backend.
        RequestQueue down = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        down.start();
        // The app's private mRequestQueue field is replaced by reflection, so code that takes the
        // queue from AppController gets the failing one.
        Field queue = AppController.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        queue.set(AppController.getInstance(), down);
        long start = SystemClock.uptimeMillis();
        assertNotNull(TestApp.runUntilNextActivity(SplashScreen.class));
        // The splash screen still starts the next activity, and at least 200 ms of uptime pass
        // first, even though the request fails at once.
        assertTrue(SystemClock.uptimeMillis() - start >= 200);
    }

    @Test
    public void infoEntriesShowTheirPagesFromTheBackend() throws Exception {
        MainActivity main = TestApp.launch(MainActivity.class, null);
        ListView settings = main.findViewById(R.id.menueinstellungenlistview);
        // Each pair is a position in the settings list and the HTML file whose content that
        // entry's page must show.
        String[][] entries = {{"1", "impressum"}, {"2", "datenschutz"}, {"4", "agb"}, {"5", "infoandroid"}};
        for (String[] entry : entries) {
            int position = Integer.parseInt(entry[0]);
            settings.performItemClick(settings.getChildAt(position), position, position);
            WebView page = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview);
            // The page is loaded asynchronously, so the looper runs until the WebView's shadow has
            // recorded the loaded data.
            idleUntil(() -> shadowOf(page).getLastLoadData() != null);
            assertEquals(Files.readString(DATA.resolve("data/info/" + entry[1] + ".html")),
                    shadowOf(page).getLastLoadData().data);
        }
    }

    @Test
    public void picturesLoadIntoTheIssuesFolderSkippingOneThatFails() throws Exception {
        String base = "http://paper2.publisher.example/epaper/bilder/";
        HashMap<String, Integer> pictures = new HashMap<>();
        // All three pictures belong to issue 42 and so land in bilder/42; the test expects
        // fehlt.png to fail and the other two to succeed.
        pictures.put(base + "seite1.png", 42);
        pictures.put(base + "fehlt.png", 42);
        pictures.put(base + "seite2.png", 42);
        // A one-element array lets the callback lambda set a flag that the test can read.
        boolean[] completed = {false};
        // The task gets the callback and the map; the test then waits until the callback has set
        // the flag.
        new DBAsyncTasks.PictureLoadTask(() -> completed[0] = true, pictures).execute();
        idleUntil(() -> completed[0]);
        File folder = new File(TestApp.context().getFilesDir(), "bilder/42");
        for (String name : new String[]{"seite1.png", "seite2.png"}) {
            // Each stored file must match the served file byte for byte.
            assertArrayEquals(Files.readAllBytes(DATA.resolve("www/epaper/bilder/" + name)),
                    Files.readAllBytes(new File(folder, name).toPath()));
        }
        assertFalse(new File(folder, "fehlt.png").exists());
    }
}

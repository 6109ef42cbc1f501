/*
 * Drives MainActivity under Robolectric to check navigation. Both drawer lists and the tablet
 * toolbar open the screen at the clicked index, and back returns to the start screen before
 * finishing. The splash start goes through the tutorial only on the first run, a stored push
 * message shows once, and the privacy choice reaches analytics.
 */
package de.obvenix.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.obvenix.epaper.util.AppController;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static final String[] TITLES = {"Startseite", "Alle Ausgaben", "Downloads", "Magazine", "Suche", "Merkliste"};
    private static final int[] ICONS = {R.drawable.ic_epapericon, R.drawable.ic_archivicon, R.drawable.ic_cloudicon,
            R.drawable.ic_extraicon, R.drawable.ic_searchicon, R.drawable.ic_favoicon};
    /**
     * Same order as TITLES and ICONS: entry i of the drawer and of the toolbar is expected to open
     * SCREENS.get(i).
     */
    private static final List<Class<?>> SCREENS = List.of(StartPage.class, uebersicht_ausgaben_gesamt.class,
            MeineAusgaben.class, Prospekte.class, SuchPage.class, Lesezeichen_List.class);
    private static final String[] SETTINGS = {"Einstellungen", "Impressum", "Datenschutz", "Datenschutz-Einstellungen", "AGB", "Lizenzen"};

    /**
     * JUnit makes a new test instance for each test, so each test gets a freshly launched activity
     * whose main looper has been idled once.
     */
    private final MainActivity main = TestApp.launch(MainActivity.class, null);

    /**
     * Fragment commits are not run at once, so the looper runs 50 ms before the container's
     * fragment is read. With no fragment in the container, getClass would throw.
     */
    private Class<?> shown() {
        TestApp.idleFor(50);
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
    }

    /**
     * Rows hold the icon at child 0 and the title at child 1.
     */
    private static String text(ViewGroup row) {
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    @Test
    public void drawerListsAllEntriesAndOpensTheirScreens() {
        ListView menu = main.findViewById(R.id.menulistview), settings = main.findViewById(R.id.menueinstellungenlistview);
        // All six rows of each list must exist as child views, or the getChildAt calls below would
        // return null.
        assertEquals(6, menu.getChildCount());
        assertEquals(6, settings.getChildCount());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Counting down, each click opens a screen different from the one shown before it, so a
        // click that did nothing would leave the old class and fail the check.
        for (int i = 5; i >= 0; i--) {
            ViewGroup row = (ViewGroup) menu.getChildAt(i);
            assertEquals(TITLES[i], text(row));
            assertEquals(ICONS[i], shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
            assertEquals(SETTINGS[i], text((ViewGroup) settings.getChildAt(i)));
            // The drawer is opened before each click, so the assertion after it proves that
            // picking an entry closes the drawer.
            drawer.openDrawer(GravityCompat.START);
            menu.performItemClick(row, i, i);
            assertEquals(SCREENS.get(i), shown());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // Only the first settings entry is clicked, and it is expected to show
        // EinstellungenFragment.
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        assertEquals(EinstellungenFragment.class, shown());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletToolbarOpensTheScreens() {
        ViewGroup buttons = main.findViewById(R.id.toolbarbutton_container);
        assertEquals(6, buttons.getChildCount());
        for (int i = 5; i >= 0; i--) {
            assertEquals(TITLES[i], ((TextView) buttons.getChildAt(i)).getText().toString());
            buttons.getChildAt(i).performClick();
            assertEquals(SCREENS.get(i), shown());
        }
    }

    @Test
    public void backGoesToThePreviousScreenThenClosesTheApp() {
        // runFragment puts SuchPage over the start screen. The first back returns to StartPage
        // without finishing, and the second finishes the activity.
        main.runFragment(SuchPage.class, 0, 0, null);
        assertEquals(SuchPage.class, shown());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(StartPage.class, shown());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstStartShowsTheTutorialOnce() {
        // Clearing the prefs removes the first-start flag, so the splash screen goes to the
        // tutorial. TutorialActivity then stores the flag as false, so the next splash start goes
        // straight to MainActivity.
        TestApp.prefs().edit().clear().apply();
        assertEquals(TutorialActivity.class.getName(), TestApp.runUntilNextActivity(SplashScreen.class).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), TestApp.runUntilNextActivity(TutorialActivity.class).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), TestApp.runUntilNextActivity(SplashScreen.class).getComponent().getClassName());
    }

    @Test
    public void pushMessageShowsOnceAtTheStart() {
        // The message is HTML, and it is expected to be loaded as given into the dialog's WebView.
        // The pref is then expected to hold the empty string, so the second launch shows nothing.
        TestApp.prefs().edit().putString("pushmessage", "<b>Neue Ausgabe</b>").apply();
        TestApp.launch(MainActivity.class, null);
        WebView message = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("<b>Neue Ausgabe</b>", shadowOf(message).getLastLoadData().data);
        assertEquals("", TestApp.prefs().getString("pushmessage", null));
        // reset forgets the recorded dialogs, so a null latest dialog shows that the second launch
        // opened none.
        ShadowDialog.reset();
        TestApp.launch(MainActivity.class, null);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacySettingsKeepTheChoiceAndAnalyticsFollowIt() {
        // Built with a controller rather than TestApp.launch, so that the activity can be paused
        // and resumed below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView settings = controller.get().findViewById(R.id.menueinstellungenlistview);
        AppController app = AppController.getInstance();
        assertFalse(app.GoogleConsentSet());
        for (int choice : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Index 3 is Datenschutz-Einstellungen. The loop accepts first and then declines,
            // checking that the second choice replaces the first.
            settings.performItemClick(settings.getChildAt(3), 3, 3);
            ShadowAlertDialog.getLatestAlertDialog().getButton(choice).performClick();
            // The looper runs 10 ms before consent is read, so work posted by the button click can
            // finish.
            TestApp.idleFor(10);
            boolean accepted = choice == DialogInterface.BUTTON_POSITIVE;
            assertEquals(accepted, app.GoogleConsentSet());
            // The log is cleared before pause and resume, so the matching analytics line must come
            // from this resume and reflect the choice just made.
            ShadowLog.clear();
            controller.pause().resume();
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                    .anyMatch(l -> l.msg.equals("Analytics collection enabled: " + accepted)));
        }
    }
}

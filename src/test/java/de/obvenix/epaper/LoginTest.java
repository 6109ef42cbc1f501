/*
 * Tests MainActivity's login window against the backend's sign-in and device manager. It covers
 * success, refusal, device limits, logout, the session calls tied to pause and resume, and device
 * registration. Each test gets a fresh activity from its fields, opens the window from the
 * toolbar's loginout item, and waits on the looper for the answer. What the backend received is
 * read back as text lines from the device manager, and awaitRecord polls those lines until a call
 * with the expected value appears.
 */
package de.obvenix.epaper;

import static de.obvenix.epaper.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.obvenix.epaper.EvivaLoginUtils.UserModel;
import de.obvenix.epaper.FirebaseMessaging.RegisterDevice;
import de.obvenix.epaper.Models.DeviceModel;
import de.obvenix.epaper.util.AppController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The login window of MainActivity against the sign-in side of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit creates a new instance for each test, so these initialisers give every test its own
     * activity, already set up.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity main = controller.get();

    private static PopupWindow popup() {
        // The login window is a PopupWindow, so it is found through the application's shadow,
        // which records the latest one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the login window from the toolbar, fills it in and presses its button. */
    private Button submit(String login, String password) {
        shadowOf(main).clickMenuItem(R.id.loginout);
        View window = popup().getContentView();
        ((TextView) window.findViewById(R.id.benutzer_edittext)).setText(login);
        ((TextView) window.findViewById(R.id.passwort_edittext)).setText(password);
        Button button = window.findViewById(R.id.anmelde_btn);
        // While a user is signed in, pressing this same button signs out, which
        // logoutEndsTheSessionAtTheBackend relies on.
        button.performClick();
        return button;
    }

    private UserModel logIn(String login) {
        submit(login, "geheim");
        // Waits for the window to close before reading the stored user.
        idleUntil(() -> !popup().isShowing());
        return AppController.getInstance().getUserdatamodel();
    }

    /** What the stand-in's device manager recorded. */
    private static String records() throws Exception {
        // A plain GET on the device manager's endpoint returns its recorded calls as text, one per
        // line, each starting with the method name.
        try (InputStream in = new URL("https://backend.publisher.example/portalDeviceManager/v2/request.php").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void awaitRecord(String method, String value) {
        idleUntil(() -> {
            try {
                // A line matches when it starts with the method name and contains the value
                // anywhere, for example a session id.
                return records().lines().anyMatch(r -> r.startsWith(method) && r.contains(value));
            } catch (Exception e) {
                // A fetch error ends the wait with an assertion failure instead of polling on.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void loginStoresTheUserAndLogsIt() {
        UserModel user = logIn("leser");
        assertEquals("Abmelden", ((Button) popup().getContentView()
                .findViewById(R.id.anmelde_btn)).getText().toString());
        // custid is compared here as a string, while AnalyticsEvent takes custid as an int.
        assertEquals("1001", user.custid);
        assertEquals(60, user.accesslevel);
        assertFalse(user.session.isEmpty());
        // The login event is found by its name and content among the messages Robolectric captured
        // for the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains("event_login") && l.msg.contains("USER_LOGIN")));
    }

    @Test
    public void wrongOrEmptyLoginIsRefused() {
        // A wrong password and an empty pair must both give the same toast, leave the button label
        // unchanged and store no user.
        for (String[] attempt : new String[][]{{"leser", "falsch"}, {"", ""}}) {
            ShadowToast.reset();
            Button button = submit(attempt[0], attempt[1]);
            // The refusal arrives asynchronously, so the appearance of its toast marks when the
            // answer was handled.
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Benutzername oder/und Passwort nicht korrekt!", ShadowToast.getTextOfLatestToast());
            assertEquals("Anmelden", button.getText().toString());
            assertNull(AppController.getInstance().getUserdatamodel());
        }
    }

    @Test
    public void tooManyDevicesLocksARestrictedUserAndWarnsAnother() {
        // After a login and deleteUser, the next submit for the same user meets the device limit,
        // and lockTextB then contains "1 von 1".
        logIn("gesperrt");
        AppController.getInstance().deleteUser();
        submit("gesperrt", "geheim");
        View blocker = main.findViewById(R.id.logoutblocker);
        // For this user the activity's full-screen blocker appears, showing the limit text.
        idleUntil(() -> blocker.getVisibility() == View.VISIBLE);
        assertEquals("Maximale Anzahl an Geräten erreicht", ((TextView) main.findViewById(R.id.lockTextA)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.lockTextB)).getText().toString().contains("1 von 1"));

        // The same sequence for a second user ends in an alert dialog instead, with the button
        // label reset and the loading image hidden.
        logIn("voll");
        AppController.getInstance().deleteUser();
        Button button = submit("voll", "geheim");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maximale Geräte", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Maximale Anzahl an Geräten erreicht", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Anmelden", button.getText().toString());
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.loadingimage).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAtTheBackend() {
        // After the login, submitting again while the window shows its logout label signs the user
        // out.
        String session = logIn("einzel").session;
        submit("einzel", "geheim");
        assertNull(AppController.getInstance().getUserdatamodel());
        // The backend must have received evivaLogout carrying that session.
        awaitRecord("evivaLogout", session);
        // the one device that "einzel" may use is free again
        assertFalse(logIn("einzel").session.equals(session));
    }

    @Test
    public void sessionIsRenewedActedOnAndPausedWithTheStoredSession() {
        String session = logIn("leser").session;
        // Pausing the activity sends evivaSessionPause for the stored session, and resuming sends
        // evivaSessionRenew.
        controller.pause();
        awaitRecord("evivaSessionPause", session);
        controller.resume();
        awaitRecord("evivaSessionRenew", session);
        // After idling a little over 3 s, an evivaSessionAction for the same session must arrive,
        // and the stored session must stay unchanged throughout.
        TestApp.idleFor(3100);
        awaitRecord("evivaSessionAction", session);
        assertEquals(session, AppController.getInstance().getUserdatamodel().session);
    }

    @Test
    public void deviceRegistrationReachesTheDeviceManager() {
        DeviceModel device = new DeviceModel();
        // The record is found by this random data value, so lines from earlier calls cannot match.
        device.deviceType = "2";
        device.data = UUID.randomUUID().toString();
        device.active = "1";
        device.devicename = "test-device";
        new RegisterDevice(TestApp.context()).sendData(device);
        awaitRecord("registerDevice", device.data);
    }
}

/*
 * Checks that, with the first-start preference set to false, the splash screen leads to
 * MainActivity, and that this activity, launched with the splash screen's intent, shows StartPage
 * in its container.
 */
package de.obvenix.epaper;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashScreenLeadsToMainActivityWithStartPage() {
        TestApp.prefs().edit().putBoolean("firststartapp3.0", false).apply();
        Intent next = TestApp.runUntilNextActivity(SplashScreen.class);
        MainActivity main = TestApp.launch(MainActivity.class, next);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartPage);
    }
}

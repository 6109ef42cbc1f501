/*
 * Stateless helpers over a Context: screen class and size, network state, dp-to-pixel conversion,
 * and resetting the login form's widgets. Each call reads the current resources or system service,
 * so results follow configuration changes.
 */
package de.obvenix.epaper.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

public class M31Utils {

    /**
     * A large or extra large screen counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        // Masking keeps only the size bits. The size constants rise from small to xlarge, so the
        // >= test admits both large and xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The screen's diagonal in inches.
     */
    public static double getDisplayInch(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give inches on each axis. For example, 1080 px at 480
        // dpi is 2.25 in, and 1920 px at 480 dpi is 4 in, so the diagonal is sqrt(2.25² + 4²) ≈
        // 4.59 in.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static int convertDpToPixels(int dp, Context context) {
        // density is the dp-to-px scale (1.0 at mdpi); for example, 16 dp at density 2.0 rounds to
        // 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Puts the login window back to its empty, logged-out state.
     */
    public static void setLoginViewNull(Button anmeldeBtn, EditText benutzer, EditText passwort, ProgressBar loading) {
        anmeldeBtn.setText("Anmelden");
        benutzer.setText("");
        passwort.setText("");
        loading.setVisibility(View.GONE);
        loading.setIndeterminate(false);
    }
}

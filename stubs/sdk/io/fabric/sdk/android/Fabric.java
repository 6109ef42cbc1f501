/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric is not served), the host of the crash report kit.
 * It sends nothing: it only says in the log whether crash reports would be sent.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            Log.i("Fabric", "Crash reports " + (kit.isDisabled() ? "off" : "on"));
        }
    }
}

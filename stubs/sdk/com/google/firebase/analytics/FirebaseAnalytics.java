/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served).
 * Nothing leaves the device: each event goes to the log, tagged FirebaseAnalytics, and is marked
 * as not sent while collection is off.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "Analytics collection enabled: " + enabled);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Event " + name + " " + params + (collectionEnabled ? "" : " (collection off, not sent)"));
    }
}

/*
 * Turns an AnalyticsEvent into one Firebase Analytics event. The six fields are copied into a
 * parameter Bundle under fixed keys, and the bundle is logged under the event's own name.
 * AnalyticsEvent is an immutable holder whose fields are package-visible, so sendFirebaseAnalytics
 * reads them directly, and nothing is kept between calls.
 */
package de.obvenix.epaper.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's own events to analytics.
 */
public class FirebaseOpts {

    /**
     * Each call fetches the analytics instance for the given context. custid and value go in as
     * ints and the other three fields as strings.
     */
    public static void sendFirebaseAnalytics(AnalyticsEvent event, Context context) {
        Bundle params = new Bundle();
        params.putInt("custid", event.custid);
        params.putString("category", event.category);
        params.putString("action", event.action);
        params.putString("label", event.label);
        params.putInt("value", event.value);
        // eventname names the logged event and is not put in params; the other five fields travel
        // as its parameters.
        FirebaseAnalytics.getInstance(context).logEvent(event.eventname, params);
    }

    public static class AnalyticsEvent {
        final int custid;
        final String category;
        final String action;
        final String label;
        final int value;
        final String eventname;

        public AnalyticsEvent(int custid, String category, String action, String label, int value, String eventname) {
            this.custid = custid;
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
            this.eventname = eventname;
        }
    }
}

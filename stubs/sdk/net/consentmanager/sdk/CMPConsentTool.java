/*
 * Stand-in for the consent manager (net.consentmanager.sdk:android is not served). Its view asks the
 * user once for all vendors: accept or refuse. The choice is kept on the device; no consent is given
 * before the user gives it.
 */
package net.consentmanager.sdk;

import android.app.AlertDialog;
import android.content.Context;

import net.consentmanager.sdk.model.CMPConfig;

public class CMPConsentTool {
    private static final String PREFS = "cmp_consent";
    private static final String KEY = "vendors_accepted";

    public static CMPConsentTool createInstance(Context context, CMPConfig config) {
        return new CMPConsentTool();
    }

    public boolean hasVendorConsent(Context context, String vendorId, boolean isIABVendor) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public void openCmpConsentToolView(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Datenschutz-Einstellungen")
                .setMessage("Diese App und ihre Partner möchten Daten zur Analyse der Nutzung verwenden.")
                .setPositiveButton("Akzeptieren", (dialog, which) -> keep(context, true))
                .setNegativeButton("Ablehnen", (dialog, which) -> keep(context, false))
                .show();
    }

    private static void keep(Context context, boolean accepted) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, accepted).apply();
    }
}

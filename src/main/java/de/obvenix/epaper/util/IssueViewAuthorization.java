package de.obvenix.epaper.util;

import android.content.Context;

import de.obvenix.epaper.EvivaLoginUtils.UserModel;
import de.obvenix.epaper.Models.IssuesModel;

/**
 * Whether the signed-in user may read issues behind the paywall.
 */
public class IssueViewAuthorization {

    private final AppController mApp;

    public IssueViewAuthorization(Context context) {
        mApp = (AppController) context.getApplicationContext();
    }

    /**
     * True when a user is signed in whose access level reaches AppConfig.minaccesslevel.
     */
    public boolean UserMinAccessLevelAuth(IssuesModel issue) {
        UserModel user = mApp.getUserdatamodel();
        return user != null && user.accesslevel >= AppConfig.minaccesslevel;
    }
}

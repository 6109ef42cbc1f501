package de.obvenix.epaper.EvivaLoginUtils;

import de.obvenix.epaper.util.AppController;

/**
 * Keeps the user signed in: renews the stored user's session, or signs in anew when no session of
 * this user is stored.
 */
public class SessionHelper {

    private final EvivaLoginHelper mHelper;

    public SessionHelper(EvivaLoginHelper helper, boolean unusedFlag) {
        mHelper = helper;
    }

    public void start() {
        UserModel stored = AppController.getInstance().getUserdatamodel();
        if (stored != null && stored.session != null && stored.login != null && stored.login.equals(mHelper.mUsername)) {
            mHelper.renewSession(stored.session);
        } else {
            mHelper.login();
        }
    }
}

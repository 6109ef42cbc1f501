package de.obvenix.epaper.Interfaces;

import de.obvenix.epaper.EvivaLoginUtils.EvivaLoginHelper;
import de.obvenix.epaper.EvivaLoginUtils.UserModel;

import java.util.ArrayList;

/**
 * Outcome of a login or a session renewal, on the main thread.
 */
public interface LoginHelperDelegate {
    void userIsLoggedIn(UserModel userModel);

    void resumeSession();

    void userLoginFailed(String reason, int errorcode);

    void aboveMaxAllowedSessions(ArrayList<String> sessionids, boolean isrestriced, EvivaLoginHelper evivaLoginHelper,
                                 String title, String message, String failedReason);
}

/*
 * Talks to the login backend. sendRequest builds the form every call uses. request parses the
 * answer as JSON and hands it on; a network error, or an answer that is not JSON, goes to the
 * error callback instead. login stores the signed-in user through AppController and reports to the
 * LoginHelperDelegate. renewSession falls back to login whenever the backend does not confirm the
 * session. login sends mUsername and mPassword as they are when it runs, so the setters must be
 * called before it.
 */
package de.obvenix.epaper.EvivaLoginUtils;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import de.obvenix.epaper.Interfaces.LoginHelperDelegate;
import de.obvenix.epaper.Interfaces.VolleyPostResponseDelegate;
import de.obvenix.epaper.util.AppConfig;
import de.obvenix.epaper.util.AppController;
import de.obvenix.epaper.util.PostRequestWithVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in and out at the backend, and renews the session. Every request is a form POST of
 * methodName, namespace and args (JSON with clientID 4); the answer is JSON with a status: "ok",
 * "failed" (with reason and code) or, at login, "maxsessions" (with restricted, sessions, title,
 * message and reason).
 */
public class EvivaLoginHelper {

    private static final String TAG = "EvivaLoginHelper";

    private final Context mContext;
    private final LoginHelperDelegate mDelegate;
    /**
     * Package-visible so SessionHelper can compare it with the stored user's login.
     */
    String mUsername;
    private String mPassword;

    public EvivaLoginHelper(Context context, String username, String password, boolean unusedFlag,
                            LoginHelperDelegate delegate) {
        mContext = context;
        mUsername = username;
        mPassword = password;
        mDelegate = delegate;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * A backend request in the form the backend takes.
     */
    public static void sendRequest(Context context, String url, String methodName, Map<String, Object> args,
                                   VolleyPostResponseDelegate delegate) {
        // The key is put into the caller's own map, so the map passed in is changed too.
        args.put("clientID", 4);
        HashMap<String, String> params = new HashMap<>();
        params.put("methodName", methodName);
        params.put("namespace", "m31\\API\\EvivaMethods");
        // All arguments travel as one JSON string in the args field, not as separate form fields.
        params.put("args", new JSONObject(args).toString());
        new PostRequestWithVolley(url, context, params, delegate).startRequest();
    }

    private void request(String url, String methodName, Map<String, Object> args, Consumer<JSONObject> onAnswer,
                         Runnable onError) {
        sendRequest(mContext, url, methodName, args, new VolleyPostResponseDelegate() {
            @Override
            public void onSuccess(String post) {
                try {
                    // Only a parse failure is caught here, so onAnswer always receives a
                    // well-formed object.
                    onAnswer.accept(new JSONObject(post));
                } catch (JSONException e) {
                    Log.w(TAG, methodName + ": no JSON in the answer", e);
                    onError.run();
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                Log.w(TAG, methodName + " failed", error);
                onError.run();
            }
        });
    }

    /**
     * Signs in with the username and password. On success the user is stored with the new session.
     */
    void login() {
        Map<String, Object> args = new HashMap<>();
        args.put("username", mUsername);
        args.put("password", mPassword);
        request(AppConfig.getPostLoginURL(), "evivaLogin", args, answer -> {
            // optString gives "" for a missing status. That falls to default and counts as a
            // failed login, reported with the server's reason and code, or "" and 0 when they are
            // absent.
            switch (answer.optString("status")) {
                case "ok":
                    UserModel user = new UserModel();
                    user.login = mUsername;
                    user.passwort = mPassword;
                    user.session = answer.optString("session");
                    user.custid = answer.optString("custid");
                    user.accesslevel = answer.optInt("accesslevel");
                    AppController.getInstance().setUserdata(user, true);
                    mDelegate.userIsLoggedIn(user);
                    break;
                case "maxsessions":
                    ArrayList<String> sessions = new ArrayList<>();
                    // A missing or non-array sessions field yields an empty list instead of an
                    // exception.
                    JSONArray ids = answer.optJSONArray("sessions");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        sessions.add(ids.optString(i));
                    }
                    // Inside the lambda, this is the EvivaLoginHelper, so the delegate receives
                    // the helper that made the request.
                    mDelegate.aboveMaxAllowedSessions(sessions, answer.optBoolean("restricted"), this,
                            answer.optString("title"), answer.optString("message"), answer.optString("reason"));
                    break;
                default:
                    mDelegate.userLoginFailed(answer.optString("reason"), answer.optInt("code"));
            }
        }, () -> mDelegate.userLoginFailed("", 0));
    }

    /**
     * Renews the session; when the backend no longer knows it, signs in again.
     */
    void renewSession(String session) {
        Map<String, Object> args = new HashMap<>();
        args.put("username", mUsername);
        args.put("sessionID", session);
        request(AppConfig.getSessionRequestURL(), "evivaSessionRenew", args, answer -> {
            // Any status other than "ok", a missing one included, leads to a fresh login with the
            // current credentials.
            if ("ok".equals(answer.optString("status"))) {
                mDelegate.resumeSession();
            } else {
                login();
            }
        }, () -> {
        });
    }

    /**
     * Ends the session at the backend and forgets the stored user.
     */
    public void logOutUser(String session, boolean unusedFlag, String unusedTitle, String unusedMessage) {
        Map<String, Object> args = new HashMap<>();
        args.put("sessionID", session);
        request(AppConfig.getSessionRequestURL(), "evivaLogout", args, answer -> {
        }, () -> {
        });
        // Runs as soon as the request is queued, not when it answers, so the stored user is
        // removed whatever the backend replies.
        AppController.getInstance().deleteUser();
    }
}

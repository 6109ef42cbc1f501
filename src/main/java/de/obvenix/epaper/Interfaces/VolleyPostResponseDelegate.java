package de.obvenix.epaper.Interfaces;

import com.android.volley.VolleyError;

/**
 * Answer of a PostRequestWithVolley, on the main thread.
 */
public interface VolleyPostResponseDelegate {
    void onSuccess(String post);

    void onFailed(VolleyError error);
}

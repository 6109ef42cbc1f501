package de.obvenix.epaper.Interfaces;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Answer of a M31JsonFetch, on the main thread. The tag is the one given to getJsonResponse.
 */
public interface M31JsonFetchDelegate {
    boolean didfinishFetchingJson(JSONObject result, Integer Tag);

    void didReceiveError(VolleyError error);
}

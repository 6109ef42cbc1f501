package de.obvenix.epaper.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import de.obvenix.epaper.Interfaces.M31JsonFetchDelegate;

/**
 * Fetches a JSON object with a GET through the app's request queue and hands it to the delegate.
 */
public class M31JsonFetch {

    private final M31JsonFetchDelegate mDelegate;

    public M31JsonFetch(Context context, M31JsonFetchDelegate delegate, int tag) {
        mDelegate = delegate;
    }

    public void getJsonResponse(String url, int tag) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> mDelegate.didfinishFetchingJson(response, tag),
                mDelegate::didReceiveError);
        AppController.getInstance().getVolleyRequestQueue().add(request);
    }
}

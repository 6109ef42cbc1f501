/*
 * Builds a Volley StringRequest whose form body comes from the params map given at construction,
 * then queues it on the app-wide request queue. Volley later calls the delegate's onSuccess with
 * the response text, or onFailed with the error. Nothing is sent until startRequest is called.
 */
package de.obvenix.epaper.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import de.obvenix.epaper.Interfaces.VolleyPostResponseDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the params as a form POST through the app's request queue and hands the answer to the delegate.
 */
public class PostRequestWithVolley {

    private final String mUrl;
    private final HashMap<String, String> mParams;
    private final VolleyPostResponseDelegate mDelegate;

    public PostRequestWithVolley(String url, Context context, HashMap<String, String> params,
                                 VolleyPostResponseDelegate delegate) {
        mUrl = url;
        mParams = params;
        mDelegate = delegate;
    }

    public void startRequest() {
        StringRequest request = new StringRequest(Request.Method.POST, mUrl, mDelegate::onSuccess, mDelegate::onFailed) {
            @Override
            protected Map<String, String> getParams() {
                // The stored map is returned as it is, and Volley URL-encodes it into the POST
                // body.
                return mParams;
            }
        };
        AppController.getInstance().getVolleyRequestQueue().add(request);
    }
}

package de.obvenix.epaper.Models.Ads;

import org.json.JSONObject;

/**
 * The server's settings for the HTML ad, as sent; null when the server sent none.
 */
public class htmlAdData {
    public final JSONObject data;

    public htmlAdData(JSONObject data) {
        this.data = data;
    }
}

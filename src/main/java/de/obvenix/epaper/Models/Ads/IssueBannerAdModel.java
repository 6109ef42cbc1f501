package de.obvenix.epaper.Models.Ads;

import org.json.JSONObject;

/**
 * The server's settings for the banner shown in the issues, as sent; null when the server sent none.
 */
public class IssueBannerAdModel {
    public final JSONObject data;

    public IssueBannerAdModel(JSONObject data) {
        this.data = data;
    }
}

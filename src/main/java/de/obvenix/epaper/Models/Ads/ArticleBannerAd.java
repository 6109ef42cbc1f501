package de.obvenix.epaper.Models.Ads;

import org.json.JSONObject;

/**
 * The server's settings for the banner shown in the articles, as sent; null when the server sent none.
 */
public class ArticleBannerAd {
    public final JSONObject data;

    public ArticleBannerAd(JSONObject data) {
        this.data = data;
    }
}

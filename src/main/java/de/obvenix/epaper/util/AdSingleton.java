/*
 * Holds the three ad settings in one instance created when the class loads. Each setter replaces
 * its value, and each getter returns the last value set, or null before any set.
 */
package de.obvenix.epaper.util;

import de.obvenix.epaper.Models.Ads.ArticleBannerAd;
import de.obvenix.epaper.Models.Ads.IssueBannerAdModel;
import de.obvenix.epaper.Models.Ads.htmlAdData;

/**
 * The ad settings that the server sent at the start, for the whole app.
 */
public class AdSingleton {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AdSingleton mInstance = new AdSingleton();

    private htmlAdData mHtmlAdData;
    private ArticleBannerAd mArticleBannerAd;
    private IssueBannerAdModel mIssueBannerAd;

    public static AdSingleton getInstance() {
        return mInstance;
    }

    public htmlAdData gethtmlAdData() {
        return mHtmlAdData;
    }

    public void sethtmlAdData(htmlAdData data) {
        mHtmlAdData = data;
    }

    public ArticleBannerAd getArticleBannerAd() {
        return mArticleBannerAd;
    }

    public void setArticleBannerAd(ArticleBannerAd ad) {
        mArticleBannerAd = ad;
    }

    public IssueBannerAdModel getIssueBannerAd() {
        return mIssueBannerAd;
    }

    public void setIssueBannerAd(IssueBannerAdModel ad) {
        mIssueBannerAd = ad;
    }
}

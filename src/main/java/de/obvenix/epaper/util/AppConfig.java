/*
 * Holds the app's fixed identifiers, type codes, limits and service URLs as static members. It
 * also has per-instance URL strings, built by joining the protocol, domain and path fields when an
 * instance is created. The static helpers return fixed results whatever their arguments, except
 * getMaximagesize, which depends on whether the device is a tablet.
 */
package de.obvenix.epaper.util;

import android.content.Context;

public class AppConfig {

    //! ************ !//
    //! *** KONST *** !//
    //! ************ !//
    public static final String clientID = "4";
    public static final String puId = "14";

    public final static int  NEWS_TICKER = 2;
    public final static int  MAIN_ISSUE = 1;
    public final static int  WEEKLI_INSERTS = 4;

    public final static int maxIssuesAtStart = 3;

    public static final String FRAGARGS1INT = "frag_args_1_string";
    public static final String FRAGARGS2INT = "frag_args_2_string";

    //Maximalgrösse der in der APP zu rendernden Bilder
    public final static  int MAXIMAGESIZE = 600;

    public static final int videoFeedCell = 3;
    public static final int galleryFeedCell = 5;

    public static Integer minaccesslevel = 50;

    /**
     * Holds the codes 1, 2, 4, 3 and 5 in that order. The last two come from the feed-cell
     * constants, not the issue constants.
     */
    public static Integer[] startPageItems = new Integer[] {MAIN_ISSUE, NEWS_TICKER, WEEKLI_INSERTS, videoFeedCell, galleryFeedCell};


    public static Boolean startfirstsite = true;

    public static final int PackageType_COMPLETE = 0;
    public static final int PackageType_ARTICLES = 1;
    public static final int PackageType_PAGES = 16;
    public static final int PackageType_EXTERNAL = 17;
    public static final int PackageType_FULL = 256;

    static final int issuesFromServer = 45; //Soviel Issues werden vom Server angefordert

    public static String urlWebsite = "https://www.newspaper.example";
    public static String urlWebsiteAbo = "https://shop.newspaper.example/";

    public static String helpMailAdress = "service@newspaper.example";
    public static String tickerUrl = "http://paper2.publisher.example/dialog/news_app/app/getNewsTicker.php";
    public static String videoUrl = "https://mobile.newspaper.example//getVideoFeed.php";
    public static String galleryUrl = "https://mobile.newspaper.example/getGalleryFeed.php";
    public static String galleryContentUrl = "https://mobile.newspaper.example/getGallerieContent.php";
    public static String interstitialView = "https://app.newspaper.example/int/v/";


   /**
    * Ignores ctx and always returns the same literal.
    */
   public static String getIssuename(Context ctx){
       return "590500";
   }

    /**
     * Returns 800 on tablets and 500 otherwise, as decided by M31Utils.isTablet.
     */
    public static int getMaximagesize(Context ctx){
        if(M31Utils.isTablet(ctx)) return 800;
        return 500;
    }

    static String[] getFreeIssues() {
        return new String[]{};
    }

    /**
     * The switch has only a default branch, so every name maps to -1. A null name throws
     * NullPointerException when switched on.
     */
    static int getProductIDForProductName(String name){
        switch (name) {
            default:return -1;
        }
    }

    /**
     * Instance fields initialize in declaration order, and each derived path reads fields declared
     * above it. Moving a field below one of its users would make that user concatenate the text
     * null. For example, CompletePath is Protocol, DomainPath and Path joined in that order.
     */
    private String Domain = "paper2.publisher.example";
    private String DomainPath = this.Domain + "/dialog/news_app/app";
    private String DomainDevApp = this.Domain + "/dialog/news_app";
    private String Protocol = "http://";
    private String Path = "/";
    public String CompletePath = this.Protocol + this.DomainPath + this.Path;
    public String DevAppPath = this.Protocol + this.DomainDevApp + this.Path;

    public String CompleteDomainPath = this.Protocol + this.Domain + this.Path;

    // Für Ad-Anzeige in den Issues
    public String adHelper = this.CompletePath + "adHelper.php";

    private String CompleteContentPath = CompletePath;


    public static String getPostLoginURL(){
       return evivaloginurl;
   }

    private static String evivaloginurl = "https://backend.publisher.example/portallogin2/evivalogin.php";

    public static String getDeviceRequestURL(){
        return "https://backend.publisher.example/portalDeviceManager/v2/request.php";
    }

    public static String getSessionRequestURL(){
        return "https://backend.publisher.example/portallogin2/requestV2.php";
    }
}

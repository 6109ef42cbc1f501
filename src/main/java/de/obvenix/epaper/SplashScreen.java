/*
 * Starts the app: sets up crash reporting from the "absturzsenden" preference, fetches ad data
 * into AdSingleton, then opens the tutorial or the main activity. A successful fetch forwards at
 * once; a failed one forwards after 200 ms without ad data. While the "firststartapp3.0" flag is
 * still true, the tutorial is chosen and cached images under the "bilder" cache folder are
 * deleted.
 */
package de.obvenix.epaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import de.obvenix.epaper.Interfaces.M31JsonFetchDelegate;
import de.obvenix.epaper.Models.Ads.ArticleBannerAd;
import de.obvenix.epaper.Models.Ads.IssueBannerAdModel;
import de.obvenix.epaper.Models.Ads.htmlAdData;
import de.obvenix.epaper.util.AdSingleton;
import de.obvenix.epaper.util.AppConfig;
import de.obvenix.epaper.util.M31JsonFetch;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * Set in onCreate before the fetch starts, so the delayed routing can read it.
     */
    private SharedPreferences pref;

    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        hide();

        AppConfig appconfig = new AppConfig();
        // Same "appconfig" preferences file that Prospekte uses.
        pref = getSharedPreferences("appconfig",MODE_PRIVATE);

        // Absturzberichte nur senden, wenn in den Einstellungen erlaubt
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(!pref.getBoolean("absturzsenden",true)).build()).build());

        // ads
        M31JsonFetch jsonFetch_ads = new M31JsonFetch(this, new M31JsonFetchDelegate() {
            @Override
            public boolean didfinishFetchingJson(JSONObject result, Integer Tag) {

                parseAdsJson(result);
                setSplashScreen(0);
                return false;
            }

            @Override
            public void didReceiveError(VolleyError error) {
                // AdSingleton stays unchanged on error; the app still continues after 200 ms.
                setSplashScreen(200);
            }
        }, 0);

        // The request is asynchronous; the splash layout shows until one of the callbacks fires.
        jsonFetch_ads.getJsonResponse(appconfig.CompletePath + "/getADData.php?appVersion=5.1:2500", 0);
    }



    private void setSplashScreen(int delay){

        new Handler().postDelayed(() -> {
            // Defaults to true, so a fresh install opens the tutorial; the flag is not written
            // here.
            final Class next = pref.getBoolean("firststartapp3.0", true) ? TutorialActivity.class : MainActivity.class;
            if(next == TutorialActivity.class) {

                // bisherige Bilder auf dem Gerät löschen
                final File cacheDir = new File(this.getCacheDir(), "bilder");
                // listFiles returns null when the folder is missing, hence the check; a non-empty
                // subfolder is not removed by delete.
                final File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (final File file : files)
                        file.delete();
                }

            }
            Intent mainIntent = new Intent(SplashScreen.this, next);
            SplashScreen.this.startActivity(mainIntent);
            // Finishing removes the splash from the back stack.
            SplashScreen.this.finish();
        }, delay);
    }

    //-------------------- ADS ---------------------

    private void parseAdsJson(JSONObject result) {
        // Missing keys give null from optJSONObject, which goes to the model constructors as is.
        if(result != null) {
            JSONObject issueBannerAd = result.optJSONObject("IssueBannerAd");
            JSONObject articleBannerAd = result.optJSONObject("ArticleBannerAd");
            JSONObject htmlAdData = result.optJSONObject("htmlAdData");

            AdSingleton.getInstance().sethtmlAdData(new htmlAdData(htmlAdData));
            AdSingleton.getInstance().setArticleBannerAd(new ArticleBannerAd(articleBannerAd));
            AdSingleton.getInstance().setIssueBannerAd(new IssueBannerAdModel(issueBannerAd));
        }
    }
}

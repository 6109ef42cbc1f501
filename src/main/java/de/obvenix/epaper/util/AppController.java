/*
 * Application subclass that, on start, sets up the local database singleton, crash reporting and
 * Firebase, and sends the messaging token to the server once it arrives. It publishes itself
 * through getInstance, keeps a lazily created Volley queue, caches the user model in front of the
 * database, and checks whether an issue's files are on disk.
 */
package de.obvenix.epaper.util;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import de.obvenix.epaper.EvivaLoginUtils.UserModel;
import de.obvenix.epaper.FirebaseMessaging.RegisterDevice;
import de.obvenix.epaper.Interfaces.DelegateLoginWindow;
import de.obvenix.epaper.Interfaces.IIssuesReload;
import de.obvenix.epaper.Models.DeviceModel;
import de.obvenix.epaper.Models.IssuesModel;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.consentmanager.sdk.CMPConsentTool;
import net.consentmanager.sdk.model.CMPConfig;

public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private DBConnect mDB;

	private RequestQueue mRequestQueue;
	public CMPConsentTool consentTool;

	private static AppController mInstance;

	public DelegateLoginWindow delLoginWindow;

	private UserModel userdatamodel;

	/**
	 * Returns false until initConsent has created the tool; after that, it returns whether vendor
	 * s26 has consent.
	 */
	public boolean GoogleConsentSet(){
		if(consentTool == null){
			return false;
		}else if(consentTool.hasVendorConsent(this, "s26", false)){
			return true;
		}else{
			return false;
		}
	}

	public static IIssuesReload mIssueReloadDelegate;

	public void initConsent(){
		CMPConfig config = CMPConfig.createInstance(0, "d.delivery.consentmanager.net",
				"YOUR_APP_NAME", "DE");
		consentTool = CMPConsentTool.createInstance(this, config);
		// Collection is set explicitly in both branches, so missing consent switches it off.
		if(GoogleConsentSet()){
			FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
		}else{
			FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
		}
	}
	public String pushmessage;


	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized AppController getInstance() {

		return mInstance;}



	public Map<String, String> userdata = new HashMap<>();


	public Integer userfontsize = 17;
	@Override
	protected void attachBaseContext(Context base){
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The database is set up before mInstance is published, so code reaching the app through
		// getInstance finds DBConnect ready.
		DBConnect.initialize(getApplicationContext());
		mDB = DBConnect.getInstance();
		mInstance = this;

		Fabric.with(this, new Crashlytics());


		// Firebase Configure
		FirebaseApp.initializeApp(this);
		// The token arrives asynchronously. On failure no success listener runs and nothing is
		// registered.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener( result -> {
					String newToken = result.getToken();
					sendRegistrationToServer(newToken, getApplicationContext());
				});
	}


	private void sendRegistrationToServer(String token, Context ctx) {
		if(ctx!= null){
			RegisterDevice devReq = new RegisterDevice(ctx);
			DeviceModel devData = new DeviceModel();
			devData.deviceType = "2";
			devData.data = token;
			devData.active = "1";
			// The Android ID serves as the device name sent with the token.
			devData.devicename = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			devReq.sendData(devData);
		}
	}
	/**
	 * Created on the first call and reused after that.
	 */
	public RequestQueue getVolleyRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * Sets the cache. With persist, the model goes to the DB as well.
	 */
	public synchronized void setUserdata(UserModel userdata, boolean persist) {
		if(persist) {
			mDB.saveUser(userdata);
		}
		this.userdatamodel = userdata;
	}

	/**
	 * Loads from the database whenever the cache is null, so with no stored user every call
	 * queries the database again.
	 */
	public synchronized UserModel getUserdatamodel() {
		if(this.userdatamodel == null) {
			this.userdatamodel = mDB.getUser();
		}
		return this.userdatamodel;
	}

	/**
	 * Shares the instance lock with the two methods above, so a concurrent read cannot refill the
	 * cache between these two lines.
	 */
	public synchronized void deleteUser() {
		this.userdatamodel = null;
		mDB.deleteUsers();
	}


	/**
	 * True when the issue's pdf folder holds exactly as many entries as the issue has pages, or
	 * when the database marks its elements as loaded. With 12 pages, 12 files pass, and 11 files
	 * still pass if the database flag is set. A missing folder fails the file check, but an issue
	 * with no pages and an empty existing folder passes it, since 0 equals 0.
	 */
	public boolean isIssueLoaded(IssuesModel issue){
		if(AppController.mInstance != null
				&&  AppController.mInstance.getApplicationContext() != null
				&& AppController.mInstance.getApplicationContext().getFilesDir() != null
				&& issue != null) {

			Boolean result=false;

			String issuepath = AppController.mInstance.getApplicationContext().getFilesDir() + "/pdf/"
					+ issue.id;
			File file = new File(issuepath);
			File[] allPdf = file.listFiles();
			if(allPdf != null
					&& issue != null
					&& issue.pages != null
					&& allPdf.length == issue.pages.size()){
				result = true;
			}
			if(mDB.isElementsLoad(issue.id)){
				result = true;
			}

			return result;
		}else{
			return false;
		}
	}
	/**
	 * The same file-count check as isIssueLoaded, without the database flag.
	 */
	public boolean isOnlyPDFIssueLoaded(IssuesModel issue){
		if(AppController.mInstance != null
				&&  AppController.mInstance.getApplicationContext() != null
				&& AppController.mInstance.getApplicationContext().getFilesDir() != null
				&& issue != null) {

			String issuepath = AppController.mInstance.getApplicationContext().getFilesDir() + "/pdf/"
					+ issue.id;
			File file = new File(issuepath);
			File[] allPdf = file.listFiles();
            return allPdf != null
                    && issue != null
                    && issue.pages != null
                    && allPdf.length == issue.pages.size();
		}else{
			return false;
		}
	}
}

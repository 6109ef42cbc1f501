/*
 * Hosts the app's single screen: a fragment container driven by a navigation drawer and, on
 * tablets, an extra row of toolbar buttons, plus a login popup, info dialogs and a subscription
 * shop dialog. Navigation goes through runFragment, which records the top fragment's class name in
 * simplenamefrag; onKeyDown reads that name back from the back stack when popping. Login and
 * logout go through the shared EvivaLoginHelper, whose results return here through the delegate
 * callbacks. Each resume starts a repeating connectivity check and a background cleanup of old
 * issues, and pausing sends a session pause request when online. Purchases share mBillingClient,
 * the four shop button fields and mIssue between the shop dialog, the billing callbacks and
 * onPurchasesUpdated.
 */
package de.obvenix.epaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.obvenix.epaper.ArrayAdapter.MenuListArrayAdapter;
import de.obvenix.epaper.CostomControls.CustomListView;
import de.obvenix.epaper.CostomControls.M31FragmentExt;
import de.obvenix.epaper.EvivaLoginUtils.EvivaLoginHelper;
import de.obvenix.epaper.EvivaLoginUtils.SessionHelper;
import de.obvenix.epaper.EvivaLoginUtils.UserModel;
import de.obvenix.epaper.Interfaces.DelegateLoginWindow;
import de.obvenix.epaper.Interfaces.LoginHelperDelegate;
import de.obvenix.epaper.Interfaces.M31JsonFetchDelegate;
import de.obvenix.epaper.Interfaces.OnFragmentInteractionListener;
import de.obvenix.epaper.Interfaces.VolleyPostResponseDelegate;
import de.obvenix.epaper.Models.IssuesModel;
import de.obvenix.epaper.Models.MenuModel;
import de.obvenix.epaper.util.AppConfig;
import de.obvenix.epaper.util.AppController;
import de.obvenix.epaper.util.DBConnect;
import de.obvenix.epaper.util.FirebaseOpts;
import de.obvenix.epaper.util.M31JsonFetch;
import de.obvenix.epaper.util.M31Utils;
import de.obvenix.epaper.util.PostRequestWithVolley;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the navigation target for fragments, the receiver of login helper results, the opener of
 * the login and subscription dialogs, and the listener for Play Billing purchase updates.
 */
public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener, LoginHelperDelegate,
        DelegateLoginWindow, PurchasesUpdatedListener {

    private static final int CAMERA_REQUEST = 1888;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9002;
    private static final String TAG = "MainActivity";
    /**
     * Class name of the fragment last committed by runFragment, or the top entry after a back
     * press. It starts empty, so the first runFragment call always commits.
     */
    private String simplenamefrag = "";
    private DBConnect mDB;
    private Uri savedImage;
    private AppConfig config;
    private TextView lockTextA, lockTextB;
    private SharedPreferences mPref;
    SharedPreferences mPrefDeviceConfig;
    private LinearLayout logoutblocker, toolbarbutton_container;
    private ProgressBar loadingimage;
    private PopupWindow popupWindowAccount;
    private LinearLayout container;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LayoutInflater layoutInflater;
    private Button anmelde_btn;
    private ScrollView menuscrollview;
    /**
     * Created during construction on the main thread, so the offline check runs on the UI thread
     * and may touch views directly.
     */
    private Handler handlerOffline = new Handler();
    /**
     * Assigned at the end of onCreate, which runs before onResume first posts it.
     */
    private Runnable runnableOffline;
    /**
     * Set by onPause and onStop and never cleared. Every resume after the first pause therefore
     * asks the issue list to reload.
     */
    private boolean oneTimeOnPause = false;
    private EvivaLoginHelper mEvivaLoginHelper;
    private EditText benutzer_edittext, passwort_edittext;
    private Toolbar mainToolbar;
    private Menu mainToolbarMenu;
    private boolean einzelartikelinview = true;
    /**
     * Issue chosen in the subscription dialog; onPurchasesUpdated stores this one as bought.
     */
    private IssuesModel mIssue;
    int REQUEST_SUCCESS = 257;
    int REQUEST_FAILURE = 4096;


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("MEMORY", "onTrimMemory: " + level);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics collection follows the stored consent on every resume, so a change made in the
        // consent tool takes effect the next time the screen comes back.
        if (AppController.getInstance().GoogleConsentSet()) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }
        // Only a user with both login and password stored gets its session restarted, and only
        // while online; mEvivaLoginHelper is set in onCreate, so the null check only guards
        // against odd lifecycles.
        if (M31Utils.isOnline(this)) {
            if (AppController.getInstance() != null) {
                UserModel userdatamodel = AppController.getInstance().getUserdatamodel();
                if (userdatamodel != null) {
                    if (userdatamodel.login != null && userdatamodel.passwort != null) {
                        if (mEvivaLoginHelper != null) {
                            SessionHelper sessionHelper =
                                    new SessionHelper(mEvivaLoginHelper, false);
                            sessionHelper.start();
                        }
                    }
                }
            }
        }
        // Skipped on the first resume after onCreate, because that fragment loads its issues
        // itself.
        if (oneTimeOnPause) {
            if (AppController.mIssueReloadDelegate != null) {
                AppController.mIssueReloadDelegate.reloadIssues();
            }
        }
        mPref = getSharedPreferences("appconfig", MODE_PRIVATE);
        mPrefDeviceConfig = getSharedPreferences("deviceconfig", MODE_PRIVATE);
        // Starts the background cleanup of old issues on every resume; the empty callback means
        // nothing in the UI waits for it.
        new DBDeletetask(new DBTaskDelegate() {
            @Override
            public void didDeleteFromDB() {
            }
        }, mPref).execute();
        // Removing first keeps only one offline-check chain alive. The runnable reposts itself, so
        // a second post would double the checks.
        handlerOffline.removeCallbacks(runnableOffline);
        handlerOffline.postDelayed(runnableOffline, 3000);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Also sent by onPause, which runs just before onStop; on a normal stop the pause request
        // is therefore sent twice.
        oneTimeOnPause = true;
        handlerOffline.removeCallbacks(runnableOffline);
        if (M31Utils.isOnline(this)) {
            pauseSession();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before getInstance so the singleton has a context.
        DBConnect.initialize(this);
        AppController.getInstance().initConsent();
        mDB = DBConnect.getInstance();
        //BillingSetup
        mBillingClient = BillingClient.newBuilder(this).
                enablePendingPurchases().setListener(this).build();
        mPref = getSharedPreferences("appconfig", MODE_PRIVATE);
        // When startfirstsite is set, the start page gets 1 as its first fragment argument, while
        // drawer and toolbar navigation always pass 0.
        if (AppConfig.startfirstsite) {
            runFragment(StartPage.class, 1, 0, null);
        } else {
            runFragment(uebersicht_aktuelle_ausgabe.class, 0, 0, null);
        }
        // Pops the framework fragment manager's back stack; runFragment and onKeyDown use the
        // support fragment manager.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainToolbar = findViewById(R.id.mainToolbar);
        logoutblocker = findViewById(R.id.logoutblocker);
        lockTextA = findViewById(R.id.lockTextA);
        lockTextB = findViewById(R.id.lockTextB);
        // A stored push message is HTML and is shown once in a dialog WebView with its title bar
        // hidden.
        String pushMessage = mPref.getString("pushmessage", "");
        if (!pushMessage.equalsIgnoreCase("")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
            View view =
                    getLayoutInflater().inflate(R.layout.fragment_webview, null);
            RelativeLayout innerlayout = view.findViewById(R.id.act_bar);
            innerlayout.setVisibility(View.GONE);
            WebView mwebview = view.findViewById(R.id.webview);
            mwebview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            mwebview.loadData(pushMessage, "text/html; charset=UTF-8", null);
            alertDialogBuilder.setView(view);
            alertDialogBuilder.setPositiveButton("OK",
                    (dialog, id) ->
                            dialog.dismiss());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Clearing the stored message stops the dialog from showing again on the next
            // onCreate.
            mPref.edit().putString("pushmessage", "").apply();
        }
        config = new AppConfig();
        CustomListView customListView = findViewById(R.id.menulistview);
        menuscrollview = findViewById(R.id.menuscrollview);
        toolbarbutton_container = findViewById(R.id.toolbarbutton_container);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        CustomListView listInfo = findViewById(R.id.menueinstellungenlistview);
        container = findViewById(R.id.container);
        layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // One login popup is built here and reused; openLoginDialog, openLoginIn and the toolbar's
        // loginout item all show this same window.
        final View popupViewLogin = layoutInflater.inflate(R.layout.anmelde_flyout_layout, null);
        popupWindowAccount = new PopupWindow(
                popupViewLogin, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // A non-null background lets the outside-touch setting dismiss the popup on older platform
        // versions.
        popupWindowAccount.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        popupWindowAccount.setWidth(M31Utils.convertDpToPixels(350, this));
        popupWindowAccount.setOutsideTouchable(true);
        popupWindowAccount.setFocusable(true);
        popupWindowAccount.update();

        // The order of these six entries is the order of the positions in the drawer click switch
        // below; inserting an item shifts every case after it.
        LinkedList<MenuModel> listData = new LinkedList<>();
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Startseite";
            item.itemthumb = R.drawable.ic_epapericon;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Alle Ausgaben";
            item.itemthumb = R.drawable.ic_archivicon;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Downloads";
            item.itemthumb = R.drawable.ic_cloudicon;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Magazine";
            item.itemthumb = R.drawable.ic_extraicon;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Suche";
            item.itemthumb = R.drawable.ic_searchicon;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Merkliste";
            item.itemthumb = R.drawable.ic_favoicon;
            listData.add(item);
        }

        // Positions in this list feed the settings click switch, which maps them to
        // openAlertWindow types 2, 1, 0 and 3, not in list order.
        LinkedList<MenuModel> listMenuSettings = new LinkedList<>();
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Einstellungen";
            item.itemthumb = R.drawable.clear;
            listMenuSettings.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Impressum";
            item.itemthumb = R.drawable.clear;
            listMenuSettings.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Datenschutz";
            item.itemthumb = R.drawable.clear;
            listMenuSettings.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Datenschutz-Einstellungen";
            item.itemthumb = R.drawable.clear;
            listMenuSettings.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "AGB";
            item.itemthumb = R.drawable.clear;
            listMenuSettings.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Lizenzen";
            item.itemthumb = R.drawable.clear;
            listMenuSettings.add(item);
        }
        customListView.setAdapter(new MenuListArrayAdapter(this, listData));


        // Tablets get a toolbar button per entry. The button's itemid picks the fragment, so
        // labels can be reordered without touching the switch.
        if (M31Utils.isTablet(this)) {
            LinkedList<MenuModel> toolbarbuttons = getToolbarMenuButtons();
            for (MenuModel model : toolbarbuttons) {
                TextView textView = new TextView(this);
                textView.setText(model.itemtitel);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(15);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                textView.setLayoutParams(layoutParams);
                textView.setOnClickListener(v -> {
                    // The ids come from getToolbarMenuButtons: for example "Alle Ausgaben" has id
                    // 5 and opens uebersicht_ausgaben_gesamt, the same fragment as drawer position
                    // 1.
                    switch (model.itemid) {
                        case 0:
                            runFragment(StartPage.class, 0, 0, null);
                            break;
                        case 1:
                            runFragment(MeineAusgaben.class, 0, 0, null);
                            break;
                        case 2:
                            runFragment(Prospekte.class, 0, 0, null);
                            break;
                        case 3:
                            runFragment(SuchPage.class, 0, 0, null);
                            break;
                        case 4:
                            runFragment(Lesezeichen_List.class, 0, 0, null);
                            break;
                        case 5:
                            runFragment(uebersicht_ausgaben_gesamt.class, 0, 0, null);
                            break;
                    }
                });
                toolbarbutton_container.addView(textView);
            }
        }
        // The delay lets the scroll run after the freshly filled lists are laid out, so the drawer
        // opens at the top.
        new Handler().postDelayed(() -> {
            menuscrollview.smoothScrollTo(0, 0);
        }, 50);

        // Each entry closes the drawer before navigating; position 6 has no list entry in
        // listData.
        customListView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            switch (position) {
                case 0:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    runFragment(StartPage.class, 0, 0, null);
                    break;
                case 1:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    runFragment(uebersicht_ausgaben_gesamt.class, 0, 0, null);
                    break;
                case 2:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    runFragment(MeineAusgaben.class, 0, 0, null);
                    break;
                case 3:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    runFragment(Prospekte.class, 0, 0, null);
                    break;
                case 4:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    runFragment(SuchPage.class, 0, 0, null);
                    break;
                case 5:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    runFragment(Lesezeichen_List.class, 0, 0, null);
                    break;
                case 6:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    break;
                default:
            }
        });

        MenuListArrayAdapter adapter = new MenuListArrayAdapter(this, listMenuSettings);
        listInfo.setAdapter(adapter);
        // Positions 1, 2, 4 and 5 open info dialogs, not fragments; see openAlertWindow for the
        // type numbers.
        listInfo.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            switch (position) {
                case 0:
                    runFragment(EinstellungenFragment.class, 0, 0, null);
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    break;
                case 1:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    openAlertWindow(2);
                    break;
                case 2:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    openAlertWindow(1);
                    break;
                case 3:
                        // The consent tool opens without closing the drawer, and nothing happens
                        // if no consent tool is set.
                        if (AppController.getInstance().consentTool != null)
                            AppController.getInstance().consentTool.openCmpConsentToolView(this);
                    break;
                case 4:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    openAlertWindow(0);
                    break;
                case 5:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    openAlertWindow(3);
                    break;
                default:
            }
        });
        mainToolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
        mainToolbar.setTitle("");
        mainToolbar.setSubtitle("");
        setSupportActionBar(mainToolbar);
        // The overridden callbacks only call super; the toggle is what links the toolbar's
        // navigation icon to the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mainToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // A transparent scrim leaves the content undimmed while the drawer is open.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        Button abbrechen_btn = popupViewLogin.findViewById(R.id.abbrechen_btn);
        loadingimage = popupViewLogin.findViewById(R.id.loadingimage);
        anmelde_btn = popupViewLogin.findViewById(R.id.anmelde_btn);
        benutzer_edittext = popupViewLogin.findViewById(R.id.benutzer_edittext);
        passwort_edittext =
                popupViewLogin.findViewById(R.id.passwort_edittext);
        Switch saveLoginData =
                popupViewLogin.findViewById(R.id.datenspeichern_switch);
        // The save-credentials switch always starts checked, and its value is not read anywhere in
        // this class.
        saveLoginData.setChecked(true);
        // One helper instance serves session restarts in onResume and both login and logout from
        // the popup; results come back through this activity's delegate methods.
        mEvivaLoginHelper =
                new EvivaLoginHelper(this, null, null, true, this);
        // A stored user prefills the popup, and the button then reads "Abmelden", so the next
        // press logs out.
        if (AppController.getInstance() != null) {
            UserModel userModel = AppController.getInstance().getUserdatamodel();
            if (userModel != null) {
                mEvivaLoginHelper.setUsername(userModel.login);
                mEvivaLoginHelper.setPassword(userModel.passwort);
                benutzer_edittext.setText(userModel.login);
                passwort_edittext.setText(userModel.passwort);
                anmelde_btn.setText("Abmelden");
            }
        }
        // The button toggles by stored state: with a stored user a press logs out, otherwise it
        // logs in with the typed credentials.
        anmelde_btn.setOnClickListener(v -> {

            if (AppController.getInstance() != null) {
                UserModel userModel = AppController.getInstance().
                        getUserdatamodel();
                // Credentials are copied into the helper before branching, so a login attempt uses
                // what is in the fields at press time.
                mEvivaLoginHelper.setUsername(benutzer_edittext.getText().toString());
                mEvivaLoginHelper.setPassword(passwort_edittext.getText().toString());
                if (M31Utils.isOnline(this)) {
                    if (userModel != null) {
                        // A customer id that is not numeric falls back to 0, so the analytics
                        // event is still sent.
                        try {
                            FirebaseOpts.sendFirebaseAnalytics(new FirebaseOpts.AnalyticsEvent(Integer.parseInt(userModel.custid), "LOGIN", "USER_LOGOFF", userModel.login, 1, "event_login"), this);
                        } catch (NumberFormatException e) {
                            FirebaseOpts.sendFirebaseAnalytics(new FirebaseOpts.AnalyticsEvent(0, "LOGIN", "USER_LOGOFF", userModel.login, 1, "event_login"), this);
                        }
                        loadingimage.setVisibility(View.VISIBLE);
                        loadingimage.setIndeterminate(true);
                        // The fields and label are reset right after the call without waiting for
                        // a result, so the spinner is only shown for that instant.
                        mEvivaLoginHelper.logOutUser(userModel.session, true, "", "");
                        benutzer_edittext.setText("");
                        passwort_edittext.setText("");
                        anmelde_btn.setText("Anmelden");
                        loadingimage.setVisibility(View.GONE);
                        loadingimage.setIndeterminate(false);
                    } else {
                        loadingimage.setVisibility(View.VISIBLE);
                        loadingimage.setIndeterminate(true);
                        anmelde_btn.setText("Abmelden");
                        // The label switches to "Abmelden" before the result arrives;
                        // userLoginFailed sets it back to "Anmelden" on failure.
                        SessionHelper sessionHelper =
                                new SessionHelper(mEvivaLoginHelper, false);
                        sessionHelper.start();
                    }

                } else
                    Toast.makeText(this, "Für diese Aktion benötigen Sie Internet!", Toast.LENGTH_SHORT).show();

            }
        });

        abbrechen_btn.setOnClickListener(v -> {
            popupWindowAccount.dismiss();
        });
        // Every way of closing the popup fades the content back in, undoing the fade-out applied
        // when it was opened.
        popupWindowAccount.setOnDismissListener(() -> {
            Animation animFadein = AnimationUtils.loadAnimation(MainActivity.this,
                    R.anim.fadein);
            animFadein.setFillAfter(true);
            container.startAnimation(animFadein);
        });


        LinearLayout inetinfocontainer = findViewById(R.id.inet_info_container);

        TextView inetinfotextview = findViewById(R.id.inet_info_textview);

        // Checks connectivity, then reposts itself 6000 ms later until onPause or onStop removes
        // it; onResume posts the first run after 3000 ms.
        runnableOffline = () -> {
            if (M31Utils.isOnline(getApplicationContext())) {
                inetinfocontainer.setBackgroundColor(getResources().getColor(R.color.greenColor));
                inetinfotextview.setText("Internetverbindung wurde wiederhergestellt!");
                inetinfocontainer.setVisibility(View.GONE);

                UserModel userModel = AppController.getInstance().getUserdatamodel();
                if (userModel != null) {
                    if (userModel.login != null && userModel.passwort != null) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("methodName", "evivaSessionAction");
                        params.put("namespace", "m31\\API\\EvivaMethods");
                        // The username goes through JSONObject.quote so quotes and backslashes are
                        // escaped; the session id is wrapped in plain quotes, as in pauseSession.
                        params.put("args", "{\"username\": " + JSONObject.quote(userModel.login) + ",\"sessionID\": " + '"' + userModel.session + '"' + ",\"clientID\": 4" + "}");
                        PostRequestWithVolley postRequest =
                                new PostRequestWithVolley(AppConfig.getDeviceRequestURL(),
                                        MainActivity.this.getApplicationContext(), params,
                                        new VolleyPostResponseDelegate() {
                                            @Override
                                            public void onSuccess(String post) {
                                                Log.d("Evivaaction", post);

                                            }

                                            @Override
                                            public void onFailed(VolleyError error) {
                                            }
                                        });
                        postRequest.startRequest();
                    }
                }
            } else {
                // Offline shows the red banner and schedules a single recheck after 7000 ms that
                // hides it once the connection is back.
                inetinfocontainer.setBackgroundColor(getResources().getColor(R.color.redColor));
                inetinfotextview.setText("Keine Verbindung zum Internet!");
                inetinfocontainer.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (M31Utils.isOnline(getApplicationContext())) {
                            inetinfocontainer.setBackgroundColor(getResources().getColor(R.color.greenColor));
                            inetinfotextview.setText("Internetverbindung wurde wiederhergestellt!");
                            inetinfocontainer.setVisibility(View.GONE);
                        }
                    }
                }, 7000);
            }
            // Rescheduled at the end of both branches, so the check keeps repeating whether or not
            // the device is online.
            handlerOffline.postDelayed(runnableOffline, 6000);
        };
    }

    /**
     * Toolbar buttons shown in this order, each with the itemid that the tablet switch in onCreate
     * maps to a fragment.
     */
    private LinkedList<MenuModel> getToolbarMenuButtons() {
        LinkedList<MenuModel> listData = new LinkedList<>();
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Startseite";
            item.itemid = 0;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Alle Ausgaben";
            item.itemid = 5;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Downloads";
            item.itemid = 1;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Magazine";
            item.itemid = 2;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Suche";
            item.itemid = 3;
            listData.add(item);
        }
        {
            MenuModel item = new MenuModel();
            item.itemtitel = "Merkliste";
            item.itemid = 4;
            listData.add(item);
        }
        return listData;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        // Kept as a field, but nothing else in this class reads it.
        mainToolbarMenu = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the login item is handled here; every item still reaches super.
        if (item.getItemId() == R.id.loginout) {
            Animation animFadeout = AnimationUtils.loadAnimation(MainActivity.this,
                    R.anim.fadeout);
            animFadeout.setFillAfter(true);
            container.startAnimation(animFadeout);
            // Anchored to the toolbar's top end and moved 82 dp down so the popup sits below the
            // toolbar.
            popupWindowAccount.showAtLocation(mainToolbar, Gravity.TOP | Gravity.END,
                    M31Utils.convertDpToPixels(0, this), M31Utils.convertDpToPixels(82, this));
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a dialog whose WebView is filled later: type 0 loads "agb", 1 "datenschutz", 2
     * "impressum" and 3 "infoandroid". Any other type shows an empty dialog.
     */
    private void openAlertWindow(int type) {
        android.app.AlertDialog.Builder alertDialogBuilder;
        View view =
                getLayoutInflater().inflate(R.layout.fragment_webview, null);
        WebView mwebview = view.findViewById(R.id.webview);
        mwebview.setWebChromeClient(new WebChromeClient());
        mwebview.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mwebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The fetch finishes asynchronously, so the dialog appears first and its content arrives
        // when the JSON response does.
        M31JsonFetch fetch = new M31JsonFetch(this, new M31JsonFetchDelegate() {
            @Override
            public boolean didfinishFetchingJson(JSONObject response, Integer requestint) {
                // Only the response's "content" field is shown, and an absent field gives an empty
                // page.
                mwebview.loadData(response.optString("content"), "text/html", "UTF-8");
                return false;
            }

            @Override
            public void didReceiveError(com.android.volley.VolleyError error) {

            }
        }, 1);
        if (type == 0) {
            String url = config.CompletePath + "getInfoDatav2.php?info=agb";
            fetch.getJsonResponse(url, 1);
        } else if (type == 2) {
            String url = config.CompletePath + "getInfoDatav2.php?info=impressum";
            fetch.getJsonResponse(url, 1);
        } else if (type == 1) {
            String url = config.CompletePath + "getInfoDatav2.php?info=datenschutz";
            fetch.getJsonResponse(url, 1);
        } else if (type == 3) {
            String url = config.CompletePath + "getInfoDatav2.php?info=infoandroid";
            fetch.getJsonResponse(url, 1);
        }
        // On API 21 and above the material light alert theme is applied; older versions use the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder =
                    new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        }
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton("Schließen",
                (dialog, id) ->
                        dialog.dismiss());
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Any low-memory report closes this activity.
        finish();
    }


    @Override
    public void runFragment(Class fragment_class, int arg1, int arg2, Object pObj) {
        M31FragmentExt fragment;
        try {
            // Fails unless the class extends M31FragmentExt and has a public no-argument
            // constructor; the catch below only logs that failure and nothing is shown.
            fragment = (M31FragmentExt) fragment_class.newInstance();
            Bundle args = new Bundle();
            args.putInt(AppConfig.FRAGARGS1INT, arg1);
            args.putInt(AppConfig.FRAGARGS2INT, arg2);
            fragment.setArguments(args);
            fragment.mObject = pObj;
            FragmentManager fragmentManager = getSupportFragmentManager();
            String fragmentname = fragment.getClass().getName();
            // Example: with StartPage on top, selecting StartPage again does nothing, but opening
            // AusgabenViewpager twice commits two entries.
            if (!fragmentname.equalsIgnoreCase(simplenamefrag) ||
                    fragmentname.equalsIgnoreCase("de.obvenix.epaper.AusgabenViewpager") || fragmentname.equalsIgnoreCase("de.obvenix.epaper.einzelseite_pdf_ansicht")) {
                // The back-stack entry is named with the class name, which onKeyDown reads back
                // into simplenamefrag.
                fragmentManager.beginTransaction().addToBackStack(fragment_class.getName()).replace(R.id.container, fragment).commit();
                simplenamefrag = fragment.getClass().getName();
                logoutblocker.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("ddd", e.getMessage());
        }

    }

    @Override
    public void openLoginDialog() {
        Animation animFadeout = AnimationUtils.loadAnimation(MainActivity.this,
                R.anim.fadeout);
        animFadeout.setFillAfter(true);
        container.startAnimation(animFadeout);
        popupWindowAccount.showAtLocation(mainToolbar, Gravity.TOP | Gravity.END,
                M31Utils.convertDpToPixels(0, this), M31Utils.convertDpToPixels(82, this));
    }

    @Override
    public void openAboDialog(IssuesModel pIssue) {
        openAboAlertDialog(pIssue);

    }

    @Override
    public void userIsLoggedIn(UserModel userModel) {
        anmelde_btn.setText("Abmelden");
        benutzer_edittext.setText(userModel.login);
        passwort_edittext.setText(userModel.passwort);
        popupWindowAccount.dismiss();
        logoutblocker.setVisibility(View.GONE);
        try {
            FirebaseOpts.sendFirebaseAnalytics(new FirebaseOpts.AnalyticsEvent(Integer.parseInt(userModel.custid), "LOGIN", "USER_LOGIN", userModel.login, 1, "event_login"), this);
        } catch (NumberFormatException e) {
            FirebaseOpts.sendFirebaseAnalytics(new FirebaseOpts.AnalyticsEvent(0, "LOGIN", "USER_LOGIN", userModel.login, 1, "event_login"), this);
        }
        loadingimage.setVisibility(View.GONE);
        loadingimage.setIndeterminate(false);
    }

    @Override
    public void resumeSession() {

    }

    @Override
    public void userLoginFailed(String reason, int errorcode) {
        anmelde_btn.setText("Anmelden");
        if (AppController.getInstance() != null)
            AppController.getInstance().deleteUser();
        // An empty reason resets the UI silently; any other reason shows the same generic
        // credentials message.
        if (!reason.isEmpty()) {
            Toast.makeText(MainActivity.this, "Benutzername oder/und Passwort nicht " +
                    "korrekt!", Toast.LENGTH_LONG).show();
        }

        loadingimage.setVisibility(View.GONE);
        loadingimage.setIndeterminate(false);
    }

    @Override
    public void aboveMaxAllowedSessions(ArrayList<String> sessionids, boolean isrestriced, EvivaLoginHelper evivaLoginHelper, String title, String message, String failedReason) {

        // A restricted result covers the screen with the blocker and the server's title and
        // message; runFragment and a back press hide it again.
        if (isrestriced) {
            M31Utils.setLoginViewNull(anmelde_btn, benutzer_edittext, passwort_edittext, loadingimage);
            logoutblocker.setVisibility(View.VISIBLE);
            lockTextA.setText(title);
            lockTextB.setText(message);
        } else {
            M31Utils.setLoginViewNull(anmelde_btn, benutzer_edittext, passwort_edittext, loadingimage);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Maximale Geräte");
            builder.setMessage(title);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", (dialog, which) -> {
                dialog.dismiss();
            });
            // A dialog cannot be shown for an activity that is finishing, so it is skipped then.
            if (!isFinishing())
                builder.create().show();
        }


    }


    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Builds the subscription choice dialog: log in, trial via the browser, or in-app purchase,
     * which swaps the dialog content for the shop layout.
     */
    private void openAboAlertDialog(IssuesModel pIssue) {
        // Kept for onPurchasesUpdated, which stores this issue when a single-issue purchase
        // completes.
        mIssue = pIssue;
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
        final View view = layoutInflater.inflate(R.layout.fragment_abo_zwische_page, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setView(view);
        LinearLayout anmelde_card = view.findViewById(R.id.anmelde_card);
        LinearLayout probeabo_card = view.findViewById(R.id.probeabo_card);
        LinearLayout inappkauf_card = view.findViewById(R.id.inappkauf_card);
        ImageView return_button = view.findViewById(R.id.return_button);
        TextView keineberechtigung = view.findViewById(R.id.keineBerechtigung);
        if (AppController.getInstance() != null) {
            UserModel userModel = AppController.getInstance().getUserdatamodel();
            // A logged-in user below the minimum access level sees the no-permission text instead
            // of the login card; without a stored user the login card is shown.
            if (userModel != null && userModel.accesslevel<AppConfig.minaccesslevel)
            {
                keineberechtigung.setVisibility(View.VISIBLE);
                anmelde_card.setVisibility(View.GONE);
            }else {
                keineberechtigung.setVisibility(View.GONE);
                anmelde_card.setVisibility(View.VISIBLE);
            }
        }
        return_button.setOnClickListener(view1 -> {
            if (dialog != null) {
                dialog.cancel();
            }
        });
        // Cancels this dialog before opening the login popup so the two do not overlap.
        anmelde_card.setOnClickListener(view1 -> {
            if (dialog != null) {
                dialog.cancel();
                openLoginDialog();
            }
        });

        // Replaces the dialog content rather than opening a new dialog, so the cancel listener set
        // below also covers closing the shop.
        inappkauf_card.setOnClickListener(view1 -> {
            final View view3 = layoutInflater.inflate(R.layout.fragment_abo_shop, null);
            view3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            dialog.setContentView(view3);
            // These buttons are fields because the billing callbacks and onPurchasesUpdated grey
            // them out later.
            einewocheInAppBTN = view3.findViewById(R.id.einewoche_btn);
            einmonatInAppBTN = view3.findViewById(R.id.einenmonat_btn);
            dreimonatInAppBTN = view3.findViewById(R.id.dreimonate_btn);
            einjahrInAppBTN = view3.findViewById(R.id.einjahr_btn);
            TextView premiumText = view3.findViewById(R.id.premiumText);
            ImageView close_button = view3.findViewById(R.id.close_button);
            close_button.setOnClickListener(v -> {
                if (dialog != null) {
                    dialog.cancel();
                }
            });
            // Closing the shop ends the billing connection if it is ready.
            dialog.setOnCancelListener(dialog1 -> {
                if (mBillingClient != null) {
                    if (mBillingClient.isReady()) {
                        mBillingClient.endConnection();
                    }
                }
            });
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/georgia.ttf");
            premiumText.setTypeface(tf);

            if (mBillingClient != null) {
                // Connects only to check existing subscriptions; each purchase button builds its
                // own client in startNewBillingConnection.
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Purchase.PurchasesResult subscriptionPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            if (subscriptionPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Any active subscription greys out and disables all four buttons,
                                // whichever product it is for.
                                if (subscriptionPurchases.getPurchasesList().size() > 0) {
                                    einewocheInAppBTN.setBackgroundColor(0xFFDBDBDB);
                                    einewocheInAppBTN.setEnabled(false);
                                    dreimonatInAppBTN.setBackgroundColor(0xFFDBDBDB);
                                    dreimonatInAppBTN.setEnabled(false);
                                    einjahrInAppBTN.setBackgroundColor(0xFFDBDBDB);
                                    einjahrInAppBTN.setEnabled(false);
                                    einmonatInAppBTN.setBackgroundColor(0xFFDBDBDB);
                                    einmonatInAppBTN.setEnabled(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });
            }

            // All four buttons buy subscriptions; they differ only in the product id passed on.
            einewocheInAppBTN.setOnClickListener(view2 -> {
                startNewBillingConnection("7tageabo", true);
            });
            einmonatInAppBTN.setOnClickListener(view2 -> {
                startNewBillingConnection("1monatabo", true);
            });
            dreimonatInAppBTN.setOnClickListener(view2 -> {
                startNewBillingConnection("dreimonatsaboneu", true);
            });
            einjahrInAppBTN.setOnClickListener(view2 -> {
                startNewBillingConnection("einjahraboneu", true);
            });
            dialog.show();
        });

        // The trial card opens the web shop in an external app and closes this dialog.
        probeabo_card.setOnClickListener(view1 -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://aboshop.example/index.php?cat=2"));
            startActivity(intent);
            dialog.cancel();
        });

        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The override configuration is skipped on API 21 to 25
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration);
        }
    }

    /**
     * Builds a new client with this activity as purchase listener, replacing any earlier one, and
     * connects. Once setup succeeds it greys the buttons if a subscription exists and then starts
     * the purchase flow for pInAppType.
     */
    private void startNewBillingConnection(String pInAppType, boolean pIsSub) {
        mBillingClient =
                BillingClient.newBuilder(this).
                        enablePendingPurchases().setListener(this).build();
        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
        if (mBillingClient != null) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        Purchase.PurchasesResult subscriptionPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (subscriptionPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (subscriptionPurchases.getPurchasesList().size() > 0) {

                                einewocheInAppBTN.setBackgroundColor(0xFFDBDBDB);
                                einewocheInAppBTN.setEnabled(false);
                                dreimonatInAppBTN.setBackgroundColor(0xFFDBDBDB);
                                dreimonatInAppBTN.setEnabled(false);
                                einjahrInAppBTN.setBackgroundColor(0xFFDBDBDB);
                                einjahrInAppBTN.setEnabled(false);
                                einmonatInAppBTN.setBackgroundColor(0xFFDBDBDB);
                                einmonatInAppBTN.setEnabled(false);
                            }
                        }
                        // pIsSub selects the product type for the query: SUBS for subscriptions,
                        // INAPP for one-time products.
                        if (pIsSub) {
                            startAboKauf(pInAppType);
                        } else {
                            startInAppKauf(pInAppType);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Looks up details for the single subscription id and launches the purchase flow with them; a
     * client that is not ready, or no matching id in the result, shows the setup-failed toast.
     */
    private void startAboKauf(String pType) {
        if (mBillingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(pType);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        // Process the result.
                        SkuDetails skutoStart = null;
                        for (SkuDetails skuDetail : skuDetailsList) {
                            Log.d("SKUDETAILS", skuDetail.getSku());
                            // compareTo returning 0 means an exact, case-sensitive match of the
                            // product id.
                            if (skuDetail.getSku().compareTo(pType) == 0) {
                                skutoStart = skuDetail;
                            }
                        }
                        if (skutoStart != null) {
                            BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skutoStart);
                            mBillingClient.launchBillingFlow(MainActivity.this, billingFlowParams.build());
                        } else {
                            Toast.makeText(getApplicationContext(), "Das Setup für die InApp Käufe ist fehlgeschlagen!", Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), "Das Setup für die InApp Käufe ist fehlgeschlagen!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same flow as startAboKauf, but the query asks for INAPP products.
     */
    private void startInAppKauf(String pType) {
        if (mBillingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(pType);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        // Process the result.
                        SkuDetails skutoStart = null;
                        for (SkuDetails skuDetail : skuDetailsList) {
                            Log.d("SKUDETAILS", skuDetail.getSku());
                            if (skuDetail.getSku().compareTo(pType) == 0) {
                                skutoStart = skuDetail;
                            }
                        }
                        if (skutoStart != null) {
                            BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skutoStart);
                            mBillingClient.launchBillingFlow(MainActivity.this, billingFlowParams.build());
                        } else {
                            Toast.makeText(getApplicationContext(), "Das Setup für die InApp Käufe ist fehlgeschlagen!", Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), "Das Setup für die InApp Käufe ist fehlgeschlagen!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Assigned only when the shop layout is inflated in openAboAlertDialog, and read by the
     * billing callbacks and onPurchasesUpdated.
     */
    Button einewocheInAppBTN, einmonatInAppBTN, dreimonatInAppBTN, einjahrInAppBTN;
    BillingClient mBillingClient;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Stops the offline-check chain while paused; onResume starts it again.
        super.onPause();
        oneTimeOnPause = true;
        handlerOffline.removeCallbacks(runnableOffline);
        if (M31Utils.isOnline(this)) {
            pauseSession();
        }
    }

    /**
     * Asks the server to pause the stored user's session. Any stored user triggers it, with no
     * check for login or password. The response is only logged.
     */
    private void pauseSession() {
        if (AppController.getInstance() != null) {
            UserModel userModel = AppController.getInstance().getUserdatamodel();
            if (userModel != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("methodName", "evivaSessionPause");
                params.put("namespace", "m31\\API\\EvivaMethods");
                // The args JSON is built by string concatenation, so the session id is inserted as
                // is between quotes.
                params.put("args", "{\"sessionID\": " + '"' + userModel.session + '"' + ", \"clientID\": 4}");
                PostRequestWithVolley postRequestWithVolley = new PostRequestWithVolley(AppConfig.getDeviceRequestURL(), this, params, new VolleyPostResponseDelegate() {
                    @Override
                    public void onSuccess(String post) {

                        Log.d("pauseSession", post);


                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        error.printStackTrace();
                    }
                });
                postRequestWithVolley.startRequest();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                    logoutblocker.setVisibility(View.GONE);
                    // popBackStack is asynchronous, so the count still includes the entry being
                    // popped; with 3 entries, index 3 - 2 = 1 is the one that becomes the top.
                    simplenamefrag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName();

                } else {
                    finish();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void openLoginIn() {
        Animation animFadeout = AnimationUtils.loadAnimation(MainActivity.this,
                R.anim.fadeout);
        animFadeout.setFillAfter(true);
        container.startAnimation(animFadeout);
        popupWindowAccount.showAtLocation(mainToolbar, Gravity.TOP | Gravity.END,
                M31Utils.convertDpToPixels(0, this), M31Utils.convertDpToPixels(82, this));
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            if (purchases != null) {
                if (purchases.size() > 0) {
                    Toast.makeText(this, "Der Kauf des Abos war erfolgreich!", Toast.LENGTH_LONG).show();
                    einewocheInAppBTN.setBackgroundColor(0xFFDBDBDB);
                    einewocheInAppBTN.setEnabled(false);
                    dreimonatInAppBTN.setBackgroundColor(0xFFDBDBDB);
                    dreimonatInAppBTN.setEnabled(false);
                    einjahrInAppBTN.setBackgroundColor(0xFFDBDBDB);
                    einjahrInAppBTN.setEnabled(false);
                    einmonatInAppBTN.setBackgroundColor(0xFFDBDBDB);
                    einmonatInAppBTN.setEnabled(false);
                    for (Purchase purchase : purchases) {
                        // Only completed purchases of that product id count; pending ones and
                        // other products are not stored.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && purchase.getSku().equalsIgnoreCase("einzelausgabeneu")) {
                            mDB.savePurchasedProduct(mIssue);
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            // The consume result is ignored; the issue is already saved locally
                            // before this call.
                            mBillingClient.consumeAsync(consumeParams, (billingResult1, outToken) -> {

                            });
                        }
                    }
                }
            }
        }
        mBillingClient.endConnection();
    }

    /**
     * Static nested task, so it holds no reference to the activity; it works through the
     * application-wide AppController and DBConnect.
     */
    private static class DBDeletetask extends AsyncTask<String, Void, Void> {
        private DBTaskDelegate mDelegate;
        private DBConnect mDBHelper;
        private SharedPreferences mPref;

        DBDeletetask(DBTaskDelegate pDelegate, SharedPreferences pPref) {
            mDelegate = pDelegate;
            // Initializes DBConnect with the application context, so the task does not depend on
            // an activity context.
            DBConnect.initialize(AppController.getInstance());
            mDBHelper = DBConnect.getInstance();
            mPref = pPref;
        }

        @Override
        protected Void doInBackground(String... strings) {
            if (AppController.getInstance() != null) {
                if (AppController.getInstance().getFilesDir() != null) {
                    LinkedList<Integer> issuestoremove =
                            mDBHelper.getListOldIssues();
                    for (int i = 0; i < issuestoremove.size(); i++) {
                        mDBHelper.deleteByIssueID(issuestoremove.get(i), true);
                        // Example: issue 42 gives the folders filesDir/pdf/42/ and
                        // filesDir/bilder/42/, and the preference key lastsite_42.
                        File pdffiletoremove =
                                new File(AppController.getInstance().getFilesDir() + "/pdf/" +
                                        issuestoremove.get(i) + "/");
                        File picstoremove =
                                new File(AppController.getInstance().getFilesDir() + "/bilder/" +
                                        issuestoremove.get(i) + "/");
                        mPref.edit().remove("lastsite_" + issuestoremove.get(i)).apply();
                        // listFiles returns null for a missing folder, so issues without downloads
                        // are skipped. Only direct children are deleted; the folders themselves
                        // stay.
                        File[] filestoremove = pdffiletoremove.listFiles();
                        if (filestoremove != null) {
                            for (File temp : filestoremove) {
                                temp.delete();
                            }
                        }
                        File[] filepicstoremove = picstoremove.listFiles();
                        if (filepicstoremove != null) {
                            for (File temp : filepicstoremove) {
                                temp.delete();
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mDelegate != null) {
                mDelegate.didDeleteFromDB();
            }
        }
    }

    /**
     * Callback the activity receives once the old-issue cleanup has finished.
     */
    interface DBTaskDelegate {
        void didDeleteFromDB();


    }


}

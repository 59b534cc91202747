/*
 * Abstract base activity that gives each screen its shared lifecycle work: onCreate inflates the
 * subclass layout, may load a banner and attaches this activity to a process-wide location client,
 * onStart connects that client and builds the action bar and navigation drawer, and onResume
 * reconnects, resumes the banner and may show an interstitial. Dialogs are built by
 * CustomDialogFragment from a bundle whose int "title" is a dialog id, shown on the UI thread, and
 * answered through onConfirm and onCancel2, which switch on those same ids. One interstitial ad
 * lives in a static field shared by all activities. Its last show time in the "invoicedata"
 * preferences limits how often a new one is loaded. Drawer rows are matched by list position to
 * activities or actions in onDrawerItemClick.
 */
package com.norrator.tonii;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import app.adapter.DrawerAdapter;
import analytics.ActionBuilder;
import analytics.AnalyticsTracker;
import app.common.AppUtils;
import app.common.JsonObjectRequest;
import app.common.Logger;
import app.common.UrlConfig;
import app.database.BasicRecordStore;
import app.database.DetailStore;
import app.dialog.CustomDialogFragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.norrator.tonii.application.InvoiceApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Subclasses supply the layout id, a tag for crash messages and the action bar title. The dialog
 * callback interface is implemented here so onConfirm and onCancel2 can handle the dialog ids used
 * below, and the two GoogleApiClient interfaces let the shared location client report connection
 * events to this activity.
 */
abstract class BaseActivity extends AppCompatActivity implements CustomDialogFragment.DialogCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so one loaded ad is shared by every activity instance; the load callback in
     * requestInterstitialAd fills it and showLoadedInterstitial clears it after showing, so
     * non-null means an ad is ready.
     */
    protected static InterstitialAd interstitialAd;
    /**
     * Static across instances; onPause of any activity clears it.
     */
    protected static final LinkedList<Integer> pendingTracks = new LinkedList<>();
    /**
     * Found by R.id.content in onCreate; null when the layout has no such view.
     */
    protected View contentView = null;
    /**
     * Rebuilt from getDefaultBarColor on each onStart by setupActionBar.
     */
    protected ColorDrawable colorDrawable = null;
    /**
     * Stays null when the layout has no R.id.drawer_layout; setupDrawer then creates no toggle.
     */
    protected DrawerLayout drawerLayout = null;
    protected ActionBarDrawerToggle drawerToggle = null;
    protected TimerTask task = null;
    protected Timer timer = null;
    /**
     * Looked up by R.id.leaving_panel in onCreate; null if the layout lacks it.
     */
    protected View panel = null;
    protected Dictionary<Integer, Integer> dictionary = new Hashtable<>();

    /**
     * Assigned only by loadBannerAd, and only when the device is online and the layout has
     * R.id.adView; while it stays null, showBanner retries the load and hideBanner does nothing.
     */
    protected AdView adView = null;

    /**
     * Read in onCreate from the "first_prefs" file, key "key_first", defaulting to true when the
     * key was never written.
     */
    protected Boolean first= true;

    // Set once the instance state has been saved; reported with dialog failures
    private boolean isInstanceSaved=false;

    /**
     * One client for the whole process, built on the application context in the first onCreate;
     * every later activity only registers its callbacks on it.
     */
    private static GoogleApiClient googleApiClient;
    /**
     * Written by onConnected when the location permission is granted and returned by
     * getLastLocation; null until such a connection happens, and a failed or suspended connection
     * leaves the previous value in place.
     */
    static Location myLocation;

    /**
     * Serves as both success and error listener for the request built by createAuthRequest; either
     * outcome is only logged, so the response content is not used.
     */
    private static class EmptyVolleyListener implements Response.Listener<JSONObject> ,
            Response.ErrorListener{
        @Override
        public void onResponse(JSONObject response) {
            Logger.debug("EmptyVolleyListener","onResponse  invoked --> " + response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.debug("EmptyVolleyListener","onErrorResponse(" + error + ") invoked!!");
        }
    }

    /**
     * Checked in onCreate; a subclass that returns false skips the banner load there and can call
     * showBanner later.
     */
    public boolean shouldAutoShowBanner(){
        return true;
    }

    /**
     * Opens the URI in a new task and records an analytics event named "TYPE_BROWSER:" plus the
     * URI. When no app can handle ACTION_VIEW, startActivity throws, so the event is not sent; a
     * short toast appears if the context is still reachable and the exception goes to Crashlytics.
     */
    protected void openUrlInBrowser(Uri targetUri){
        final WeakReference<Context> contextWeakReference =new WeakReference<>(getBaseContext());
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(targetUri);
        try {
            startActivity(i);
            trackEvent("TYPE_BROWSER:" + targetUri);
        } catch (ActivityNotFoundException noActivityError) {
            if (contextWeakReference.get() != null) {
                Toast.makeText(contextWeakReference.get(), getString(R.string.msg_internal_service_error), Toast.LENGTH_SHORT).show();
            }
            FirebaseCrashlytics.getInstance().recordException(noActivityError);
        }
    }

    /**
     * Passed to setContentView in onCreate, before any findViewById call in this class.
     */
    protected abstract int getContentLayoutId();

    /**
     * Put at the start of every crash message built by annotateException.
     */
    protected abstract String getActivityTag();

    /**
     * Background colour of the action bar set in setupActionBar; subclasses override it to change
     * the bar.
     */
    protected int getDefaultBarColor(){
        return Color.DKGRAY;
    }

    @Override
    protected void onResumeFragments(){
        Logger.debug("BaseActivity","onResumeFragments invoked!!");
        super.onResumeFragments();
    }

    /**
     * Turns an ad error code into text for the failure log. Codes other than the four listed give
     * an empty string, so the log then shows "onAdFailedToLoad ()".
     */
    private String describeAdError(int code){
        String describe="";
        switch (code){
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                describe="Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                describe="Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                describe="Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                describe="No fill";
                break;
            default:
                break;
        }
        return describe;
    }

    /**
     * Does nothing while an ad is held. Otherwise it loads a new one only once the application's
     * ad duration, in seconds, has passed since the last show. Example: a duration of 60 gives
     * 60000 ms; if the stored time is 1000000 and now is 1030000, the gap of 30000 is too short
     * and nothing is requested. A missing timestamp reads as 0, so the first request goes through.
     */
    protected void requestInterstitialAd() {
        Logger.debug("BaseActivity","requestInterstitialAd invoked!!");
        Logger.debug("BaseActivity","interstitialAd is null ? " + (interstitialAd == null));
        if(interstitialAd != null) {
            Logger.debug("BaseActivity","interstitialAd is not null");
        }

        if (interstitialAd != null){
            return;
        }

        // Written by showLoadedInterstitial when an ad is shown, so the wait is measured from the
        // last show, not from the last request.
        long timeInMillis = getSharedPreferences("invoicedata", MODE_PRIVATE).getLong("_last_request_interstitial_ad_time", 0);
        Logger.debug("BaseActivity","last : " + timeInMillis);
        InvoiceApplication host = (InvoiceApplication) getApplication();
        // The long literal makes the multiplication run in long arithmetic, so a large duration
        // cannot overflow int.
        long duration = host.getAdDuration() * 1000L;
        if (System.currentTimeMillis() - timeInMillis >= duration && interstitialAd == null) {
            AdRequest request = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.adunit_id_intersitial), request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    Logger.debug("BaseActivity", "onAdLoaded invoked!!");
                    // Storing the ad makes isInterstitialLoaded true and blocks further loads
                    // until it is shown.
                    interstitialAd = ad;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // The field stays null after a failure, so a later call may request again once
                    // the interval allows.
                    Logger.debug("Interstitial", "iad " + String.format("onAdFailedToLoad (%s)", describeAdError(error.getCode())));
                }
            });
        }
    }

    /**
     * Resumes and reveals an existing banner. Without one, it tries a fresh load, which shows the
     * banner only once the ad's onAdLoaded fires.
     */
    protected void showBanner(){
        if(adView != null){
            Logger.debug("BaseActivity","showBanner adView != null");
            adView.resume();
            adView.setVisibility(View.VISIBLE);
        }
        else{
            Logger.debug("BaseActivity","showBanner adView == null");
            loadBannerAd();
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one; the message is then handled on that thread. A non-zero id reaches showDialog
     * with an empty URI, because id 0 is taken by the text messages below.
     */
    protected void postMessageWhat(int what) {
        MessageHandler handler = new MessageHandler();
        Message m = handler.obtainMessage(what, null);
        handler.sendMessage(m);
    }

    protected void postMessage(String message) {
        postTitledMessage(null, message);
    }

    /**
     * A null title becomes an empty string; title and message travel as a two-element array under
     * message id 0, which MessageHandler unpacks for showTitledMessageDialog.
     */
    protected void postTitledMessage(String title, String message) {
        String[] data = {title == null ? "" : title, message};
        MessageHandler handler = new MessageHandler();
        handler.sendMessage(handler.obtainMessage(0, data));
    }

    /**
     * Dispatches by msg.what: 0 carries a [title, message] array, and any other value is treated
     * as a dialog id.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            String[] result = null;
            if(what == 0) {
                result = (String[]) msg.obj;
                showTitledMessageDialog(result[0], result[1]);
            }
            else {
                showDialog(what, Uri.EMPTY);
            }
        }
    }

    /**
     * Logs the failure and records an annotated copy to Crashlytics. Used by showDialog, so a
     * failed show, for example once state has been saved, does not crash the app.
     */
    private void showDialogWithLogging(DialogFragment dialog){
        try {
            dialog.show(getSupportFragmentManager(), "dialog");
        }
        catch(Exception e){
            Logger.errorWithCause("BaseActivity",e.getMessage(),e);
            FirebaseCrashlytics.getInstance().recordException(annotateException(e));
        }
    }

    /**
     * Like showDialogWithLogging but only records to Crashlytics; used by showTitledMessageDialog.
     */
    private void showDialogWithCrashReport(DialogFragment dialog){
        try {
            dialog.show(getSupportFragmentManager(), "dialog");
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(annotateException(e));
        }
    }

    /**
     * Has no try/catch, so an exception from show, such as the FragmentManager's error after state
     * is saved, reaches the caller; used for drawer row 8.
     */
    private void showPackageDialog(DialogFragment dialog){
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Records failures to Crashlytics without logging; used by showMessageDialog.
     */
    private void showDialogSafely(DialogFragment dialog){
        try {
            dialog.show(getSupportFragmentManager(), "dialog");
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(annotateException(e));
        }
    }

    /**
     * Builds a new exception whose message bundles state for the crash report, for example
     * "TAG>>>msg\nisInstanceSaved : true\nisFinishing : false". It carries the original
     * exception's stack trace.
     */
    private Exception annotateException(Exception e){
        StringBuilder message = new StringBuilder();
        message.append(getActivityTag());
        message.append(">>>");
        message.append(e.getMessage());
        message.append("\n");
        message.append("isInstanceSaved : ");
        message.append(isInstanceSaved);
        message.append("\n");
        message.append("isFinishing : ");
        message.append(isFinishing());

        // The new exception takes over the original stack trace so the report points at the
        // failing call, but the original is not attached as its cause.
        Exception ex = new Exception(message.toString());
        ex.setStackTrace(e.getStackTrace());
        return ex;
    }

    /**
     * Bundles the dialog id under "title". Only id 9995 also carries the URI, under
     * "_dialog_param_uri", which the dialog passes back to onConfirm's 9995 case to open the store
     * page. The show is posted with runOnUiThread, so background threads may call this.
     */
    protected void showDialog(int messageId,Uri queryUri) {
        Logger.debug("BaseActivity","showMyDialog(" + messageId + "," + queryUri.toString() + ") invoked!!");

        Bundle data = new Bundle();
        if(messageId == 9995){
            data.putString("_dialog_param_uri",queryUri.toString());
        }

        data.putInt("title", messageId);
        final DialogFragment dialog = CustomDialogFragment.newInstance(data);
        runOnUiThread(() -> showDialogWithLogging(dialog));

    }

    /**
     * On the UI thread runOnUiThread runs the action at once, so the catch also covers the show
     * itself. Called from another thread, the action is posted and the catch covers only the
     * posting.
     */
    protected void showInterstitialAd(){
        Logger.debug("BaseActivity","showInterstitialAd invoked!!");
        try {
            runOnUiThread(this::showLoadedInterstitial);
        }
        catch(Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Does nothing when no ad is loaded. After showing, it clears the shared field and saves the
     * time, which starts the wait checked by requestInterstitialAd; it does not request the next
     * ad itself.
     */
    private void showLoadedInterstitial(){
        if(isInterstitialLoaded()) {
            interstitialAd.show(this);
            interstitialAd = null;
            SharedPreferences settings = getSharedPreferences("invoicedata", MODE_PRIVATE);
            settings.edit().putLong("_last_request_interstitial_ad_time", System.currentTimeMillis()).apply();
        }

    }

    /**
     * Offline, or without R.id.adView in the layout, nothing is loaded and adView stays null. The
     * listener hides the view on a failed load and shows it on success, so the banner takes no
     * space until an ad arrives.
     */
    @SuppressLint("WrongViewCast")
    private void loadBannerAd(){

        boolean isOnline = AppUtils.isNetworkAvailable(this);
        if (isOnline) {
            adView = findViewById(R.id.adView);
            if (adView != null) {
                adView.setAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(LoadAdError error){
                        super.onAdFailedToLoad(error);
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded(){
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    /**
     * True between a successful load and the next show, on any activity, since the field is
     * static.
     */
    protected boolean isInterstitialLoaded(){
        return interstitialAd != null;
    }

    /**
     * Dialog id 9997 with the text under "_message" and no title; failures are recorded by
     * showDialogSafely.
     */
    protected void showMessageDialog(String message) {
        Logger.debug("BaseActivity","showMyDialog(" + message + ") invoked!!");

        Bundle data = new Bundle();
        data.putInt("title", 9997);
        data.putString("_message", message);
        final DialogFragment dialog = CustomDialogFragment.newInstance(data);
        runOnUiThread(() -> showDialogSafely(dialog));


    }

    /**
     * Returns the shared last location, which may be null or left over from an earlier connection.
     */
    protected Location getLastLocation(){
        return myLocation;
    }

    /**
     * Same dialog id 9997 as showMessageDialog, plus a "_title" entry; reached directly or through
     * postTitledMessage.
     */
    protected void showTitledMessageDialog(String title,String message) {
        Logger.debug("BaseActivity","showMyDialog(" + title +"," + message + ") invoked!!");

        Bundle data = new Bundle();
        data.putInt("title", 9997);
        data.putString("_message", message);
        data.putString("_title", title);
        final DialogFragment dialog = CustomDialogFragment.newInstance(data);
        runOnUiThread(() -> showDialogWithCrashReport(dialog));

    }

    /**
     * Show helpers with no try/catch, used by drawer rows 17, 15 and 16 for the store dialog of
     * each companion package.
     */
    private void showTrafficAppDialog(DialogFragment dialog){
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    private void showWeatherAppDialog(DialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    private void showLotoAppDialog(DialogFragment dialog){
        dialog.show(getSupportFragmentManager(),"dialog");
    }

    /**
     * Pauses and hides the banner; showBanner undoes this.
     */
    protected void hideBanner(){
        if(adView != null){
            Logger.debug("BaseActivity","hideBanner adView != null");
            adView.pause();
            adView.setVisibility(View.GONE);
        }
        else{
            Logger.debug("BaseActivity","hideBanner adView == null");
        }
    }

    /**
     * Set as the action bar title on every onStart.
     */
    protected abstract String getActionBarTitle();

    /**
     * Runs on every onStart. Enabling home-as-up makes the home button send android.R.id.home,
     * which onOptionsItemSelected uses to open or close the drawer. Without a support action bar
     * only the colour drawable is built.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.M) {
            colorDrawable = new ColorDrawable(getDefaultBarColor());
        } else {
            colorDrawable = new ColorDrawable(getDefaultBarColor());
        }
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(colorDrawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getActionBarTitle());
        }


    }

    /**
     * Checks only ACCESS_COARSE_LOCATION; onConnected needs this before it reads the location.
     */
    protected boolean hasLocationPermission(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on every onStart, so the list adapter, click listener and toggle are rebuilt each time.
     * Rows come from R.array.functions_array, and a tap is routed by position to
     * onDrawerItemClick.
     */
    private void setupDrawer() {
        final WeakReference<Context> contextWeakReference = new WeakReference<>(getBaseContext());
        final String[] drawerItems = getResources().getStringArray(R.array.functions_array);


        drawerLayout = findViewById(R.id.drawer_layout);
        final ListView listView = findViewById(R.id.left_drawer);
        if(listView != null) {
            listView.setOnItemClickListener(
                    (parent, view, position, id) ->
                            onDrawerItemClick(contextWeakReference,listView,parent,view,position,id)
                    );
            listView.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item, drawerItems));
        }
        // A layout without a drawer gets no toggle.
        if(drawerLayout == null) {
            return;
        }
        // Opening or closing the drawer invalidates the options menu so it is rebuilt. The
        // toggle's icon state is synced in onPostCreate and kept up to date in
        // onConfigurationChanged.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
                R.string.drawer_close) {
            public void onDrawerStateChanged(int newState){
                super.onDrawerStateChanged(newState);
            }
            @Override
            public void onDrawerOpened(View drawerView) {

                invalidateOptionsMenu();

            }

            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }
        };
        // setDrawerListener replaces the previous listener, so rebuilding on each onStart does not
        // stack toggles.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * The event text is sent as the tracker's screen name, followed by a hit built with
     * ActionBuilder.
     */
    private void trackEvent(String eventType){
        AnalyticsTracker t = InvoiceApplication.getTracker();
        t.setScreenName(eventType);
        t.send(new ActionBuilder().build());
    }

    /**
     * Builds a POST request with the parameters from buildRequestParams and listeners that only
     * log. The request is returned without being queued, so the caller must submit it.
     */
    protected JsonObjectRequest createAuthRequest(String tag){
        Map<String, String> params = buildRequestParams(tag);
        return new JsonObjectRequest(Request.Method.POST,"https://api.sample-app.example/receipt/api/userAuth",params,new EmptyVolleyListener(),new EmptyVolleyListener());
    }

    /**
     * "os" and "ver" are fixed values. The user id, advertising id and caller tag each pass
     * through AppUtils.encodeWithFormat with the shared UrlConfig template, giving a1, a2 and a3.
     */
    private Map<String,String> buildRequestParams(String tag){
        Map<String, String> params = new HashMap<>();
        params.put("os","android");
        params.put("ver","1.1");
        String tpl = UrlConfig.urlTemplate;
        params.put("a1", AppUtils.encodeWithFormat(tpl, AppUtils.getUid(getBaseContext())));
        params.put("a2", AppUtils.encodeWithFormat(tpl, AppUtils.getAdId(getBaseContext())));
        params.put("a3", AppUtils.encodeWithFormat(tpl, tag));
        return params;
    }

    /**
     * Only dialog id 999 closes the activity on cancel; every other id is ignored.
     */
    @Override
    public void onCancel2(int dialogId) {
        switch(dialogId) {
            case 999:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Switches on the dialog id that was stored as "title" when the dialog was built. Unknown ids
     * do nothing, and only cases 9995 uses queryUri.
     */
    @Override
    public void onConfirm(int dialogId,Uri queryUri) {
        final WeakReference<Context> contextWeakReference = new WeakReference<>(getBaseContext());
        switch(dialogId){
            case 9963:
                finish();
                break;
            // The statistics consent (the drawer's row 13): statistics are on, and the chart opens.
            case 9978:
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("statistics_status__++", true).apply();
                startActivity(new Intent(getBaseContext(), CustChartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            // Runs both store cleanups, clears barcode, mobile and card data, moves the push
            // subscription to the no-carrier topic, then closes the activity.
            case 9991:
            {
                // Both stores and the AppUtils calls below get the base context through the weak
                // reference.
                BasicRecordStore recordStore = new BasicRecordStore(contextWeakReference.get());
                new DetailStore(contextWeakReference.get()).deleteOrphans();
                recordStore.deleteOtherSources();

                AppUtils.clearBarCode(contextWeakReference.get());
                AppUtils.clearMobile(contextWeakReference.get());
                AppUtils.clearCardEncrypt(contextWeakReference.get());
                FirebaseMessaging.getInstance().unsubscribeFromTopic("TONII_CARRIER");
                FirebaseMessaging.getInstance().subscribeToTopic("TONII_NO_CARRIER");
                finish();
            }
            break;

            // Clears the user data, moves the push subscription from the member topic to the
            // non-member topic, then closes the activity.
            case 9992:
            {
                AppUtils.clearUserData(contextWeakReference.get());
                FirebaseMessaging.getInstance().unsubscribeFromTopic("TONII_MEMBER");
                FirebaseMessaging.getInstance().subscribeToTopic("TONII_NOT_MEMBER");
                finish();
            }
            break;

            // The URI holds a package name, either the one set in showDialog or one from drawer
            // rows 8 and 15 to 17, and it is handed to AppUtils.openMarket.
            case 9995:
                AppUtils.openMarket(contextWeakReference.get(),queryUri.toString());
                break;
            // Opens a fixed web page with ACTION_VIEW in a new task; unlike openUrlInBrowser it
            // sends no analytics event.
            case 9964:
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("https://www.einvoice.nat.gov.tw/APCONSUMER/BTC511W/"));
                    startActivity(intent);
                }
                break;
            // Opens ProfileActivity from the application context without extra flags.
            case 10000:
            {
                Intent i = new Intent();

                i.setClass(getApplicationContext(), ProfileActivity.class);
                startActivity(i);
            }
            break;
            // Opens member registration with "memberLogin" set, the same target drawer row 2 uses
            // when no user id is stored.
            case 9990:
            {
                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("memberLogin", true);
                i.setClass(contextWeakReference.get(), RegisterMemberActivity.class);
                startActivity(i);
            }
            break;
            default:
                break;
        }

    }

    /**
     * Rows that only pick a target class break out of the switch, then the drawer closes and the
     * intent starts at the bottom. Rows that act by themselves close the drawer and return.
     * Positions 5, 14 and 18 or more reach the default case and only close the drawer.
     */
    private void onDrawerItemClick(WeakReference<Context> contextWeakReference, ListView listView, AdapterView<?> adapterView, View view, int position, long id) {
        Intent i = new Intent();
        // NEW_TASK is set for every row because the intent is started from the base context, not
        // from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (position) {
            case 0:
                i.setClass(contextWeakReference.get(), NewNumberCheckerActivity.class);
                break;
            case 1:
                i.setClass(contextWeakReference.get(), FrontUIActivity.class);
                break;
            case 2:
                // With a stored user id the profile opens in member mode ("_type_member");
                // otherwise the registration screen opens in login mode.
                if(AppUtils.hasUid(contextWeakReference.get())) {
                    i.putExtra("_type_member", true);
                    i.setClass(contextWeakReference.get(), ProfileActivity.class);
                }
                else {

                    i.putExtra("memberLogin", true);
                    i.setClass(contextWeakReference.get(), RegisterMemberActivity.class);
                }
                break;
            // With a stored barcode the profile opens. Without one, the application's carrier flag
            // chooses NewLoginActivity when it is enabled and LoginActivity when it is not.
            case 3:
                {
                    boolean hasBarCode = AppUtils.hasBarCode(getBaseContext());
                    if (!hasBarCode) {
                        InvoiceApplication app = (InvoiceApplication)getApplication();
                        boolean carrierEnabled = app.isCarrierEnabled();
                        if (carrierEnabled) {
                            i.setClass(getBaseContext(), NewLoginActivity.class);
                        }
                        else {
                            i.setClass(contextWeakReference.get(), LoginActivity.class);
                        }
                    }
                    else {
                        i.setClass(contextWeakReference.get(), ProfileActivity.class);
                    }
                }
                break;
            case 4:
                i.setClass(contextWeakReference.get(), SettingActivity.class);
                break;
            // Offline, a no-internet message dialog appears and the method returns before closing
            // the drawer. Online, ViewerActivity opens the help page passed in the "_url" extra.
            case 6:
            {
                boolean isOnline = AppUtils.isNetworkAvailable(contextWeakReference.get());
                if(!isOnline) {
                    String message = getResources().getString(R.string.noInternet);
                    showMessageDialog(message);
                    return;
                }
                i.setClass(contextWeakReference.get(), ViewerActivity.class);
                i.putExtra("_url", "https://help.sample-app.example/apphelpandroid/apphelp.html");
            }
                break;
            // Hands the app name and a fixed version string to AppUtils.sendServiceMail; no
            // activity is started here.
            case 7:
                AppUtils.sendServiceMail(this,getString(R.string.app_name),"3.3.27");
                drawerLayout.closeDrawer(listView);
                return;
            // Shows the store dialog, id 9995, for this app's own package; confirming it reaches
            // onConfirm, which opens that package's market page.
            case 8:
                {
                    Bundle data = new Bundle();
                    data.putInt("title", 9995);
                    data.putString("_dialog_param_uri",getPackageName());

                    DialogFragment dialog = CustomDialogFragment.newInstance(data);
                    runOnUiThread(() -> showPackageDialog(dialog));
                }
                drawerLayout.closeDrawer(listView);
                return;
            // Hands off to AppUtils and closes the drawer without starting an intent here.
            case 9:
                AppUtils.openFacebookPage(contextWeakReference.get());
                drawerLayout.closeDrawer(listView);
                return;
            // Rows 10 to 12 each open a screen with a boolean extra that picks its starting
            // content.
            case 10:
                i.setClass(contextWeakReference.get(), InvoiceListActivity.class);
                i.putExtra("showWinningInvoice", true);
                break;
            case 11:
                i.setClass(contextWeakReference.get(), ManualInputActivity.class);
                i.putExtra(ManualInputActivity.EMPTY_PAGE_EXTRA,true);
                break;
            case 12:
                i.setClass(contextWeakReference.get(), CardContainerActivity.class);
                i.putExtra(CardContainerActivity.SHOW_MYCARD_PAGE_EXTRA,true);
                break;
            // The chart opens directly only when the statistics preference is already true.
            // Otherwise the consent dialog is shown and the drawer stays open behind it.
            case 13:
            {
                SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                boolean pref = s.getBoolean("statistics_status__++",false);
                if(pref) {
                    i.setClass(contextWeakReference.get(), CustChartActivity.class);
                }
                else {
                    showDialog(9978, Uri.EMPTY);
                    return;
                }
            }
            break;
            // Rows 15 to 17 follow one pattern: launch the companion package when it is installed,
            // otherwise show store dialog 9995 carrying that package name. The drawer closes in
            // both cases.
            case 15:
            {

                boolean appInstalled = AppUtils.isPackageInstalled(contextWeakReference.get(), "com.norrator.getweatherAPP");

                if (appInstalled) {
                    AppUtils.launchApp(contextWeakReference.get(), "com.norrator.getweatherAPP");
                } else {
                    Bundle data = new Bundle();
                    data.putInt("title", 9995);
                    data.putString("_dialog_param_uri", "com.norrator.getweatherAPP");

                    final DialogFragment dialog = CustomDialogFragment.newInstance(data);
                    runOnUiThread(() -> showWeatherAppDialog(dialog));
                }
                drawerLayout.closeDrawer(listView);
            }
                return;
            case 16:
            {

                boolean appInstalled = AppUtils.isPackageInstalled(contextWeakReference.get(), "com.norrator.getLoto");

                if (appInstalled) {
                    AppUtils.launchApp(contextWeakReference.get(), "com.norrator.getLoto");
                } else {
                    Bundle data = new Bundle();
                    data.putInt("title", 9995);
                    data.putString("_dialog_param_uri", "com.norrator.getLoto");

                    final DialogFragment dialog = CustomDialogFragment.newInstance(data);
                    runOnUiThread(() -> showLotoAppDialog(dialog));
                }
                drawerLayout.closeDrawer(listView);
            }
            return;
            case 17:
            {

                boolean appInstalled = AppUtils.isPackageInstalled(contextWeakReference.get(), "com.eestudio.traffic");

                if (appInstalled) {
                    AppUtils.launchApp(contextWeakReference.get(), "com.eestudio.traffic");
                } else {
                    Bundle data = new Bundle();
                    data.putInt("title", 9995);
                    data.putString("_dialog_param_uri", "com.eestudio.traffic");

                    final DialogFragment dialog = CustomDialogFragment.newInstance(data);
                    runOnUiThread(() -> showTrafficAppDialog(dialog));
                }
                drawerLayout.closeDrawer(listView);
            }
            return;
            default:
                drawerLayout.closeDrawer(listView);
                return;

        }
        // Reached only by rows that set a target class.
        drawerLayout.closeDrawer(listView);
        contextWeakReference.get().startActivity(i);
    }

    /**
     * Forwarding to the toggle keeps its icon in step with the new configuration; layouts without
     * a drawer skip it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Reads the fused provider's last location only when the permission is held. The value is
     * shared through the static field, so every activity sees the latest reading.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.debug("BaseActivity","onConnected invoked!!");
        if(googleApiClient != null && hasLocationPermission()) {
            myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
    }

    /**
     * setContentView must come before the lookups of the leaving panel, banner view and content
     * view. isInstanceSaved is reset so crash notes reflect this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isInstanceSaved=false;

        setContentView(getContentLayoutId());

        panel = findViewById(R.id.leaving_panel);


        // The banner load runs only after setContentView, since loadBannerAd looks up R.id.adView.
        if(shouldAutoShowBanner()){
            Logger.debug("BaseActivity","autoShowBanner");
            loadBannerAd();
        }

        contentView = findViewById(R.id.content);

        SharedPreferences s = getSharedPreferences("first_prefs", MODE_PRIVATE);
        first = s.getBoolean("key_first", true);

        // Built once per process on the application context and kept in a static field. Each
        // activity registers its callbacks here and unregisters them in onDestroy, connects it in
        // onStart and onResume and disconnects it in onPause.
        if(googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        else {
            googleApiClient.registerConnectionCallbacks(this);
            googleApiClient.registerConnectionFailedListener(this);
        }

    }

    /**
     * Every subclass gets the same R.menu.main menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Destroys the banner and removes this activity's callbacks from the static client, so the
     * client no longer calls back into a destroyed activity.
     */
    @Override
    protected void onDestroy(){
        Logger.debug("BaseActivity", "onDestroy invoked!!");
        if(adView != null){
            adView.destroy();
        }
        if(googleApiClient != null) {
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);
        }
        try {
            super.onDestroy();
        }
        catch(Exception ex){
            // Ignore this exception
        }
    }

    /**
     * Only logs; myLocation keeps whatever value it had before.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.debug("BaseActivity","onConnectionFailed(" + connectionResult.getErrorCode() + ") invoked!!");
    }

    @Override
    public void onConnectionSuspended(int i){
        Logger.debug("BaseActivity","onConnectionSuspended(" + i + ") invoked!!");
    }

    /**
     * An open drawer is closed first and nothing else happens. Otherwise, when the intent came
     * from a notification, the "launchPref" setting, "1" by default, chooses a start screen. With
     * "1", NewNumberCheckerActivity starts and the method returns without the normal back action,
     * so this activity stays. With "2", FrontUIActivity starts and the normal back action still
     * runs. Any other value, or no notification flag, just goes back.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            Intent intent = getIntent();
            if (intent != null) {
                boolean notificationFlag = intent.getBooleanExtra("_+NOTIFICATION+_", false);
                Logger.debug("BaseActivity","notification flag ? " + notificationFlag);
                // Opened from a notification: go to the preferred start screen
                if(notificationFlag) {
                    SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
                    String launchPref = s.getString("launchPref", "1");
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    switch(launchPref) {
                        case "1":
                            i.setClass(getBaseContext(), NewNumberCheckerActivity.class);
                            startActivity(i);
                            return;
                        case "2":
                            i.setClass(getBaseContext(), FrontUIActivity.class);
                            startActivity(i);
                            break;
                        default:
                            break;
                    }
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * The home button opens or closes the drawer. It returns true even when there is no drawer, so
     * the press is consumed either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Logger.debug("BaseActivity","android.R.id.home click!!");
            if(drawerLayout != null) {
                if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disconnects the shared client, pauses the banner and clears the shared pending list before
     * the superclass pause.
     */
    @Override
    protected void onPause() {
        Logger.debug("BaseActivity","onPause invoked!!");
        if(googleApiClient != null){
            googleApiClient.disconnect();
        }
        if(adView != null){
            adView.pause();
        }
        pendingTracks.clear();
        super.onPause();
    }

    /**
     * After the activity state is restored, the toggle's icon is synced to whether the drawer is
     * open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onPostResume() {
        Logger.debug("BaseActivity","onPostResume invoked!!");
        super.onPostResume();

    }

    /**
     * Also resumes the banner. An intent that carries "_flag_should_show_inst_ad" asks for the
     * interstitial on each resume, but it shows only when an ad has already been loaded.
     */
    @Override
    protected void onResume() {
        Logger.debug("BaseActivity","onResume invoked!!");
        super.onResume();
        // onPause disconnected the location client, so it is connected again here.
        if(googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        if(adView != null){
            adView.resume();
        }
        Intent i = getIntent();
        if(i != null)
        {
            boolean showInst = i.getBooleanExtra("_flag_should_show_inst_ad", false);
            Logger.debug("BaseActivity","showInst ? " + showInst);
            if(showInst) {
                showInterstitialAd();
            }
        }
    }

    /**
     * Set after the superclass has saved its state; annotateException adds the flag to crash
     * messages so dialog failures after saving can be told apart.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug("BaseActivity","onSaveInstanceState invoked!!");

        super.onSaveInstanceState(outState);

        isInstanceSaved=true;

    }

    /**
     * Connects the shared client, then rebuilds the action bar and drawer on each start, after
     * super.onStart.
     */
    @Override
    protected void onStart() {
        Logger.debug("BaseActivity","onStart invoked!!");

        if(googleApiClient != null) {
            if(!googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
        }

        super.onStart();
        setupActionBar();
        setupDrawer();
    }
}

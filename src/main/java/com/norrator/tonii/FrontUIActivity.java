/*
 * Runs the app's front screen: a background load yields a map whose entries become a sliding
 * header pager, one function card and a footer of buttons and barcode, all handed to a
 * RecyclerView adapter that is rebuilt on each load. Scrolling the list fades the action bar
 * colour in and the page arrows out. A TimerTask built in onStart and scheduled in onResume
 * advances the header pages; arrow taps, onPause and a full fade cancel it. Footer clicks,
 * fragment callbacks and launch extras all end in fireButton or onFragmentInteraction2, which
 * start activities, show id-numbered dialogs or ask for permissions, with the confirm, cancel and
 * permission-result callbacks continuing each flow.
 */
package com.norrator.tonii;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics.ActionBuilder;
import analytics.AnalyticsTracker;
import app.adapter.FrontUIAdapter;
import app.adapter.MediaPagerAdapter;
import app.common.AppUtils;
import app.common.Logger;
import app.dialog.FragmentListener;
import app.invoice.FunctionCardData;
import app.invoice.ViewerConfig;
import app.loader.MainActivityLoader;

import com.norrator.tonii.application.InvoiceApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The loader delivers a map keyed by integers, which onLoadFinished reads as 1 for the header
 * configs, 2 for a single function card and 3 for a date string.
 */
public class FrontUIActivity extends AbsReviewActivity implements LoaderManager.LoaderCallbacks<Map<Integer, Object>>,
                                                                        FragmentListener {

    /**
     * Replaced with a new pager each time a load finishes and null until the first one does, so
     * the arrow and timer code checks it before use.
     */
    private ViewPager viewPager = null;

    private ImageButton backwardButton = null;

    private ImageButton forwardButton = null;

    /**
     * Set to the header list size in createHeaderPager; it is the last-page bound for the arrows
     * and the wrap modulus for the timer, and the timer skips while it is zero.
     */
    private int pageCount = 0;

    /**
     * Carries a scan request from the camera permission result to onPostResume, which clears it
     * and shows the dialog.
     */
    private boolean pendingScan = false;

    /**
     * This and the next three views are looked up in the footer inflated by each load, so they
     * point at the latest footer and stay null before the first load finishes.
     */
    private TextView barcodeView = null;

    private TextView barcodeLabel = null;

    private RelativeLayout barcodeContainer = null;

    private ImageButton lightControl = null;

    private RecyclerView recyclerView = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected String getActivityTag() {
        return "FrontUIActivity";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    /**
     * Opens the compare screen with a flag extra set to true; reached after the location
     * permission step, whether or not that permission was granted.
     */
    private void openCompare() {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("_flag_should_show_inst_ad", true);
        i.setClass(getBaseContext(), CompareActivity.class);
        startActivity(i);
    }

    private void openContinuousCapture() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(
                getBaseContext(),
                ContinuousCaptureActivity.class);
        startActivity(intent);
    }

    /**
     * Routes all ten footer views to the single shared listener, so a new footer button needs an
     * entry here and a branch in fireButton. The footer layout must contain every id, because a
     * missing one makes findViewById return null and the setOnClickListener call throw.
     */
    private void bindClickListeners(View vw) {
        vw.findViewById(R.id.v_check_winning).setOnClickListener(clickListener);
        vw.findViewById(R.id.v_light_control).setOnClickListener(clickListener);
        vw.findViewById(R.id.barcode).setOnClickListener(clickListener);
        vw.findViewById(R.id.barcode_container).setOnClickListener(clickListener);
        vw.findViewById(R.id.v_compare).setOnClickListener(clickListener);
        vw.findViewById(R.id.v_feedback).setOnClickListener(clickListener);
        vw.findViewById(R.id.v_manage).setOnClickListener(clickListener);
        vw.findViewById(R.id.v_manual).setOnClickListener(clickListener);
        vw.findViewById(R.id.v_scan).setOnClickListener(clickListener);
        vw.findViewById(R.id.v_settings).setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fireButton(view);
        }
    };

    /**
     * The request codes 124 and 123 used here must match the cases in onRequestPermissionsResult;
     * the two parameters give these methods the shape of a dialog button listener.
     */
    private void requestLocationPermission(DialogInterface dialog, int which) {
        requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                124);
    }

    private void requestCameraPermission(DialogInterface dialog, int which) {
        requestPermissions(new String[] {Manifest.permission.CAMERA},
                123);
    }

    /**
     * Stays put on the first page. Any manual move also cancels the timer and task, so auto
     * sliding stops until the activity passes through onStart and onResume again.
     */
    private void showPreviousPage(View vw) {

        if(viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem != 0) {
                viewPager.setCurrentItem(currentItem - 1);
            }
        }

        if(timer != null && task!=null) {
            timer.cancel();
            task.cancel();
        }
    }

    /**
     * With pageCount 3 and the pager on item 2 the guard stops the move; from item 1 it goes to 2.
     */
    private void showNextPage(View vw) {

        if(viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem != pageCount - 1) {
                viewPager.setCurrentItem(currentItem + 1);
            }
        }

        if(timer != null && task!=null) {
            timer.cancel();
            task.cancel();
        }
    }

    /**
     * Builds a fresh pager sized to the media view height and, as a side effect, sets pageCount to
     * the number of headers for the arrows and the timer.
     */
    private ViewPager createHeaderPager(List<ViewerConfig> headers) {

        WeakReference<Context> context = new WeakReference<>(this);
        if(context.get() != null) {
            ViewPager vp = new ViewPager(context.get());
            int height  =  getResources().getDimensionPixelSize(R.dimen.height_media_view);
            Logger.verbose("preparedHeaderView ", "height : "+height);
            vp.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    height));
            // A new id for every pager: the adapter names its pages' fragments by the pager's id,
            // so a reused id would leave a refreshed pager's pages in the old pager.
            vp.setId(View.generateViewId());
            // The adapter uses the support fragment manager, so each header page is a fragment
            // held by the activity's fragment manager.
            androidx.viewpager.widget.PagerAdapter pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), headers);
            Logger.verbose("FrontUIActivity", "mPagerAdapter(B).getCount : "+pagerAdapter.getCount());
            pageCount = headers.size();
            vp.setAdapter(pagerAdapter);
            vp.setTag("headerView");

            return vp;

        } else {
            return null;
        }
    }

    /**
     * initLoader with id 0 reuses the loader once it exists, and forceLoad starts a new load on
     * every call, so the refresh item re-runs the load and onLoadFinished rebuilds the whole list.
     */
    private void loadData() {
        getSupportLoaderManager().initLoader(0, new Bundle(), this).forceLoad();
    }

    /**
     * Confirming dialog 9996 stores launchPref "2", which the check at the end of this method
     * reads to request an interstitial ad on later creations. The arrow tags start as true and are
     * flipped by the page listener to mark whether each arrow is active.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("FrontUIActivity", "onCreate invoked!!");
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final String switchExtra = getIntent().getStringExtra("_swwitch");
        if(switchExtra != null && switchExtra.equals("_switch")) {
            showDialog(9996, Uri.EMPTY);
        }

        backwardButton = findViewById(R.id.ic_backward);
        if(backwardButton != null) {
            backwardButton.setTag(true);
        }
        forwardButton = findViewById(R.id.ic_forward);
        if(forwardButton != null) {
            forwardButton.setTag(true);
        }
        // The listeners are set outside the null checks above, so the layout must hold both arrow
        // buttons.
        backwardButton.setOnClickListener(v -> showPreviousPage(v));
        forwardButton.setOnClickListener(v -> showNextPage(v));

        recyclerView = findViewById(R.id.grid_view);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter content changes.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        // Drives two fades from one distance value: the action bar colour grows with scrolling
        // while the arrows vanish almost at once.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                Logger.verbose("FrontUIActivity", "recyclerView.computeVerticalScrollOffset() : "+rv.computeVerticalScrollOffset());
                int position = 0;
                LinearLayoutManager layoutManager = (LinearLayoutManager)rv.getLayoutManager();
                if (layoutManager != null) {
                    position = layoutManager.findFirstVisibleItemPosition();
                }
                Logger.verbose("FrontUIActivity", "current item : "+position);
                final int height  =  getResources().getDimensionPixelSize(R.dimen.height_media_view);
                // Adds one media-view height per row scrolled past the top. At offset 20 on the
                // first row the bar alpha is 7 and the arrows stay at about half (alpha 128); at
                // offset 300 the bar reaches 117 and the arrows are fully hidden.
                int distance = rv.computeVerticalScrollOffset()+position*(height);
                int alpha = scrollAlpha(distance);
                if(colorDrawable != null)
                    colorDrawable.setAlpha(alpha);

                int fadeAlpha = scrollFadeAlpha(distance);
                if(backwardButton != null) {
                    backwardButton.setAlpha(fadeAlpha / 255f);
                }
                if(forwardButton != null) {
                    forwardButton.setAlpha(fadeAlpha / 255f);
                }
                // Once the arrows are fully faded the header is taken as scrolled away, so auto
                // sliding is cancelled.
                if(fadeAlpha == 0 && timer != null && task!=null) {
                    timer.cancel();
                    task.cancel();
                }
            }
        });
        loadData();

        if(sp.getString("launchPref", "1").equals("2")) {
            requestInterstitialAd();
        }
    }

    /**
     * Maps distance linearly from 0..650 onto 0..255 and clamps outside that range. For 325,
     * 255/650 is about 0.392, times 325 gives 127.5, truncated to 127; any distance above 650
     * gives 255.
     */
    private int scrollAlpha(int distance) {
        int maxDistance = 650;
        int minDistance = 0;
        final int maxAlpha = 255;
        final int minAlpha = 0;
        int alpha = 0;

        if(distance > maxDistance) {
            alpha = maxAlpha;
        } else if(distance < minDistance) {
            alpha = minAlpha;
        } else {
            double a = (((double)maxAlpha)/maxDistance);
            alpha = (int)(a*distance);
        }

        return alpha;
    }

    /**
     * The inverse ramp over only 0..40 pixels: 255 at zero, falling to 0 at 40 and staying 0
     * beyond. For 10, 255/40 is 6.375, times 10 gives 63.75, truncated to 63, so the alpha is 192.
     */
    private int scrollFadeAlpha(int distance) {
        int maxDistance = 40;
        int minDistance = 0;
        final int maxAlpha = 255;
        final int minAlpha = 0;
        int alpha = 0;

        if(distance > maxDistance) {
            alpha = minAlpha; // hide
        } else if(distance < minDistance) {
            alpha = maxAlpha; // show
        } else {
            double a = (((double)maxAlpha)/maxDistance);
            alpha = maxAlpha - (int)(a*distance);
        }

        return alpha;
    }

    /**
     * Cancels and nulls both objects so a later onResume schedules only the new task built in
     * onStart, never one that has already run.
     */
    @Override
    protected void onPause() {
        Logger.debug("FrontUIActivity", "onPause invoked!!");
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(task != null) {
            task.cancel();
            task = null;
        }

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Refresh re-runs the loader, which swaps in a new header pager, footer and adapter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_refresh) {
            loadData();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the stored barcode in two forms: wrapped in asterisks in barcodeView and plain inside
     * the formatted label. The container gets the barcode background and the light control becomes
     * visible.
     */
    private void showBarcode() {
        Logger.verbose("FrontUIActivity", "updateBarcode invoked!!");
        WeakReference<Context> context = new WeakReference<>(getBaseContext());
        if(barcodeContainer != null) {
            barcodeContainer.setBackground(ContextCompat.getDrawable(context.get(), R.mipmap.bg_barcode));
        }
        String barcodeText = "*"+AppUtils.getBarCode(context.get())+"*";
        Logger.verbose("FrontUIActivity", "barcodeText : "+barcodeText);

        if(barcodeView != null) {
            barcodeView.setVisibility(View.VISIBLE);
            barcodeView.setText(barcodeText);
            barcodeView.setTextColor(Color.BLACK);
        } else {
            Logger.verbose("FrontUIActivity", "barcode(v) is null");
        }

        if(barcodeLabel != null) {
            barcodeLabel.setVisibility(View.VISIBLE);
            barcodeLabel.setText(String.format(getResources().getString(R.string.format_label1),
                                                        AppUtils.getBarCode(context.get())));
        }

        Logger.verbose("FrontUIActivity", "lightControl is null ? "+(lightControl == null));
        if(lightControl != null) {
            lightControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the scan dialog asked for by the camera permission result; the flag carries that
     * request to this point, after the activity has resumed.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        Logger.verbose("FrontUIActivity", "onPostResume invoked!!");

        if(pendingScan) {
            pendingScan = false;
            showDialog(9989, Uri.EMPTY);
        }
    }

    /**
     * The two codes are handled differently: for location (124) a denial only shows a short toast
     * and compare opens either way, while for camera (123) only a grant continues, and a denial
     * ends the flow quietly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.debug("FrontUIActivity", "onRequestPermissionsResult("+requestCode+") invoked!!");
        switch (requestCode) {
            case 124: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getBaseContext(),
                            "未授予\"位置資訊\"權限",
                            Toast.LENGTH_SHORT).show();
                }
                openCompare();
                break;
            }

            case 123: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    // The preference defaults to true, so until it is turned off a granted scan
                    // goes through the confirmation dialog rather than straight to capture.
                    boolean showDialog = sp.getBoolean("save_scan_invoice_pref", true);
                    if(showDialog) {
                        Logger.debug("FrontUIActivity", "onRequestPermissionsResult : 123");
                        // the dialog is shown in onPostResume
                        pendingScan = true;
                    } else {
                        openContinuousCapture();
                    }
                }
                break;
            }
        }
    }

    /**
     * Re-reads the stored barcode whenever the activity comes back from stopped, so a change made
     * while it was hidden shows up. An empty value hides the label, light control and barcode text
     * and switches the container to the text-only background.
     */
    @Override
    protected void onRestart() {
        Logger.debug("FrontUIActivity", "onRestart invoked!!");
        super.onRestart();
        WeakReference<Context> context = new WeakReference<>(getBaseContext());
        if(!AppUtils.getBarCode(context.get()).equals("")) {
            showBarcode();
        } else {
            Logger.verbose("FrontUIActivity", "BARCODE is empty!!!");

            if(barcodeLabel != null) {
                barcodeLabel.setVisibility(View.INVISIBLE);
            }

            if(lightControl != null) {
                lightControl.setVisibility(View.INVISIBLE);
            }

            if(barcodeView != null) {
                barcodeView.setVisibility(View.INVISIBLE);
            }

            if(barcodeContainer != null) {
                barcodeContainer.setBackground(ContextCompat.getDrawable(context.get(), R.mipmap.bg_barcode_text));
            }
        }
    }

    /**
     * A new Timer is made on each resume and the task from onStart runs first after the resource
     * interval and then on every interval. The launch extras are handled at most once per
     * instance: a push message wins over a store uri, and the store uri goes through the same
     * route as the "store" fragment action, ending in dialog 9995.
     */
    @Override
    protected void onResume() {
        Logger.debug("FrontUIActivity", "onResume invoked!!");
        super.onResume();

        AnalyticsTracker analyticsTracker = InvoiceApplication.getTracker();
        analyticsTracker.setScreenName(getString(R.string.screen_front));
        analyticsTracker.send(new ActionBuilder().build());

        setResult(RESULT_OK);

        timer = new Timer();
        long delay = getResources().getInteger(R.integer.interval_sliding);
        // The task only exists between onStart and onPause. If the activity resumes without
        // passing through onStart, task is null and the header does not slide on its own.
        if(task != null) {
            timer.schedule(task, delay, delay);
        }
        if(getIntent() != null && !deepLinkHandled) {
            if(getIntent().getStringExtra("push_message") != null) {
                showMessageDialog(getIntent().getStringExtra("push_message"));
                deepLinkHandled = true;
            } else if(getIntent().getStringExtra("_store_uri_") != null) {
                onFragmentInteraction2(Uri.parse(getIntent().getStringExtra("_store_uri_")), "store");
                deepLinkHandled = true;
            }
        }
    }
    /**
     * Keeps the push-message and store extras from being acted on again on every later resume of
     * this instance.
     */
    private boolean deepLinkHandled = false;

    /**
     * Only builds the sliding task; onResume schedules it. The task runs on the timer thread,
     * skips a finishing activity and posts the page change to the UI thread, wrapping around: with
     * pageCount 3, item 2 moves to 0.
     */
    @Override
    protected void onStart() {
        Logger.debug("FrontUIActivity", "onStart invoked!!");
        super.onStart();
        task = new TimerTask() {
            @Override
            public void run() {
                if(isFinishing()) {
                    return;
                }
                runOnUiThread(() -> {
                    if(viewPager != null && pageCount != 0) {
                        int currentIndex = viewPager.getCurrentItem();
                        currentIndex = ((currentIndex + 1) % pageCount);
                        viewPager.setCurrentItem(currentIndex);
                    }
                });
            }
        };


    }

    /**
     * The id and args are ignored; there is one loader for this screen.
     */
    @Override
    public Loader<Map<Integer, Object>> onCreateLoader(int id, Bundle args) {
        return new MainActivityLoader(getBaseContext());
    }

    /**
     * Rebuilds the screen from the loaded map: a new header pager, a freshly inflated footer with
     * its barcode state, and a new adapter holding at most one function card, set on the list
     * last.
     */
    @Override
    public void onLoadFinished(Loader<Map<Integer, Object>> loader,
                               Map<Integer, Object> data) {
        Logger.debug("FrontUIActivity", "onLoadFinished invoked!!");

        WeakReference<Context> context = new WeakReference<>(getBaseContext());
        List<ViewerConfig> headers = (List<ViewerConfig>) data.get(1);

        List<FunctionCardData> cards = new ArrayList<>();
        if(data.get(2) != null) {
            cards.add((FunctionCardData) data.get(2));
        }

        String datetime = (String) data.get(3);

        // record urldate
        getSharedPreferences("invoicedata", MODE_PRIVATE).edit().putString("urldate", datetime).apply();

        viewPager = createHeaderPager(headers);
        if(viewPager != null) {
            // With a single header page there is nothing to page to, so both arrows are hidden.
            if(viewPager.getAdapter() != null && viewPager.getAdapter().getCount() == 1) {
                if(backwardButton != null)
                    backwardButton.setVisibility(View.INVISIBLE);
                if(forwardButton != null)
                    forwardButton.setVisibility(View.INVISIBLE);
            }
        }

        FrontUIAdapter frontUIAdapter = null;

        LinearLayout footer = (LinearLayout)LayoutInflater.from(context.get())
                                    .inflate(R.layout.footer_main, null);

        bindClickListeners(footer);

        barcodeView = footer.findViewById(R.id.barcode);
        lightControl = footer.findViewById(R.id.v_light_control);
        barcodeLabel = footer.findViewById(R.id.label_barcode);
        barcodeContainer = footer.findViewById(R.id.barcode_container);
        // The label and container are used without null checks here, so footer_main must contain
        // them.
        if(AppUtils.getBarCode(context.get()).equals("")) {
            barcodeLabel.setVisibility(View.INVISIBLE);
            barcodeContainer.setBackground(ContextCompat.getDrawable(context.get(), R.mipmap.bg_barcode_text));
            if(lightControl != null) {
                lightControl.setVisibility(View.INVISIBLE);
            }
        } else {
            showBarcode();
        }

        frontUIAdapter = new FrontUIAdapter(cards, this);
        if(viewPager != null) {
            // A fresh pager starts on item 0, so the back arrow starts hidden and marked inactive.
            if(viewPager.getCurrentItem() == 0) {
                backwardButton.setVisibility(View.INVISIBLE);
                backwardButton.setTag(false);
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Sets arrow visibility and tags for the first, last and any middle page: the back
                // arrow is off on the first page and the forward arrow is off on the last.
                @Override
                public void onPageSelected(int position) {
                    if(position == 0) {
                        backwardButton.setVisibility(View.INVISIBLE);
                        backwardButton.setTag(false);

                        forwardButton.setVisibility(View.VISIBLE);
                        forwardButton.setTag(true);
                    } else if(position == pageCount - 1) {
                        backwardButton.setVisibility(View.VISIBLE);
                        backwardButton.setTag(true);

                        forwardButton.setVisibility(View.INVISIBLE);
                        forwardButton.setTag(false);
                    } else {
                        backwardButton.setVisibility(View.VISIBLE);
                        backwardButton.setTag(true);

                        forwardButton.setVisibility(View.VISIBLE);
                        forwardButton.setTag(true);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            frontUIAdapter.setHeaderView(viewPager);
        }

        // The footer is attached only when the adapter does not already report one.
        if(frontUIAdapter.getFooterView() == null) {
            frontUIAdapter.setFooterView(footer);
        }
        recyclerView.setAdapter(frontUIAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Map<Integer, Object>> loader) {
    }

    /**
     * Dispatches confirmed dialogs by id: 9989 opens continuous capture, 9994 opens member
     * registration in login mode, 9996 stores launchPref "2" for onCreate to read later, 9995
     * opens the market with the dialog's uri and 9993 opens login. Any other id is left to the
     * base class.
     */
    @Override
    public void onConfirm(int dialogId, Uri uri) {
        WeakReference<Context> context = new WeakReference<>(getBaseContext());
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (dialogId) {
            case 9989: {
                Logger.verbose("FrontUIActivity", "ID_SAVE_SCAN_INVOICE-->");
                openContinuousCapture();
                break;
            }
            case 9994: {
                intent.putExtra("memberLogin", true);
                intent.setClass(context.get(), RegisterMemberActivity.class);
                startActivity(intent);
                break;
            }
            case 9996: {
                PreferenceManager.getDefaultSharedPreferences(FrontUIActivity.this)
                        .edit().putString("launchPref", "2").apply();
                break;
            }
            case 9995: {
                AppUtils.openMarket(context.get(), uri.toString());
                break;
            }
            case 9993: {
                Logger.verbose("FrontUIActivity", "check");
                intent.setClass(context.get(), LoginActivity.class);
                startActivity(intent);
                break;
            }
            default:
                super.onConfirm(dialogId, uri);
        }
    }

    /**
     * Handles cancelled dialogs: 999 finishes the screen and 9994 chains into dialog 9993, whose
     * own cancel opens login with a register extra, unlike its confirm. Other ids are ignored.
     */
    @Override
    public void onCancel2(int dialogId) {
        switch (dialogId) {
            case 999 : {
                finish();
                break;
            }

            case 9994: {
                showDialog(9993, Uri.EMPTY);
                break;
            }

            case 9993: {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("register", true);
                intent.setClass(getBaseContext(), LoginActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Dispatches header and card actions by the act string; an act that matches no case does
     * nothing.
     */
    @Override
    public void onFragmentInteraction2(Uri uri, String act) {
        Logger.debug("FrontUIActivity", "onFragmentInteraction("+uri.toString()+"/"+act+")");

        WeakReference<Context> context = new WeakReference<>(getBaseContext());
        Intent intent;
        switch (act) {
            case "browser": {
                openUrlInBrowser(uri);
                break;
            }
            case "youtube": {
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The uri text is appended as the video id of a YouTube watch address for the
                // player screen.
                intent.putExtra("_url", "http://www.youtube.com/watch?v="+ uri.toString());
                intent.setClass(context.get(), PlayerViewDemoActivity.class);
                startActivity(intent);
                break;
            }
            case "viewer": {
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context.get(), ViewerActivity.class);
                intent.putExtra("_url", uri.toString());
                startActivity(intent);
                break;
            }

            case "xtonii": {
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context.get(), NewNumberCheckerActivity.class);
                startActivity(intent);
                break;
            }

            case "facebook": {
                AppUtils.openFacebookUrl(context.get(), uri.toString());
                break;
            }

            case "store": {
                showDialog(9995, uri);
                break;
            }

            // Reuses the footer's manage path by handing fireButton a throwaway view carrying the
            // v_manage id, so analytics and the list launch stay in one place.
            case "invoicelist": {
                View vw = new TextView(this);
                vw.setId(R.id.v_manage);
                fireButton(vw);
                break;
            }
        }
    }

    /**
     * Picks the action by view id. Branches that return handle their own work, such as the
     * brightness toggle, the permission-gated compare and scan flows, feedback mail and the help
     * viewer; the rest only set the target class and fall through to one start at the end. An
     * unmatched id opens the invoice list.
     */
    public void fireButton(View vw) {

        final int action = vw.getId();
        Intent intent = null;

        intent = new Intent();
        // The new-task flag lets the launch at the end go through the base context, which is not
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WeakReference<Context> context = new WeakReference<>(getBaseContext());

        if(action == R.id.v_light_control) {
            AppUtils.toggleBrightness(getWindow());
            return;
        }  else if(action == R.id.barcode
                || action == R.id.barcode_container) {
            intent.setClass(context.get(), CardContainerActivity.class);
        } else if(action == R.id.v_check_winning) {
            intent.putExtra("_flag_should_show_inst_ad", true);
            intent.setClass(context.get(), NewNumberCheckerActivity.class);
        } else if(action == R.id.v_compare) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TONII_CLICK_PRICE_BID");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TONII_CLICK_PRICE_BID");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.logEvent("TONII_CLICK_PRICE_BID",bundle);
            // On API 23 and later, when location access is missing, an explanation dialog is shown
            // first and its button requests the permission; the result then opens compare.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasLocationPermission()) {
                    ContextThemeWrapper cw = new ContextThemeWrapper(this,
                            R.style.custom_dialog_theme);
                    AlertDialog alertDialog = new AlertDialog.Builder(cw).create();
                    alertDialog.setMessage(getString(R.string.description_request_permission_location));
                    alertDialog.setTitle(getString(R.string.app_name));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok),
                            (dialog, which) -> requestLocationPermission(dialog, which));
                    alertDialog.show();
                } else {
                    openCompare();
                }
            } else {
                openCompare();
            }
            return;
        } else if(action == R.id.v_feedback) {
            AppUtils.sendServiceMail(this, getString(R.string.app_name), "3.3.27");
            return;
        } else if(action == R.id.v_manage) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TONII_CLICK_MANAGE");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TONII_CLICK_MANAGE");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.logEvent("TONII_CLICK_MANAGE",bundle);
            intent.putExtra("_flag_should_show_inst_ad", true);
            intent.setClass(context.get(), InvoiceListActivity.class);
        } else if(action == R.id.v_manual) {
            // The help page needs a connection; without one only a message dialog is shown.
            if(!AppUtils.isNetworkAvailable(context.get())) {
                showMessageDialog(getResources().getString(R.string.noInternet));
                return;
            }

            intent.setClass(context.get(), ViewerActivity.class);
            intent.putExtra("_url", "https://help.example/apphelpandroid/apphelp.html");
            startActivity(intent);
            return;
        } else if(action == R.id.v_scan) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TONII_CLICK_SCAN");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TONII_CLICK_SCAN");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.logEvent("TONII_CLICK_SCAN",bundle);
            // On API 23 and later a missing camera permission leads to an explanation dialog
            // instead; after a grant the result callback goes on to the scan step.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                ContextThemeWrapper cw = new ContextThemeWrapper(this,
                        R.style.custom_dialog_theme);
                AlertDialog alertDialog = new AlertDialog.Builder(cw).create();
                alertDialog.setMessage(getString(R.string.description_request_permission_camera));
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok),
                        (dialog, which) -> requestCameraPermission(dialog, which));
                alertDialog.show();

                return;
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            boolean showDialog = sp.getBoolean("save_scan_invoice_pref", true);
            if(showDialog) {
                showDialog(9989, Uri.EMPTY);
            } else {
                openContinuousCapture();
            }
            return;
        } else if(action == R.id.v_settings) {
            intent.setClass(context.get(), SettingActivity.class);
        } else {
            intent.setClass(context.get(), InvoiceListActivity.class);
        }

        context.get().startActivity(intent);
    }

}

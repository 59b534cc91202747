/*
 * Shows one address, passed in the arguments under "_url", in a web view hosted by the fragment.
 * onAttach takes the host as the FragmentListener, onCreate reads the address, onCreateView builds
 * the web view with the two private clients below, and onStart loads the address, so url must be
 * set before onStart runs. ViewerChromeClient answers script alerts with a native dialog and
 * cancels prompts and confirms. ViewerClient hands YouTube links to PlayerViewDemoActivity and
 * runs a page function after some pages finish. onPause stops any load still in progress.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import analytics.ActionBuilder;
import analytics.AnalyticsTracker;
import app.common.AppUtils;
import app.common.Logger;
import app.common.WebViewFragment;
import com.norrator.tonii.PlayerViewDemoActivity;
import com.norrator.tonii.R;
import com.norrator.tonii.application.InvoiceApplication;
import com.google.android.gms.ads.AdView;

/**
 * 載入指定網址內容. <br/>
 */
@SuppressLint("NewApi")
public class ViewerFragment extends WebViewFragment {

    /**
     * Host activity, cast in onAttach; onStart calls it without a null check, so attach must come
     * first.
     */
    private FragmentListener listener;

    /**
     * Address to show, read from the "_url" argument in onCreate; it stays null without arguments,
     * and onStart needs it non-null.
     */
    private String url;

    public ViewerFragment() {
        super();
    }

    /**
     * The param bundle becomes the fragment's arguments and should hold the address under the
     * "_url" key that onCreate reads.
     */
    public static ViewerFragment newInstance(Bundle param) {
        ViewerFragment fragment = new ViewerFragment();
        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the menu empty; selections still reach the superclass through onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // do nothing
    }

    @Override
    public void onPause() {
        // Stops a page still loading when the fragment leaves the foreground; the null check
        // covers a pause with no web view yet.
        if (getWebView() != null) {
            getWebView().stopLoading();
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the sensor pick the orientation while this fragment is started.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Tells the host, with an empty Uri and the "margin56" tag, that this fragment is showing.
        listener.onFragmentInteraction2(Uri.EMPTY, "margin56");
        // WebView calls belong on the UI thread; onStart already runs there, so runOnUiThread runs
        // the runnable at once.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Addresses containing "xjatoniihelp" show a bundled HTML template instead of
                // going to the network. The asset base lets relative references resolve to the
                // app's assets. A web view that already shows a page keeps it.
                if (getWebView().getUrl() != null) {
                    return;
                } else if (url.contains("xjatoniihelp")) {
                    getWebView().loadDataWithBaseURL("file:///android_asset/",
                            AppUtils.getHtmlTemplate(4), "text/html", "UTF-8",
                            "http://xja.home.com");
                } else {
                    getWebView().loadUrl(url);
                }
            }
        });

        // Only the help page sends a screen view, named by R.string.screen_help; it is a prefix
        // match, so anything after the page address still counts.
        if (url.startsWith("https://app-help.example/apphelpandroid/apphelp.html")) {
            AnalyticsTracker tracker = InvoiceApplication.getTracker();
            tracker.setScreenName(getString(R.string.screen_help));
            tracker.send(new ActionBuilder().build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentListener; otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            listener = (FragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The bar drawable is applied only when the host is an AppCompatActivity and getSupportActionBar() returns non-null.
        if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.AppCompatActivity appCompatActivity = (androidx.appcompat.app.AppCompatActivity) activity;
            androidx.appcompat.app.ActionBar ab = appCompatActivity.getSupportActionBar();
            if (ab != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ab.setBackgroundDrawable(new ColorDrawable(
                            Color.DKGRAY));
                } else {
                    ab.setBackgroundDrawable(new ColorDrawable(
                            Color.DKGRAY));
                }
            }
        }
        // Asks for menu callbacks, so onCreateOptionsMenu and onOptionsItemSelected are called for
        // this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            url = getArguments().getString("_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A web view left from an earlier view creation is destroyed before the new one replaces
        // the field, so the old one does not keep its resources.
        if (webView != null) {
            webView.destroy();
        }
        View view = inflater.inflate(R.layout.fragment_viewer, container,
                false);

        webView = view.findViewById(R.id.browser);
        adView = view.findViewById(R.id.adView);
        // Both clients are set before initWebView receives the view.
        webView.setWebChromeClient(new ViewerChromeClient());
        webView.setWebViewClient(new ViewerClient());

        initWebView(webView);

        return view;
    }

    private class ViewerChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final android.webkit.JsResult result) {
            // Shows the script's alert in a native dialog titled with the app name; the page's
            // script waits until OK calls result.confirm().
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(view.getContext().getString(R.string.app_name));
            b.setMessage(message);
            b.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            result.confirm();
                        }
                    });
            // Not cancelable, so back cannot close the dialog without answering result; OK is the
            // only way out.
            b.setCancelable(false);
            b.create();
            b.show();

            Logger.verbose("ViewerChromeClient", "onJsAlert:msg " + message);
            // Returning true tells WebView the alert is handled here, so it shows no dialog of its
            // own.
            return true;
        }

        // Prompt dialogs are claimed as handled but never shown; the prompt is answered as cancelled
        // so the page's script goes on.
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            result.cancel();
            return true;
        }

        // Confirm dialogs are claimed as handled but never shown; the confirm is answered as
        // cancelled so the page's script goes on.
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            result.cancel();
            return true;
        }
    }

    private class ViewerClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // After a page whose address has this prefix finishes, its loadxja() function is run
            // through a javascript: URL.
            if (url.startsWith("http://xja")) {
                view.loadUrl("javascript: loadxja()");
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("ViewerClient", "shouldOverrideUrlLoading(" + url + ")");
            // Any address containing the YouTube host opens PlayerViewDemoActivity in a new task,
            // with the address as the "_url" extra, and the web view does not load it.
            if (url.contains("www.youtube.com")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("_url", url);
                intent.setClass(getContext(), PlayerViewDemoActivity.class);
                startActivity(intent);
                return true;
            } else if (url.contains("tvon") || super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected String getLogTag() {
        return "ViewerFragment";
    }
}

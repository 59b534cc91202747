/*
 * Shows the member registration or login site in a WebView and stores the membership data the page
 * sends back. onCreate reads the memberLogin extra and stops with a dialog when offline. Otherwise
 * it sets up the WebView with a JavaScript bridge and a client that keeps other hosts out, then
 * calls loadForm to POST the first page. The page reports through MemberJsBridge: apiFail shows
 * its message and sets finishOnClose, while saveMemberInfo saves the data, moves the device
 * between messaging topics, sends analytics and closes the screen. finishOnClose makes the
 * dialog's cancel callback end the activity.
 */
package com.norrator.tonii;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norrator.tonii.application.InvoiceApplication;
import com.google.firebase.messaging.FirebaseMessaging;

import analytics.ActionBuilder;
import analytics.AnalyticsTracker;

import base.AppBaseActivity;

import app.common.AppUtils;
import app.common.Logger;

import app.dialog.CustomDialogFragment;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class RegisterMemberActivity extends AppBaseActivity implements CustomDialogFragment.DialogCallback {
    private ProgressBar progressBar = null;
    /**
     * True when the caller asked for login. It selects the login form in loadForm and the
     * analytics screen name in the bridge.
     */
    private boolean memberLogin = false;
    /**
     * Set when the screen cannot continue, either with no network or after a failed API call;
     * onCancel2 then finishes the activity.
     */
    private boolean finishOnClose = false;
    private WebView webView = null;


    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_member);
        Intent intent = getIntent();
        if (intent != null) {
            memberLogin = intent.getBooleanExtra("memberLogin", false);
        }
        progressBar = findViewById(R.id.progressBar);
        // When offline, the WebView is never set up or loaded, so webView stays null and only the
        // dialog shows.
        if (!AppUtils.isNetworkAvailable(getBaseContext())) {
            finishOnClose = true;
            showMessageDialog(getString(R.string.noInternet));
            return;
        }
        webView = findViewById(R.id.webView);
        if (webView != null) {
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The page calls the bridge as the global object Android; the memberLogin value is
            // copied in when the bridge is created.
            webView.addJavascriptInterface(new MemberJsBridge(this, memberLogin), "Android");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    Logger.verbose("RegisterMemberActivity", "onLoadResource(" + view.getUrl() + ") : " + url);
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Logger.verbose("RegisterMemberActivity", "onPageFinished(" + view.getUrl() + ") : " + url);
                    // The progress bar shows while a page loads and hides when it finishes,
                    // including for about:blank.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Logger.verbose("RegisterMemberActivity", "onPageStarted(" + view.getUrl() + ") : " + url);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.verbose("RegisterMemberActivity", "shouldOverrideUrlLoading(" + view.getUrl() + ") : " + url);
                    // Links to other hosts open outside, so only the member site's pages reach the
                    // bridge.
                    if (url != null && !"member.example".equals(Uri.parse(url).getHost())) {
                        // A link with no app to open it is dropped silently; returning true keeps
                        // it out of the WebView in either case.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }
                        return true;
                    }
                    // Only the bare register URL is caught. The reloaded URL carries a query
                    // string, so it does not match again. If the phone, barcode or encrypted card
                    // is missing, the link loads normally through super.
                    if (url != null && "https://member.example/receipt/register".equals(url)) {
                        WeakReference<Context> contextWeakReference = new WeakReference<>(view.getContext());
                        String phone = AppUtils.getMobile(contextWeakReference.get());
                        String barcode = AppUtils.getSavedBarCode(contextWeakReference.get());
                        String cardEncrypted = AppUtils.getCardEncryptRaw(contextWeakReference.get());
                        String fcmToken = AppUtils.getFcmToken(contextWeakReference.get());
                        if (phone != null && !phone.isEmpty() && barcode != null && !barcode.isEmpty() && cardEncrypted != null && !cardEncrypted.isEmpty()) {
                            try {
                                // The barcode and encrypted card are URL-encoded before they go
                                // into the query; an encoding failure leaves them unchanged.
                                barcode = URLEncoder.encode(barcode, "UTF-8");
                                cardEncrypted = URLEncoder.encode(cardEncrypted, "UTF-8");
                            } catch (UnsupportedEncodingException ignored) {

                            }
                            String memberInfo = "phone=" + phone + "&fcmToken=" + fcmToken + "&cardNo=" + barcode + "&cardEncrypt=" +
                                    cardEncrypted;
                            // Loaded as a GET with the data in the query, while loadForm sends it
                            // as a POST body.
                            view.loadUrl("https://member.example/receipt/register" + "?" + memberInfo);
                            // Shows a fixed notice dialog while the page reloads with the member
                            // data.
                            showMessageDialog("\u63d0\u9192\u60a8\u8a3b\u518a\u6703\u54e1\u5f8c\u5c07\u6703\u5408\u4f75\u60a8\u7684\u8f09\u5177\u767c\u7968\u5728\u767c\u7968\u7ba1\u7406\u5167\uff0c\u82e5\u60a8\u4e0d\u5e0c\u671b\u5408\u4f75\u8acb\u7528\u53e6\u4e00\u624b\u6a5f\u767b\u5165\u6216\u8a3b\u518a");
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            loadForm();
        }

    }


    @Override
    public void onConfirm(int dialogId, Uri uri) {
        // Confirming any dialog only logs; only cancel can close the screen.
        Logger.debug("RegisterMemberActivity", "doPositiveClick invoked!!");
    }

    @Override
    public void onCancel2(int dialogId) {
        Logger.debug("RegisterMemberActivity", "doNegativeClick invoked!!");
        if (finishOnClose) {
            finish();
        }
    }

    private void loadForm() {
        Logger.debug("RegisterMemberActivity", "handleForward invoked(" + memberLogin + ")!!");
        if (webView != null) {
            // Clears the page on screen before the POST below is sent.
            webView.loadUrl("about:blank");
            String postData;
            try {
                if (memberLogin) {
                    WeakReference<Context> contextWeakReference = new WeakReference<>(getBaseContext());
                    String phone = AppUtils.getMobile(contextWeakReference.get());
                    String barcode = AppUtils.getSavedBarCode(contextWeakReference.get());
                    String cardEncrypted = AppUtils.getCardEncryptRaw(contextWeakReference.get());
                    String fcmToken = AppUtils.getFcmToken(contextWeakReference.get());
                    // Login with incomplete saved data posts only the platform fields and the FCM
                    // token. When everything is present, the post also carries the phone, card
                    // number and encrypted card.
                    if (phone == null || phone.isEmpty() || barcode == null || barcode.isEmpty() || cardEncrypted == null || cardEncrypted.isEmpty()) {
                        postData = "os=android&p=android&FCM=" + fcmToken;
                        Logger.error("RegisterMemberActivity", "check ---->" + postData);
                        webView.postUrl("https://member.example/receipt/login", postData.getBytes("UTF-8"));
                    } else {
                        try {
                            barcode = URLEncoder.encode(barcode, "UTF-8");
                            cardEncrypted = URLEncoder.encode(cardEncrypted, "UTF-8");
                        } catch (UnsupportedEncodingException ignored) {

                        }
                        postData = "os=android&p=android&phone=" + phone + "&FCM=" + fcmToken + "&cardNo=" + barcode + "&cardEncrypt=" +
                                cardEncrypted;

                        webView.postUrl("https://member.example/receipt/login", postData.getBytes("UTF-8"));
                    }
                } else {
                    Intent intent = getIntent();
                    if (intent != null) {
                        // Register mode posts the caller's extraQueryString as the body with
                        // "&os=android" appended, so "a=1" becomes "a=1&os=android". Without the
                        // extra, only "os=android" is posted. A null intent leaves the blank page.
                        String memberInfo = intent.getStringExtra("extraQueryString");
                        if (memberInfo != null) {
                            memberInfo += "&os=android";
                            Logger.debug("RegisterMemberActivity", "https://member.example/receipt/register" + "?" + memberInfo);
                            webView.postUrl("https://member.example/receipt/register", memberInfo.getBytes("UTF-8"));
                        } else {
                            postData = "os=android";
                            webView.postUrl("https://member.example/receipt/register", postData.getBytes("UTF-8"));
                        }
                    }
                }
            } catch (UnsupportedEncodingException ignored) {
            }
        }

    }

    /**
     * This one dialog serves the offline notice, API failures and the registration notice; in this
     * activity only cancel has an effect.
     */
    private void showMessageDialog(String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", 9997);
        bundle.putString("_message", message);
        CustomDialogFragment.newInstance(bundle)
                .show(getSupportFragmentManager(), "dialog");
    }

    private class MemberJsBridge {
        private Context context;
        private boolean login;

        MemberJsBridge(Context context, boolean login) {
            this.context = context;
            this.login = login;
        }

        @JavascriptInterface
        public void apiFail(String apiName, String code, String message) {
            Logger.debug("RegisterMemberActivity", "apiName(" + apiName + ")/version(" + code + ")/message(" + message + ")");
            // Once finishOnClose is set, dismissing this message through cancel closes the screen.
            finishOnClose = true;
            showMessageDialog(message);
        }

        @JavascriptInterface
        public void saveMemberInfo(String serverVersion, String member, String memberVersion, String lastFetchTime, String point, String cardNo, String cardEncrypt, String cardSeed) {
            Logger.debug("RegisterMemberActivity", "saveMemberInfo(" + serverVersion + "/" + member + "/" + memberVersion + "" + "/" + lastFetchTime + "/" + point + "/" + cardNo + "/" + cardEncrypt + "/" + cardSeed + ")");
            // need unsubscribe topic for not member
            FirebaseMessaging.getInstance().unsubscribeFromTopic("TONII_NOT_MEMBER");
            // On every call, the device leaves the non-member topic and then joins the member
            // topic.
            FirebaseMessaging.getInstance().subscribeToTopic("TONII_MEMBER");
            if (AppUtils.getSavedBarCode(context).isEmpty() && cardEncrypt != null && !cardEncrypt.isEmpty()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("TONII_NOT_MEMBER");
                FirebaseMessaging.getInstance().subscribeToTopic("TONII_MEMBER");
            }
            AppUtils.saveUserData(context, serverVersion, member, memberVersion, lastFetchTime, point, cardNo, cardEncrypt, cardSeed);
            AnalyticsTracker tracker = InvoiceApplication.getTracker();
            // Two analytics events are sent: a barcode-login screen every time, then a member
            // login or register screen depending on login.
            tracker.setScreenName(getString(R.string.action_barcode_login));
            tracker.send(new ActionBuilder().build());
            if (login) {
                tracker.setScreenName(getString(R.string.action_member_login));
            } else {
                tracker.setScreenName(getString(R.string.action_member_register));
            }
            tracker.send(new ActionBuilder().build());
            AppUtils.registerToken(getBaseContext());
            // The screen closes once the data is stored and the token registration has been
            // requested.
            finish();
        }
    }
}

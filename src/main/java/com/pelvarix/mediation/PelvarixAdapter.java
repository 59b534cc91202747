/*
 * Bridges Google Mobile Ads mediation to the Vpon SDK for banner, interstitial and native ads. The
 * banner and interstitial loaders read the license key from the server parameters and build a
 * VponAdRequest through one shared builder (version check, content extras, registered friendly
 * obstructions, auto-refresh off). Each then creates the Vpon ad object and turns every Vpon
 * listener event into a Google callback posted on the main looper. The callback returned by
 * onSuccess is kept in a field, and later events are forwarded only once it is set. The native
 * path uses the older custom event interface, downloads the icon before reporting a load, and
 * wraps the result in VponUnifiedNativeAdMapper, while the lifecycle methods pause, resume or
 * destroy whichever Vpon objects are held.
 */
package com.pelvarix.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.pelvarix.ads.PelvarixAdRequest;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponNativeAd;
import com.vpon.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * One instance holds at most one banner, one interstitial and one native ad in its fields. A new
 * load of the same format overwrites the matching field, so getView, showAd and the lifecycle
 * methods act on the most recent object.
 */
public class PelvarixAdapter extends Adapter implements CustomEventNative
        , MediationBannerAd
        , MediationInterstitialAd
{

    /**
     * The version constant is a compile-time constant, so this reads "PELVARIX_ADAPTER(2.0.6)" even
     * though the constant is declared below.
     */
    private static final String LOG_TAG = "PELVARIX_ADAPTER(" + PelvarixAdapter.AD_ADAPTER_VERSION + ")";

    /**
     * Key read from the mediation extras bundle; the value is used only when it is a String, and
     * any other type is silently skipped.
     */
    public static final String AD_CONTENT_DATA = "contentData";
    /**
     * Extras key whose value is passed on only when it is a HashMap; other types are ignored.
     */
    public static final String AD_CONTENT_URL = "contentURL";
    /**
     * Server parameter that carries the Vpon license key. If it is absent, the banner and
     * interstitial loads fail with ERROR_CODE_INVALID_REQUEST before any Vpon object is created.
     */
    private static final String AD_UNIT_KEY = "pubid";

    // Release Version
    private static final String AD_ADAPTER_VERSION = "2.0.6";

    /**
     * Error domain attached to banner load failures.
     */
    public static final String domain = "com.vpon";

    /**
     * A 320x50 size, matched with equals in getVponAdSizeByAdSize and mapped to VponAdSize.BANNER.
     */
    public static final AdSize admobBannerSize = new AdSize(320,50);

    /**
     * Static, so every adapter instance shares it. Views registered here are looked up by license
     * key each time a request is built, so they must be registered through getVponObstruction
     * before the load starts.
     */
    private static VponObstruction vponObstruction = new VponObstruction();

    /**
     * Null until a banner load starts; getView returns whatever is held here, including null after
     * onDestroy.
     */
    private VponBanner vponBanner = null;
    /**
     * Set only by the banner onSuccess runnable. Closed, opened, left-application, click and
     * impression events that arrive before then are dropped by the null checks.
     */
    private MediationBannerAdCallback mediationBannerAdCallback = null;

    /**
     * Held so that showAd, onPause, onResume and onDestroy can reach the interstitial created by
     * the latest load.
     */
    private VponInterstitialAd interstitialAd = null;
    /**
     * Same gating as the banner callback: it stays null until onSuccess runs on the main thread,
     * so earlier events are not forwarded.
     */
    private MediationInterstitialAdCallback mediationInterstitialAdCallback  =null;

    public PelvarixAdapter() {
    }

    /**
     * Common first step for every request. A null or missing info bundle just leaves content URL
     * and data unset. The version check runs first, so an IllegalArgumentException from it leaves
     * the calling load method before any listener or ad object exists.
     */
    private VponAdRequest.Builder getGeneralVponBuilder(Context context, Bundle info, String key) {
        checkVersionValidation();

        VponAdRequest.Builder vponBuilder = new VponAdRequest.Builder();

        if (info != null && info.get(AD_CONTENT_URL) instanceof String) {
            vponBuilder.setContentUrl((String) info.get(AD_CONTENT_URL));
        }

        if (info != null && info.get(AD_CONTENT_DATA) instanceof HashMap) {
            vponBuilder.setContentData((HashMap) info.get(AD_CONTENT_DATA));
        }

        // A null list means nothing was registered for this key, and the loop is skipped.
        List<VponObstructView> vponObstructView = vponObstruction.getViewsByLicenseKey(key);
        if (vponObstructView != null) {
            for (VponObstructView eachView : vponObstructView) {
                vponBuilder.addFriendlyObstruction(eachView.getObstructView(), eachView.getPurpose(), eachView.getDescription());
            }
        }

        vponBuilder.setAutoRefresh(false);// Disable auto-refresh mechanism.

        return vponBuilder;
    }

    /**
     * Falls through the known sizes in order and uses BANNER for anything unmatched. For example,
     * MEDIUM_RECTANGLE (300x250) becomes IAB_MRECT, while new AdSize(300, 600) matches no branch
     * and becomes BANNER.
     */
    private VponAdSize getVponAdSizeByAdSize(AdSize inputSize) {
        VponAdSize vponAdSize;
        if (inputSize.equals(AdSize.BANNER)) {
            vponAdSize = VponAdSize.BANNER;
        } else if (inputSize.equals(admobBannerSize)) {
            vponAdSize = VponAdSize.BANNER;
        } else if (inputSize.equals(AdSize.SMART_BANNER)) {
            vponAdSize = VponAdSize.BANNER;
        } else if (inputSize.equals(AdSize.FULL_BANNER)) {
            vponAdSize = VponAdSize.IAB_BANNER;
        } else if (inputSize.equals(AdSize.MEDIUM_RECTANGLE)) {
            vponAdSize = VponAdSize.IAB_MRECT;
        } else if (inputSize.equals(AdSize.LEADERBOARD)) {
            vponAdSize = VponAdSize.IAB_LEADERBOARD;
        } else if (inputSize.equals(AdSize.LARGE_BANNER)) {
            vponAdSize = VponAdSize.LARGE_BANNER;
        } else {
            vponAdSize = VponAdSize.BANNER;
        }
        return vponAdSize;
    }

    /**
     * Translates a Vpon error code into an AdRequest error code. Any code outside the four listed
     * ones, for example one the Vpon SDK adds later, is reported as ERROR_CODE_INTERNAL_ERROR.
     */
    private int mapVponErrorCodeToAdMopErrorCode(int vponErrorCode) {
        if (vponErrorCode == VponAdRequest.VponErrorCode.NO_FILL.getErrorCode()) {
            return AdRequest.ERROR_CODE_MEDIATION_NO_FILL;
        } else if (vponErrorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
            return AdRequest.ERROR_CODE_NETWORK_ERROR;
        } else if (vponErrorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        } else if (vponErrorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
            return AdRequest.ERROR_CODE_INVALID_REQUEST;
        } else {
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }

    private void checkVersionValidation() {
        // Drops the first character of the SDK version and splits the rest on dots, so a string
        // like "v4.9.1" gives ["4", "9", "1"]. It throws when major < 5, so "v4.10.0" fails and
        // "v5.0.0" passes. Every request builder runs this check first, so a failing
        // SDK version stops every load before any ad object is created.
        String[] vponSDKVersion = PelvarixAdRequest.VERSION.substring(1).split("\\.");
        // Integer.parseInt throws NumberFormatException if the major part is not a plain number,
        // so that also stops the request.
        if (Integer.parseInt(vponSDKVersion[0]) < 5) {
            throw new IllegalArgumentException("Current mediation adapter(" + AD_ADAPTER_VERSION + ") only support to v5.0.0 and above");
        }
    }

    /**
     * Overload for the configuration-based API used by banners and interstitials. It copies only
     * location and the child-directed tag, since that configuration type is not asked for a
     * birthday or keywords.
     */
    private VponAdRequest getVponAdRequestByMediationAdRequest(MediationAdConfiguration mediationAdRequest, Context context, Bundle info, String key) {
        VponAdRequest.Builder vponBuilder = getGeneralVponBuilder(context,info,key);
        if (mediationAdRequest.getLocation() != null) {
            vponBuilder.setLocation(mediationAdRequest.getLocation());
        }

        vponBuilder.tagForChildDirectedTreatment(mediationAdRequest.taggedForChildDirectedTreatment());

        return vponBuilder.build();
    }

    /**
     * Overload for the legacy request object used only by requestNativeAd. It also copies birthday
     * and keywords, each only when non-null.
     */
    private VponAdRequest getVponAdRequestByMediationAdRequest(MediationAdRequest mediationAdRequest, Context context, Bundle info, String key) {
        VponAdRequest.Builder vponBuilder = getGeneralVponBuilder(context, info, key);
        if (mediationAdRequest.getBirthday() != null) {
            vponBuilder.setBirthday(mediationAdRequest.getBirthday());
        }

        if (mediationAdRequest.getKeywords() != null) {
            vponBuilder.addKeywords(mediationAdRequest.getKeywords());
        }

        if (mediationAdRequest.getLocation() != null) {
            vponBuilder.setLocation(mediationAdRequest.getLocation());
        }

        vponBuilder.tagForChildDirectedTreatment(mediationAdRequest.taggedForChildDirectedTreatment());

        return vponBuilder.build();
    }

    /**
     * Set by requestNativeAd and released in onDestroy. onPause and onResume do not touch it.
     */
    VponNativeAd vponNativeAd = null;

    /**
     * Gives apps the shared registry, so obstruction views registered through it apply to every
     * later request whose license key matches.
     */
    public static VponObstruction getVponObstruction() {
        return vponObstruction;
    }

    @Override
    public View getView() {
        Log.d(LOG_TAG, "getView");
        return vponBanner;
    }

    @Override
    public void showAd(Context context) {
        Log.d(LOG_TAG, "IS onAdLoaded showAd");
        if(interstitialAd != null && interstitialAd.isReady()){
            interstitialAd.show();
        }
    }

    @Override
    public void loadBannerAd(
            MediationBannerAdConfiguration mediationBannerAdConfiguration
            , MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {

        // Every outcome reaches the caller through mediationAdLoadCallback or the stored banner
        // callback, and all of them are posted to the main thread.
        Log.d(LOG_TAG, "enter requestBannerAd");

        final WeakReference<Context> contextWeakReference = new WeakReference<Context>(mediationBannerAdConfiguration.getContext());
        // The Vpon listener may fire on any thread. Posting through this handler ensures that
        // every Google callback runs on the main looper.
        final Handler mainHandler = new Handler(mediationBannerAdConfiguration.getContext().getMainLooper());

        // With a missing key the failure is posted, not called directly, so it still arrives
        // asynchronously on the main thread.
        if (mediationBannerAdConfiguration.getServerParameters().containsKey(AD_UNIT_KEY))
        {
            final String vuid = mediationBannerAdConfiguration.getServerParameters().getString(AD_UNIT_KEY);
            VponAdSize vponAdSize = getVponAdSizeByAdSize(mediationBannerAdConfiguration.getAdSize());
            VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(mediationBannerAdConfiguration
                    , contextWeakReference.get()
                    , mediationBannerAdConfiguration.getMediationExtras()
                    , vuid);
            // The weak reference is read right after it is built, while the configuration still
            // holds the context, so it resolves to that same context here.
            vponBanner = new VponBanner(contextWeakReference.get(), vuid, vponAdSize);
            vponBanner.setAdListener(new VponAdListener(){
                public void onAdClosed() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationBannerAdCallback != null)
                            {
                                mediationBannerAdCallback.onAdClosed();
                            }
                        }
                    });
                }
                // A load failure goes to mediationAdLoadCallback, not the banner callback, because
                // no banner callback exists until a load succeeds.
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mediationAdLoadCallback.onFailure(new AdError(mapVponErrorCodeToAdMopErrorCode(errorCode), "onAdFailedToLoad", domain));
                        }
                    });
                }
                public void onAdLeftApplication() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationBannerAdCallback != null)
                            {
                                mediationBannerAdCallback.onAdLeftApplication();
                            }
                        }
                    });
                }
                public void onAdOpened() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationBannerAdCallback != null)
                            {
                                mediationBannerAdCallback.onAdOpened();
                            }
                        }
                    });
                }
                public void onAdLoaded() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onSuccess hands this adapter back as the banner and returns the
                            // callback that all later banner events are reported through.
                            mediationBannerAdCallback = mediationAdLoadCallback.onSuccess(PelvarixAdapter.this);
                        }
                    });
                }
                public void onAdClicked() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationBannerAdCallback != null)
                            {
                                mediationBannerAdCallback.reportAdClicked();
                            }
                        }
                    });
                }
                public void onAdImpression() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationBannerAdCallback != null)
                            {
                                mediationBannerAdCallback.reportAdImpression();
                            }
                        }
                    });
                }
            });
            // Listeners are attached before loadAd, so no event from this request can be missed.
            vponBanner.loadAd(vponAdRequest);
        }
        else
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "vpon license key null", domain));
                }
            });
        }

    }

    @Override
    public void loadInterstitialAd(
            MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration
            , MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {

        Log.d(LOG_TAG, "enter requestInterstitialAd");

        final WeakReference<Context> contextWeakReference = new WeakReference<Context>(mediationInterstitialAdConfiguration.getContext());
        // Same main-looper posting scheme as the banner path.
        final Handler mainHandler = new Handler(mediationInterstitialAdConfiguration.getContext().getMainLooper());
        if (mediationInterstitialAdConfiguration.getServerParameters().containsKey(AD_UNIT_KEY))
        {
            final String vuid = mediationInterstitialAdConfiguration.getServerParameters().getString(AD_UNIT_KEY);
            Log.d(LOG_TAG, "key:"+vuid);
            VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(mediationInterstitialAdConfiguration
                    , contextWeakReference.get()
                    , mediationInterstitialAdConfiguration.getMediationExtras()
                    , vuid);
            // Replaces any interstitial held from an earlier load of this instance.
            interstitialAd = new VponInterstitialAd(contextWeakReference.get(), vuid);
            interstitialAd.setAdListener(new VponAdListener() {
                public void onAdClosed() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null)
                            {
                                mediationInterstitialAdCallback.onAdClosed();
                            }
                        }
                    });
                }
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(LOG_TAG, "vpon onAdFailedToLoad");
                            // Failure is mapped through the same error code table, but it is sent
                            // with an empty message and domain.
                            mediationAdLoadCallback.onFailure(new AdError(mapVponErrorCodeToAdMopErrorCode(errorCode), "", ""));
                        }
                    });
                }
                public void onAdLeftApplication() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null)
                            {
                                mediationInterstitialAdCallback.onAdLeftApplication();
                            }
                        }
                    });
                }
                public void onAdOpened() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null)
                            {
                                mediationInterstitialAdCallback.onAdOpened();
                            }
                        }
                    });
                }
                public void onAdLoaded() {
                    Log.d(LOG_TAG, "IS onAdLoaded callback");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stores the interstitial callback. From here on, opened, closed,
                            // click and impression events are forwarded, and showAd can be used by
                            // the caller.
                            mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(PelvarixAdapter.this);
                        }
                    });
                }
                public void onAdClicked() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null)
                            {
                                mediationInterstitialAdCallback.reportAdClicked();
                            }
                        }
                    });
                }
                public void onAdImpression() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null)
                            {
                                mediationInterstitialAdCallback.reportAdImpression();
                            }
                        }
                    });
                }
            });
            interstitialAd.loadAd(vponAdRequest);
        }
        else
        {
            // A missing license key is reported as an invalid request, posted to the main thread
            // like the other outcomes.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "INVALID REQUEST", "Fail to get vpon license key."));
                    Log.d(LOG_TAG, "invalid request license key not found");
                }
            });
        }
    }

    /**
     * Performs no setup. Vpon objects are created only inside the load methods.
     */
    @Override
    public void initialize(
            Context context
            , InitializationCompleteCallback initializationCompleteCallback,
            List<MediationConfiguration> list) { }

    @Override
    public void onDestroy() {
        // Fields are nulled after destroy, so getView returns null and showAd, onPause and
        // onResume skip the released objects.
        Log.d(LOG_TAG, "call onDestroy()");
        if (vponBanner != null)
        {
            vponBanner.destroy();
            vponBanner = null;
        }
        if (interstitialAd != null)
        {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (vponNativeAd != null)
        {
            vponNativeAd.destroy();
            vponNativeAd = null;
        }
    }

    @Override
    public void onPause() {
        // Only the banner and interstitial are paused; the native ad is left running.
        Log.d(LOG_TAG, "call onPause()");
        if (vponBanner != null)
        {
            vponBanner.pause();
        }
        if (interstitialAd != null)
        {
            interstitialAd.pause();
        }
    }

    @Override
    public void onResume() {
        // Mirrors onPause: the banner and interstitial resume, and the native ad is not touched.
        Log.d(LOG_TAG, "call onResume()");
        if (vponBanner != null)
        {
            vponBanner.resume();
        }
        if (interstitialAd != null)
        {
            interstitialAd.resume();
        }
    }

    @Override
    public VersionInfo getVersionInfo() {
        // Splits on dots, so "2.0.6" gives major 2, minor 0, micro 6.
        String[] splits = AD_ADAPTER_VERSION.split("\\.");

        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        }
        // Fewer than three parts falls back to 0.0.0. A non-numeric part instead throws
        // NumberFormatException from parseInt.
        Log.d(LOG_TAG, "getVersionInfo format error.");
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // Parses the Vpon SDK version string as it is, with no leading character dropped. Fewer
        // than three dot-separated parts yields 0.0.0.
        String[] splits = VponAdRequest.VERSION.split("\\.");

        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        }
        Log.d(LOG_TAG, "getSDKVersionInfo format error.");
        return new VersionInfo(0, 0, 0);
    }

    /**
     * Legacy custom event entry for native ads. The context must be an Activity because the icon
     * download result is delivered through runOnUiThread.
     */
    @Override
    public void requestNativeAd(final Context context,
                                final CustomEventNativeListener customEventNativeListener,
                                final String serverParameter,
                                final NativeMediationAdRequest mediationAdRequest,
                                Bundle extras
    )
    {
        Log.d(LOG_TAG, "enter requestNativeAd");
        final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
        final Handler mainHandler = new Handler(context.getMainLooper());

        // A non-Activity context fails at once, and synchronously rather than posted, with
        // ERROR_CODE_INVALID_REQUEST.
        if (context instanceof Activity)
        {
            final Activity activity = (Activity)context;

            // For native ads, serverParameter serves as both the Vpon license key and the
            // obstruction lookup key.
            vponNativeAd = new VponNativeAd(context, serverParameter);
            vponNativeAd.setAdListener(new VponAdListener() {
                public void onAdClosed() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdClosed();
                        }
                    });
                }
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdFailedToLoad(mapVponErrorCodeToAdMopErrorCode(errorCode));
                        }
                    });
                }
                public void onAdLeftApplication() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdLeftApplication();
                        }
                    });
                }
                public void onAdOpened() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdOpened();
                        }
                    });
                }
            });

            // Vpon's load is not reported right away. The icon is downloaded first, and the
            // success or failure of that download decides which callback the caller gets.
            vponNativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(final VponNativeAd.NativeAdData nativeAdData) {
                    // Only the icon URL is queued for download, under the key "_vpon_icon"; other
                    // images in the ad data are not fetched here.
                    HashMap<String, Object> imageUrl = new HashMap<String, Object>();
                    imageUrl.put("_vpon_icon", nativeAdData.getIcon().getUrl());
                    new VponNativeAd.DownloadImagesTask(new VponNativeAd.ImageDownloadListener() {
                        @Override
                        public void onDownloaded(final Object result, boolean success) {
                            // On success the result is cast to a map of Drawables and handed to
                            // the mapper. A failed download is reported as
                            // ERROR_CODE_NETWORK_ERROR even though the Vpon ad itself loaded.
                            if (success) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, Drawable> drawableMap = (HashMap<String, Drawable>) result;
                                        // The enclosing listener captures activity strongly, which
                                        // keeps the same object that the weak reference points to
                                        // alive, so get() still resolves here.
                                        customEventNativeListener.onAdLoaded(new VponUnifiedNativeAdMapper
                                                (contextWeakReference.get(), vponNativeAd, nativeAdData, drawableMap));
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                                    }
                                });
                            }
                        }
                    }).execute(imageUrl);
                }
            });

            // The request is built only after both listeners are attached. A failing version check
            // throws from here, after vponNativeAd has already been assigned.
            vponNativeAd.loadAd(getVponAdRequestByMediationAdRequest(mediationAdRequest, context, extras, serverParameter));
        }
        else
        {
            Log.e(LOG_TAG, "context instanceof Activity is false");
            // Called directly on the caller's thread, unlike the posted failures in the banner and
            // interstitial paths.
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }
}

/*
 * Adapts an ad SDK's banner view to Google Mobile Ads custom-event mediation. requestBannerAd
 * creates a TWMAdView on the Activity behind the given context, with the requested AdSize mapped
 * to the SDK's size. It attaches a listener that forwards every SDK event to the mediation
 * listener on the UI thread, and then loads an SDK request built from the mediation request's
 * birthday, derived age and gender. The view is kept in a field until onDestroy releases it.
 */
package com.norrator.tonii.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.ixvinix.pt.adp.view.TWMAd;
import com.ixvinix.pt.adp.view.TWMAdRequest;
import com.ixvinix.pt.adp.view.TWMAdSize;
import com.ixvinix.pt.adp.view.TWMAdView;
import com.ixvinix.pt.adp.view.TWMAdViewListener;

import java.util.Calendar;
import java.util.Date;

public class TAMediaBanner implements CustomEventBanner {

    private static final String TAG = "TAMediaBanner";
    /**
     * Null until the first requestBannerAd; each request replaces it with a new view, and
     * onDestroy acts on the one held at that time.
     */
    private TWMAdView adView = null;

    /**
     * Birthday and age are set only when a birthday is present; gender falls back to UNKNOWN for
     * any value other than female or male.
     */
    private TWMAdRequest convertAdRequest(MediationAdRequest mediationAdRequest) {
        TWMAdRequest adRequest = new TWMAdRequest();
        if (mediationAdRequest.getBirthday() != null) {
            Date birthday = mediationAdRequest.getBirthday();
            adRequest.setBirthday(birthday);
            Calendar calBirthday = Calendar.getInstance();
            calBirthday.setTime(birthday);
            // Calendar.MONTH is zero-based, and getAgeByBirthday passes it straight back into
            // Calendar.set, which expects the same zero-based month.
            adRequest.setAge(getAgeByBirthday(calBirthday.get(Calendar.YEAR), calBirthday.get(Calendar.MONTH), calBirthday.get(Calendar.DAY_OF_MONTH)));
        }

        if (mediationAdRequest.getGender() == AdRequest.GENDER_FEMALE)
            adRequest.setGender(TWMAdRequest.Gender.FEMALE);
        else if (mediationAdRequest.getGender() == AdRequest.GENDER_MALE)
            adRequest.setGender(TWMAdRequest.Gender.MALE);
        else
            adRequest.setGender(TWMAdRequest.Gender.UNKNOWN);

        return adRequest;
    }

    /**
     * Exact standard sizes are checked first, then full-width auto-height as a smart banner; any
     * other size falls back to BANNER, so a custom 320x100 request becomes BANNER.
     */
    private TWMAdSize convertAdSize(AdSize adSize) {

        if (adSize.equals(AdSize.BANNER))
            return TWMAdSize.BANNER;
        else if (adSize.equals(AdSize.FULL_BANNER))
            return TWMAdSize.IAB_BANNER;
        else if (adSize.equals(AdSize.MEDIUM_RECTANGLE))
            return TWMAdSize.IAB_MRECT;
        else if (adSize.equals(AdSize.LEADERBOARD))
            return TWMAdSize.IAB_LEADERBOARD;
        else if (adSize.isFullWidth() && adSize.isAutoHeight())
            return TWMAdSize.SMART_BANNER;
        else
            return TWMAdSize.BANNER;
    }

    /**
     * SDK errors map one-to-one onto the mediation error codes; any other value is reported as a
     * network error, and a null errorCode would throw on equals.
     */
    private int convertErrorCode(TWMAdRequest.ErrorCode errorCode)
    {
       if (errorCode.equals(TWMAdRequest.ErrorCode.INTERNAL_ERROR))
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;

       else if (errorCode.equals(TWMAdRequest.ErrorCode.INVALID_REQUEST))
            return AdRequest.ERROR_CODE_INVALID_REQUEST;
        else if (errorCode.equals(TWMAdRequest.ErrorCode.NETWORK_ERROR))
            return AdRequest.ERROR_CODE_NETWORK_ERROR;
        else if (errorCode.equals(TWMAdRequest.ErrorCode.NO_FILL))
            return AdRequest.ERROR_CODE_NO_FILL;
        else
            return AdRequest.ERROR_CODE_NETWORK_ERROR;
    }

    /**
     * Subtracts the years, then takes one off if today's month and day are before the birth month
     * and day. For example, a 24-year gap with 5 January today and 11 March at birth gives 23.
     */
    private int getAgeByBirthday(int year, int month, int day)  {
        // birth starts as the current moment, and set replaces only year, month and day, keeping
        // the time of day; the comparison below reads only month and day.
        Calendar cal = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.set(year, month, day);

        int age = cal.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Equal month and day do not decrement, so on the birthday itself the new age already
        // counts.
        if (cal.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (cal.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * This releases the SDK view; if no request was ever made, the field is null and nothing
     * happens.
     */
    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
    }

    /**
     * Pause and resume are not passed on to the SDK view.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener customEventBannerListener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Log.d(TAG, "requestBannerAd(" + serverParameter + ") invoked!!");
        // The context is cast to Activity, so a context that is not an Activity throws
        // ClassCastException here before any ad is requested.
        adView = new TWMAdView((Activity)context, convertAdSize(adSize), serverParameter);
        // Each callback posts to the Activity's UI thread, so the mediation listener is always
        // called on the main thread whatever thread the SDK reports from.
        adView.setAdListener(new TWMAdViewListener() {
            @Override
            public void onDismissScreen(TWMAd twmAd) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customEventBannerListener.onAdClosed();
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(TWMAd twmAd, TWMAdRequest.ErrorCode errorCode) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customEventBannerListener.onAdFailedToLoad(convertErrorCode(errorCode));
                    }
                });
            }

            @Override
            public void onLeaveApplication(TWMAd twmAd) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customEventBannerListener.onAdLeftApplication();
                    }
                });
            }

            @Override
            public void onPresentScreen(TWMAd twmAd) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opened and then clicked are both reported from this single SDK event, so
                        // a click is counted only when the SDK presents a screen.
                        customEventBannerListener.onAdOpened();
                        customEventBannerListener.onAdClicked();
                    }
                });
            }

            @Override
            public void onReceiveAd(TWMAd twmAd) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the runnable runs, so the view handed over is the
                        // one held at that moment.
                        customEventBannerListener.onAdLoaded(adView);
                    }
                });
            }
        });
        // The listener is attached before loading starts, so the load's result already has a
        // receiver.
        adView.loadAd(convertAdRequest(mediationAdRequest));
    }
}

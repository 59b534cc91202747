/*
 * Adapts an ad SDK's interstitial ad to Google Mobile Ads custom-event mediation.
 * requestInterstitialAd creates a TWMInterstitialAd on the Activity behind the given context and
 * attaches a listener that forwards SDK events to the mediation listener on the UI thread. It then
 * loads an SDK request built from the mediation request's birthday, derived age and gender. The ad
 * is kept in a field so that a later showInterstitial call can display it.
 */
package com.norrator.tonii.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ixvinix.pt.adp.view.TWMAd;
import com.ixvinix.pt.adp.view.TWMAdRequest;
import com.ixvinix.pt.adp.view.TWMAdViewListener;
import com.ixvinix.pt.adp.view.TWMInterstitialAd;

import java.util.Calendar;
import java.util.Date;

public class TAMediaInterstitial implements CustomEventInterstitial {

    private static final String TAG = "TAMediaInterstitial";
    /**
     * Null until the first requestInterstitialAd; showInterstitial relies on this field, and each
     * new request replaces it.
     */
    private TWMInterstitialAd interstitialAd = null;

    /**
     * Birthday and age are set only when a birthday exists; any gender other than female or male
     * becomes UNKNOWN.
     */
    private TWMAdRequest convertAdRequest(MediationAdRequest mediationAdRequest) {
        TWMAdRequest adRequest = new TWMAdRequest();
        if (mediationAdRequest.getBirthday() != null) {
            Date birthday = mediationAdRequest.getBirthday();
            adRequest.setBirthday(birthday);
            Calendar calBirthday = Calendar.getInstance();
            calBirthday.setTime(birthday);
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
     * Unmatched SDK error codes are reported to mediation as a network error.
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
     * Subtracts the years, then takes one off when today's day-of-year number is smaller than the
     * birth date's; for example, born 10 June 1990 (day 161) and today 5 May 2024 (day 126) gives
     * 34 minus 1 = 33.
     */
    private int getAgeByBirthday(int year, int month, int day)  {
        Calendar cal = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        // The time-of-day fields stay at the current moment; only the date changes, and
        // DAY_OF_YEAR is recomputed when it is read.
        birth.set(year, month, day);

        int age = cal.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (cal.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /**
     * The ad object is not released here and stays in the field.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Log.d(TAG, "requestInterstitialAd(" + serverParameter +") ");
        // The cast requires an Activity context; a new ad object replaces any earlier one on each
        // request.
        interstitialAd = new TWMInterstitialAd((Activity)context, serverParameter);
        // Every event is posted through runOnUiThread, so the mediation listener runs on the main
        // thread.
        interstitialAd.setAdListener(new TWMAdViewListener() {
            @Override
            public void onDismissScreen(TWMAd twmAd) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customEventInterstitialListener.onAdClosed();
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(TWMAd twmAd, TWMAdRequest.ErrorCode errorCode) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customEventInterstitialListener.onAdFailedToLoad(convertErrorCode(errorCode));
                    }
                });
            }

            @Override
            public void onLeaveApplication(TWMAd twmAd) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customEventInterstitialListener.onAdLeftApplication();
                    }
                });
            }

            @Override
            public void onPresentScreen(TWMAd twmAd) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only opened is reported for this event; no click is forwarded from it.
                        customEventInterstitialListener.onAdOpened();
                    }
                });
            }

            @Override
            public void onReceiveAd(TWMAd twmAd) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No view is passed; the loaded ad is shown later, when mediation calls
                        // showInterstitial.
                        customEventInterstitialListener.onAdLoaded();
                    }
                });
            }
        });
        // The listener is set before loading starts, so the load's outcome is delivered to it.
        interstitialAd.loadAd(convertAdRequest(mediationAdRequest));
    }

    /**
     * Shows the ad held in the field; before any request the field is null and nothing happens,
     * and whether the ad has finished loading is left to the SDK.
     */
    @Override
    public void showInterstitial() {
        if (interstitialAd != null)
            interstitialAd.show();
    }
}

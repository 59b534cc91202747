package com.norrator.tonii.application;

import android.app.Application;

import com.norrator.tonii.R;

import analytics.AnalyticsTracker;
import app.common.AppUtils;

/** The application: the one tracker, the interstitial throttle, the carrier flag and the review schedule. */
public class InvoiceApplication extends Application {

    private static final AnalyticsTracker tracker = new AnalyticsTracker();
    // A review is asked for at most once in this time.
    private static final long REVIEW_INTERVAL_MS = 90L * 24 * 60 * 60 * 1000;

    public static AnalyticsTracker getTracker() {
        return tracker;
    }

    /** The least time, in seconds, between two interstitial ads. */
    public long getAdDuration() {
        return 120;
    }

    /**
     * Whether the carrier screens register a barcode here (NewLoginActivity) and send those without
     * one to the government's page, rather than log in (LoginActivity). Set by R.bool.carrier_enabled.
     */
    public boolean isCarrierEnabled() {
        return getResources().getBoolean(R.bool.carrier_enabled);
    }

    /** Where someone without a mobile barcode applies for one. */
    public String getNoBarcodeUrl() {
        return "https://www.einvoice.nat.gov.tw/";
    }

    public boolean isRatingDue() {
        return System.currentTimeMillis() - AppUtils.getLastReviewTime(this) >= REVIEW_INTERVAL_MS;
    }
}

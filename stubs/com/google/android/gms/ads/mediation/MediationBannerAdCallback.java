// Stand-in for the Google Mobile Ads SDK's banner event callback.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();

    void reportAdClicked();

    void reportAdImpression();
}

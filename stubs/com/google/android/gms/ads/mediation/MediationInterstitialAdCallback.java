// Stand-in for the Google Mobile Ads SDK's interstitial event callback.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback {
    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();

    void reportAdClicked();

    void reportAdImpression();
}

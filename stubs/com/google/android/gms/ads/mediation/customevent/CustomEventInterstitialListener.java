// Stand-in for the Google Mobile Ads SDK's custom interstitial listener.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {
    void onAdLoaded();
}

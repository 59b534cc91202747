// Stand-in for the Vpon ad SDK's interstitial: loads nothing and reports no fill to its listener.
package com.vpon.ads;

import android.content.Context;

public class VponInterstitialAd {
    private VponAdListener listener;

    public VponInterstitialAd(Context context, String licenseKey) {
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VponAdRequest request) {
        if (listener != null) listener.onAdFailedToLoad(VponAdRequest.VponErrorCode.NO_FILL.getErrorCode());
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

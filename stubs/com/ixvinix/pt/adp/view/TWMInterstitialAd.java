// Stand-in for the TWM ad SDK's interstitial: loads nothing and reports no fill to its listener.
package com.ixvinix.pt.adp.view;

import android.app.Activity;

public class TWMInterstitialAd implements TWMAd {
    private TWMAdViewListener listener;

    public TWMInterstitialAd(Activity activity, String unitId) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void loadAd(TWMAdRequest request) {
        if (listener != null) listener.onFailedToReceiveAd(this, TWMAdRequest.ErrorCode.NO_FILL);
    }

    @Override
    public void setAdListener(TWMAdViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void stopLoading() {
    }

    public void show() {
    }
}

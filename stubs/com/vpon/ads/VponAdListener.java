// Stand-in for the Vpon ad SDK's ad listener: the callbacks an ad owner overrides.
package com.vpon.ads;

public abstract class VponAdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}

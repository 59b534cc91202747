// Stand-in for the Vpon ad SDK's banner: loads nothing and reports no fill to its listener.
package com.vpon.ads;

import android.content.Context;
import android.view.View;

public class VponBanner extends View {
    private VponAdListener listener;

    public VponBanner(Context context, String licenseKey, VponAdSize size) {
        super(context);
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VponAdRequest request) {
        if (listener != null) listener.onAdFailedToLoad(VponAdRequest.VponErrorCode.NO_FILL.getErrorCode());
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

// Stand-in for the TWM ad SDK's banner view: loads nothing and reports no fill to its listener.
package com.ixvinix.pt.adp.view;

import android.app.Activity;
import android.view.View;

public class TWMAdView extends View implements TWMAd {
    private TWMAdViewListener listener;

    public TWMAdView(Activity activity, TWMAdSize size, String unitId) {
        super(activity);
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

    public void destroy() {
    }
}

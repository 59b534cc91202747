// Stand-in for the TWM ad SDK's ad interface.
package com.ixvinix.pt.adp.view;

public interface TWMAd {
    boolean isReady();

    void loadAd(TWMAdRequest request);

    void setAdListener(TWMAdViewListener listener);

    void stopLoading();
}

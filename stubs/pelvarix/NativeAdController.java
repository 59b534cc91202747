// Stand-in for the pelvarix ad SDK's native controller: loads nothing.
package pelvarix;

import android.content.Context;

import com.vpon.ads.VponNativeAd;

public class NativeAdController implements AdController {
    public NativeAdController(Context context, String adUnitId) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void load(AdViewHolder holder, AdController.AdRequestInfo info, VponNativeAd.NativeAdData data) {
    }

    public String getAdId() {
        return null;
    }

    public void setAdListener(BaseBannerController.AdEventListener listener) {
    }

    public void setOnNativeAdLoadedListener(VponNativeAd.OnNativeAdLoadedListener listener) {
    }

    public void setNativeAdCallback(NativeAdCallback callback) {
    }
}

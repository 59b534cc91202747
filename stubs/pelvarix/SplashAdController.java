// Stand-in for the pelvarix ad SDK's splash controller: loads nothing.
package pelvarix;

import android.content.Context;
import android.view.ViewGroup;

import com.vpon.ads.VponSplashAd;
import com.vpon.pojo.SplashAdData;

public class SplashAdController implements AdController {
    private int splashTimeout;

    public SplashAdController(Context context, String adUnitId, ViewGroup container, int splashTimeout) {
        this.splashTimeout = splashTimeout;
    }

    public void load(AdViewHolder holder, AdController.AdRequestInfo info, SplashAdData data, boolean isSplashPhone) {
    }

    public int getSplashTimeout() {
        return splashTimeout;
    }

    public void setSplashTimeout(int splashTimeout) {
        this.splashTimeout = splashTimeout;
    }

    public void setSplashAdListener(VponSplashAd.SplashAdListener listener) {
    }

    public void setSplashAdId(String id) {
    }
}

// Stand-in for the pelvarix ad SDK's in-read controller: shows nothing.
package pelvarix;

import com.vpon.ads.VponInReadAd;
import com.vpon.view.VponVideoView;

public class InReadAdController extends BaseActivity implements AdController {
    public InReadAdController(VponInReadAd ad) {
    }

    public InReadAdView getAdView() {
        return null;
    }

    public VponVideoView getVideoView() {
        return null;
    }

    public void setVisible(boolean visible) {
    }
}

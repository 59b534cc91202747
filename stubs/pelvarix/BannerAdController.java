// Stand-in for the pelvarix ad SDK's banner controller: shows nothing.
package pelvarix;

import com.vpon.ads.VponBanner;

public class BannerAdController extends BaseBannerController {
    public BannerAdController(VponBanner banner) {
    }
}

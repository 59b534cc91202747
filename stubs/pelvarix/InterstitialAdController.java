// Stand-in for the pelvarix ad SDK's interstitial controller: shows nothing.
package pelvarix;

import android.content.Context;

public class InterstitialAdController implements AdController {
    public InterstitialAdController(Context context, String adUnitId) {
    }

    public void setDisplayed(boolean displayed) {
    }
}

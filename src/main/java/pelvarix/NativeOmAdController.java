/*
 * Runs an Open Measurement session over a list of native ad items. On the first loaded event after
 * startSession, it creates the handle and then either applies a standalone configuration or fires
 * the loaded call. Unlike the display variant, it does not switch threads or catch exceptions.
 */
package pelvarix;

import android.content.Context;

import java.util.List;

public final class NativeOmAdController extends OmAdController {
    public List<NativeAdItem> nativeAds;

    public NativeOmAdController(Context context, List<NativeAdItem> adItems, boolean standalone) {
        super(context, standalone);
        nativeAds = adItems;
    }

    @Override
    public void startSession() {
        adSession = AdSessionFactory.createSession(nativeAds, standalone);
        if (adSession != null) {
            VponLog.d("OPEN-MEASUREMENT", "adSession(" + adSession.d() + ").created !!");
        }
        sessionPending = false;
    }

    @Override
    public void doAdEventLoaded() {
        if (adSession != null && !sessionStarted) {
            adSessionHandle = t8.a_2.a(adSession);
            sessionStarted = true;
            // In standalone mode the handle gets a configuration object instead of the plain
            // loaded call.
            if (standalone) {
                u8.e_2 config = u8.e_2.b(true, u8.d_2.STANDALONE);
                adSessionHandle.d(config);
            } else {
                adSessionHandle.c();
            }
        }
    }
}

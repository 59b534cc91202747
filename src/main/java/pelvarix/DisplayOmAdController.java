/*
 * Runs an Open Measurement session for a web-view ad. startSession builds the session from the
 * stored WebView. doAdEventLoaded then creates the session handle once and fires its loaded call
 * on the main thread. In standalone mode the loaded event is ignored.
 */
package pelvarix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public final class DisplayOmAdController extends OmAdController {
    public WebView webView;

    public DisplayOmAdController(Context context, WebView adWebView, boolean standalone) {
        super(context, standalone);
        // reset OM status
        adSession = null;
        if (adWebView == null) {
            VponLog.d("AbsOmController", "construct DisplayAdOmController webview is null, om will not work");
        }
        webView = adWebView;
    }

    @Override
    public void doAdEventLoaded() {
        VponLog.d("OPEN-MEASUREMENT", "doAdEventLoaded");
        if (standalone) return;
        // Acts only once per session: sessionStarted is set before dispatch, so repeated calls are
        // ignored.
        if (adSession != null && !sessionStarted) {
            if (adSessionHandle == null) {
                try {
                    // If creating the handle throws, the method returns without setting
                    // sessionStarted, so a later call can try again.
                    adSessionHandle = t8.a_2.a(adSession);
                } catch (IllegalArgumentException iae) {
                    return;
                } catch (IllegalStateException ise) {
                    return;
                }
            }
            sessionStarted = true;
            if (Looper.getMainLooper() == Looper.myLooper()) {
                try {
                    adSessionHandle.c();
                } catch (IllegalArgumentException iae) {
                    // do nothing;
                } catch (IllegalStateException ise) {
                    // do nothing;
                }
            } else {
                // Off the main thread, the loaded call is posted to the main looper instead of
                // running inline.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adSessionHandle.c();
                        } catch (IllegalArgumentException iae) {
                            // do nothing;
                        } catch (IllegalStateException ise) {
                            // do nothing;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void startSession() {
        // The factory may return null; sessionPending is cleared either way.
        adSession = AdSessionFactory.createSession(webView, standalone);
        if (adSession != null) {
            VponLog.d("OPEN-MEASUREMENT", "adSession(" + adSession.d() + ").created !!");
        }
        sessionPending = false;
    }
}

// Stand-in for the pelvarix ad SDK's Open Measurement session factory: measures nothing, so no session.
package pelvarix;

import android.webkit.WebView;

import java.util.List;

import t8.AdSession;

public final class AdSessionFactory {
    public static AdSession createSession(WebView webView, boolean standalone) {
        return null;
    }

    public static AdSession createSession(List<NativeAdItem> items, boolean standalone) {
        return null;
    }
}

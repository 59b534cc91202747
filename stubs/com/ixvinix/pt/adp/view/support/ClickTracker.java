// Stand-in for the TWM ad SDK's request and click tracker: sends nothing, every request ends in no fill.
package com.ixvinix.pt.adp.view.support;

import android.content.Context;

import com.ixvinix.pt.adp.view.TWMAdRequest;

public final class ClickTracker {
    public static boolean isRequestAllowed(Context context) {
        return true;
    }

    public static void requestAd(Context context, String unitId, String position, TWMAdRequest request,
                                 AdResponseHandler handler, boolean video, String adType) {
        handler.errorCallback.onError(TWMAdRequest.ErrorCode.NO_FILL);
    }

    public static void track(Context context, String clickUrl, String adId, String extra1, String extra2) {
    }
}

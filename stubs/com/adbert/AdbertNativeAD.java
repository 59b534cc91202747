// Stand-in for the Adbert native ad: loads nothing and reports no fill to the listener once it is set.
package com.adbert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdbertNativeAD {
    public AdbertNativeAD(Context context, String appId, String appKey) {
    }

    public void setListener(AdbertNativeADListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailReceived("no fill"));
    }

    public void registerView(View view) {
    }

    // Nothing loads, so an ad has no content.
    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }
}

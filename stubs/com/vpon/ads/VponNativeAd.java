// Stand-in for the Vpon ad SDK's native ad: loads nothing and reports no fill to its listener.
package com.vpon.ads;

import android.content.Context;

import java.util.HashMap;

/**
 * loadAd only reports NO_FILL to the listener from setAdListener, and does nothing if none is set.
 * The loaded-data listener is dropped, and DownloadImagesTask reports failure at once.
 */
public class VponNativeAd {
    private VponAdListener listener;

    public VponNativeAd(Context context, String licenseKey) {
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public void withNativeAdLoadedListener(OnNativeAdLoadedListener listener) {
    }

    public void loadAd(VponAdRequest request) {
        if (listener != null) listener.onAdFailedToLoad(VponAdRequest.VponErrorCode.NO_FILL.getErrorCode());
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData data);
    }

    public interface ImageDownloadListener {
        void onDownloaded(Object result, boolean success);
    }

    public static class NativeAdData {
        public Image getIcon() {
            return null;
        }
    }

    public static class Image {
        public String getUrl() {
            return null;
        }
    }

    /** Downloads nothing: every request is reported as failed. */
    public static class DownloadImagesTask {
        private final ImageDownloadListener listener;

        public DownloadImagesTask(ImageDownloadListener listener) {
            this.listener = listener;
        }

        public void execute(HashMap<String, Object> urls) {
            listener.onDownloaded(null, false);
        }
    }
}

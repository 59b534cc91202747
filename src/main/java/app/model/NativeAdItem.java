package app.model;

import com.adbert.AdbertNativeAD;

/** One loaded native ad of the invoice list, and whether a row has shown it. */
public class NativeAdItem {
    private AdbertNativeAD ad;
    private boolean shown;

    public void setAd(AdbertNativeAD ad) {
        this.ad = ad;
    }

    public AdbertNativeAD getAd() {
        return ad;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public String getTitle() {
        return ad.getTitle();
    }

    public String getDescription() {
        return ad.getDescription();
    }

    public String getImageUrl() {
        return ad.getImageUrl();
    }
}

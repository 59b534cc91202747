/*
 * Static bridge that downcasts a generic AdController to a concrete controller type and forwards
 * one call, plus factories for each controller type. Each cast throws ClassCastException when the
 * controller is of another type, so callers must pass the type that matches the method.
 */
package pelvarix;

import android.content.Context;
import android.view.ViewGroup;

import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInReadAd;
import com.vpon.ads.VponNativeAd;
import com.vpon.ads.VponSplashAd;
import com.vpon.pojo.SplashAdData;
import com.vpon.view.VponVideoView;

public class AdViewBridge {

    /**
     * Showing and hiding an interstitial here only flips its displayed flag.
     */
    public static void showInterstitial(AdController controller) {
        ((InterstitialAdController) controller).setDisplayed(true);
    }

    public static void hideInterstitial(AdController controller) {
        ((InterstitialAdController) controller).setDisplayed(false);
    }

    public static void startNativeAd(AdController controller) {
        ((NativeAdController) controller).start();
    }

    public static void stopNativeAd(AdController controller) {
        ((NativeAdController) controller).stop();
    }

    public static void pauseNativeAd(AdController controller) {
        ((NativeAdController) controller).pause();
    }

    public static void loadNativeAd(AdController controller, AdViewHolder adView, AdController.AdRequestInfo requestInfo, VponNativeAd.NativeAdData nativeAdData) {
        ((NativeAdController) controller).load(adView, requestInfo, nativeAdData);
    }

    public static String getNativeAdId(AdController controller) {
        return ((NativeAdController) controller).getAdId();
    }

    public static void loadSplashAd(AdController controller, AdViewHolder adView, AdController.AdRequestInfo reqInfo, SplashAdData data, boolean isSplashPhone) {
        ((SplashAdController) controller).load(adView, reqInfo, data, isSplashPhone);
    }

    /**
     * Only a NativeAdController is accepted, even though the listener type is a banner
     * controller's.
     */
    public static void setAdListener(AdController controller, BaseBannerController.AdEventListener listener) {
        ((NativeAdController) controller).setAdListener(listener);
    }

    public static InReadAdView getAdView(AdController controller) {
        return ((InReadAdController) controller).getAdView();
    }

    public static VponVideoView getVideoView(AdController controller) {
        return ((InReadAdController) controller).getVideoView();
    }

    public static void setInReadVisible(AdController controller, boolean isVisible) {
        ((InReadAdController) controller).setVisible(isVisible);
    }

    public static void setNativeAdLoadedListener(AdController controller, VponNativeAd.OnNativeAdLoadedListener nativeAdLoadedListener) {
        ((NativeAdController) controller).setOnNativeAdLoadedListener(nativeAdLoadedListener);
    }

    public static void setNativeAdCallback(AdController controller, NativeAdCallback nativeAd) {
        ((NativeAdController) controller).setNativeAdCallback(nativeAd);
    }

    /**
     * Only the two listed type strings create a controller; any other string returns null, and a
     * null type throws NullPointerException from the switch.
     */
    public static AdController createController(String type, Context context, String adUnitId) {
        switch (type) {
            case "_vpon_ctrl_interstitial":
                return new InterstitialAdController(context, adUnitId);
            case "_vpon_ctrl_native":
                return new NativeAdController(context, adUnitId);
        }
        return null;
    }

    /**
     * The lookup is delegated entirely to ControllerRegistry; nothing is constructed here.
     */
    public static AdController createControllerByType(String type) {
        return ControllerRegistry.findController(type);
    }

    /**
     * The splash timeout given here can be read or replaced later through getSplashTimeout and
     * setSplashTimeout.
     */
    public static AdController createSplashController(Context context, String adUnitId, ViewGroup adContainer, int splashTimeout) {
        return new SplashAdController(context, adUnitId, adContainer, splashTimeout);
    }

    public static int getSplashTimeout(AdController controller) {
        return ((SplashAdController) controller).getSplashTimeout();
    }

    public static void setSplashAdListener(AdController controller, VponSplashAd.SplashAdListener listener) {
        ((SplashAdController) controller).setSplashAdListener(listener);
    }

    public static void setSplashAdId(AdController controller, String splashAdId) {
        ((SplashAdController) controller).setSplashAdId(splashAdId);
    }

    public static void setSplashTimeout(AdController controller, int splashTimeout) {
        ((SplashAdController) controller).setSplashTimeout(splashTimeout);
    }

    /**
     * The in-read controller is handed back typed as BaseActivity.
     */
    public static BaseActivity createInReadController(VponInReadAd inReadAd) {
        return new InReadAdController(inReadAd);
    }

    public static BaseBannerController createBannerController(VponBanner banner) {
        return new BannerAdController(banner);
    }
}

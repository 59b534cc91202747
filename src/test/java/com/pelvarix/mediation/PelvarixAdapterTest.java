/*
 * Exercises three paths of the ad code under Robolectric: a banner load through the mediation
 * adapter, the SSP response callback given an answer with no ads, and the video ad view's pause,
 * resume and click. Each test captures its outcome in a local array or list through the callback
 * or listener it hands in. Only the banner helper drains the main looper before it reads the
 * result.
 */
package com.pelvarix.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.ixvinix.pt.adp.view.TWMVideoAd;
import com.ixvinix.pt.adp.view.TWMVideoAdListener;
import com.ixvinix.pt.adp.view.support.AdRegistry;
import com.ixvinix.pt.adp.view.support.VideoAdView;
import com.vpon.ads.VponAdRequest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelvarix.BaseActivity;
import pelvarix.SspAdCallback;
import retrofit2.Response;

/**
 * Robolectric supplies working Android classes such as Bundle, Looper and Context on the JVM,
 * which the adapter, callback and view need.
 */
@RunWith(RobolectricTestRunner.class)
public class PelvarixAdapterTest {

    /**
     * One application context serves both the banner configuration and the video view.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Runs one banner load with the given server parameters and returns the AdError passed to
     * onFailure, or null if none was reported. The one-element array lets the anonymous callback
     * write a result that the method can read afterwards.
     */
    private AdError loadBanner(Bundle serverParameters) {
        AdError[] failure = new AdError[1];
        new PelvarixAdapter().loadBannerAd(
                new MediationBannerAdConfiguration(context, serverParameters, new Bundle(), new AdSize(320, 50)),
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    @Override
                    public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                        // Every case here expects a failure, so any fill fails the test at once.
                        throw new AssertionError("nothing loads here");
                    }

                    @Override
                    public void onFailure(AdError error) {
                        failure[0] = error;
                    }
                });
        // The outcome can come from tasks posted to the main looper, so idle runs them first.
        // Without it failure[0] could still be null, and getCode in the test would throw.
        shadowOf(Looper.getMainLooper()).idle();
        return failure[0];
    }

    @Test
    public void bannerLoadReportsItsOutcomeThroughTheCallback() {
        Bundle withKey = new Bundle();
        withKey.putString("pubid", "test-license-key");
        assertEquals(AdRequest.ERROR_CODE_MEDIATION_NO_FILL, loadBanner(withKey).getCode());  // the network's no fill, as mediation's no fill

        // An empty bundle has no "pubid", and that load must be refused as an invalid request
        // (code 1) rather than a no fill (code 9).
        assertEquals(AdRequest.ERROR_CODE_INVALID_REQUEST, loadBanner(new Bundle()).getCode());
    }

    @Test
    public void sspAnswerWithoutAnAdEndsInNoFill() {
        VponAdRequest.VponErrorCode[] failure = new VponAdRequest.VponErrorCode[1];
        // An anonymous activity only records the error code. The body says status ok but holds an
        // empty ads array, and the callback must map that to NO_FILL.
        new SspAdCallback(new BaseActivity() {
            @Override
            public void onAdFailed(VponAdRequest.VponErrorCode errorCode) {
                failure[0] = errorCode;
            }
        }).onResponse(null, Response.success(ResponseBody.create(MediaType.get("application/json"),
                "{\"status\":\"ok\",\"errorMessage\":\"\",\"ads\":[]}")));
        assertEquals(VponAdRequest.VponErrorCode.NO_FILL, failure[0]);
    }

    @Test
    public void videoAdResumesAfterPauseAndReportsItsClickToTheVideoListener() {
        // The record as the video ad's response handler builds it.
        List<String> calls = new ArrayList<>();
        // The record is an inner-class instance, so it is created through the registry singleton.
        AdRegistry.AdRecord record = AdRegistry.getInstance().new VideoAdRecord("unit");
        // The dynamic proxy implements the listener by logging each method name and returning
        // null. That return works only for methods declared void, since a null returned for a
        // primitive return type throws NullPointerException.
        record.put("videoListener", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TWMVideoAdListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        record.put("ad", new TWMVideoAd(null, "unit"));
        // Registered under "tx1", the same id passed to loadContent, so the view can find its
        // listener and ad.
        AdRegistry.getInstance().put("tx1", record);

        VideoAdView view = new VideoAdView(context);
        view.loadContent("https://127.0.0.1/ad.mp4", "https://127.0.0.1/landing", "tx1", null);
        view.pause();
        view.resume();
        // Resuming after a pause must leave the view playing.
        assertTrue(view.isPlaying());

        view.performClick();
        // List equality checks the exact order and also fails on any extra or missing listener
        // call.
        assertEquals(Arrays.asList("onPresentScreen", "onLeaveApplication"), calls);
    }
}

package com.pelvarix.mediation;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelvarixAdapterTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private AdError loadBanner(Bundle serverParameters) {
        AdError[] failure = new AdError[1];
        new PelvarixAdapter().loadBannerAd(
                new MediationBannerAdConfiguration(context, serverParameters, new Bundle(), new AdSize(320, 50)),
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    @Override
                    public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                        throw new AssertionError("nothing loads here");
                    }

                    @Override
                    public void onFailure(AdError error) {
                        failure[0] = error;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return failure[0];
    }

    @Test
    public void bannerLoadReportsItsOutcomeThroughTheCallback() {
        Bundle withKey = new Bundle();
        withKey.putString("pubid", "test-license-key");
        assertEquals(9, loadBanner(withKey).getCode());  // the network's no fill, as mediation's no fill

        assertEquals(AdRequest.ERROR_CODE_INVALID_REQUEST, loadBanner(new Bundle()).getCode());
    }
}

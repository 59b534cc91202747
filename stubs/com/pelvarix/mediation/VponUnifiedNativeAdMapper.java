// Stand-in for the pelvarix adapter's native ad mapper (never built: no native ad loads).
package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.vpon.ads.VponNativeAd;

import java.util.HashMap;

public class VponUnifiedNativeAdMapper extends UnifiedNativeAdMapper {
    public VponUnifiedNativeAdMapper(Context context, VponNativeAd ad, VponNativeAd.NativeAdData data, HashMap<String, Drawable> images) {
    }
}

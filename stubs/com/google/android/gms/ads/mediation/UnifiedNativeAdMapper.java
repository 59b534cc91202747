// Stand-in for the Google Mobile Ads SDK's native ad mapper base (a type only).
package com.google.android.gms.ads.mediation;

public class UnifiedNativeAdMapper {
}

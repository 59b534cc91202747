// Stand-in for the Google Mobile Ads SDK's network extras marker.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {}

// Stand-in for the Google Mobile Ads SDK's legacy mediation adapter marker.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {}

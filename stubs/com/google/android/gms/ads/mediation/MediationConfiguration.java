// Stand-in for the Google Mobile Ads SDK's mediation configuration (a type only).
package com.google.android.gms.ads.mediation;

public interface MediationConfiguration {}

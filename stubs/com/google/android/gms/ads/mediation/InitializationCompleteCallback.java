// Stand-in for the Google Mobile Ads SDK's mediation initialization callback (nothing calls it).
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {}

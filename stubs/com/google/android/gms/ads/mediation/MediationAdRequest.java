// Stand-in for the Google Mobile Ads SDK's legacy mediation request: the targeting the adapters read.
package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

public interface MediationAdRequest {
    Date getBirthday();

    int getGender();

    Set<String> getKeywords();

    Location getLocation();

    int taggedForChildDirectedTreatment();
}

// Stand-in for the Google Mobile Ads SDK's mediation ad configuration: what the mediation layer hands an adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Location is always null and child-directed tagging always -1 here; the SDK reports the request's
 * settings.
 */
public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;
    private final Bundle mediationExtras;

    public MediationAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    public Location getLocation() {
        return null;
    }

    public int taggedForChildDirectedTreatment() {
        return -1;
    }
}
